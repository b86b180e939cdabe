/*
 * Plain record of a device with an id, title, device id and an integer type, filled through either
 * constructor or the setters.
 */
package com.welsania.pglive.database;

public class DeviceRecord {
    /**
     * Boxed Long, so the id can be left null.
     */
    private Long id;
    private String title;
    private String deviceId;
    /**
     * Primitive int, so a record built with the empty constructor has type 0.
     */
    private int type;

    public DeviceRecord(Long id, String title, String deviceId, int type) {
        this.id = id;
        this.title = title;
        this.deviceId = deviceId;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Leaves every field null except type, which is 0.
     */
    public DeviceRecord() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
