/*
 * Bean for a device shared to the user, holding the share id, device id and name, an enable flag
 * and a date string. It is built either by the five-argument constructor or empty and then filled
 * by setters.
 */
package com.welsania.pglive.api.response;

public class XShareDevice {
    private String id;
    /**
     * The date is kept as plain text; no parsing or format check is done.
     */
    private String date;
    private String deviceId;
    private String deviceName;
    private boolean enable;

    /**
     * Note the argument order: enable comes before deviceName and date, which differs from the
     * field order.
     */
    public XShareDevice(String id, String deviceId, boolean enable, String deviceName, String date) {
        this.id = id;
        this.deviceId = deviceId;
        this.enable = enable;
        this.deviceName = deviceName;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getId() {
        return id;
    }

    /**
     * The empty constructor leaves the strings null and enable false until the setters run.
     */
    public XShareDevice() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
