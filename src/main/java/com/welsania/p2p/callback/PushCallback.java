/*
 * Push-channel events: named commands with JSON payloads, connected, and offline notices.
 */
package com.welsania.p2p.callback;

import org.json.JSONException;
import org.json.JSONObject;

public interface PushCallback {
    /**
     * May throw JSONException while reading the payload; the exception passes to the caller.
     */
    void onCommand(String name, JSONObject jsonObject) throws JSONException;

    void onConnected();

    void onOffline();
}
