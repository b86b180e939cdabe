/*
 * Wraps a single XDevices so it can be passed around as one object; the device is fixed at
 * construction and has no setter.
 */
package com.welsania.pglive.devices;

import com.welsania.pglive.api.response.XDevices;

import java.io.Serializable;

public class DeviceHolder implements Serializable {
    private XDevices device;

    public DeviceHolder(XDevices device) {
        this.device = device;
    }

    public XDevices getDevice() {
        return device;
    }
}
