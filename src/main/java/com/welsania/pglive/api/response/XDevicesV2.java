/*
 * Groups the devices bound to the user with the devices shared to them.
 */
package com.welsania.pglive.api.response;

import java.util.ArrayList;
import java.util.List;

public class XDevicesV2 {
    private List<XDevices> bind;
    private List<XShareDevice> shareToMe;

    /**
     * Creates an empty list on first access, so callers never get null, and items they add go into
     * this object.
     */
    public List<XDevices> getBind() {
        if (bind == null) {
            bind = new ArrayList<>();
        }
        return bind;
    }

    public List<XShareDevice> getShareToMe() {
        if (shareToMe == null) {
            shareToMe = new ArrayList<>();
        }
        return shareToMe;
    }
}
