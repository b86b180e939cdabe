package com.welsania.p2p.callback;

public interface ProgressCallback {

    /**
     * Also part of AbstractCallbacks. onUpdate passes per-channel size and rates as ints.
     */
    void onProgress(String data);

    void onUpdate(String channelId, int width, int height, int bps, int datarate);

    void onResult(String id, String result);
}
