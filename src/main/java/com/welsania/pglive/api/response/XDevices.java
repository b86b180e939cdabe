/*
 * Holds one bound device as a plain bean with a Long id and string fields for the device
 * identifier, title, role, wifi, bind date and avatar URL; it is built through one of three
 * constructors or filled by setters.
 */
package com.welsania.pglive.api.response;

public class XDevices {
    /**
     * Boxed Long, so an id that was never set stays null rather than 0.
     */
    private Long id;
    private String deviceId;
    private String title;
    private String role;
    private String wifi;
    /**
     * The bind date is kept as text exactly as received; nothing here parses or checks it.
     */
    private String bindDate;
    private String avatarUrl;

    /**
     * The no-argument constructor leaves every field null, so the object can be created empty and
     * filled later.
     */
    public XDevices() {
    }

    /**
     * Sets only the device id and title; the id and all other fields stay null.
     */
    public XDevices(String deviceId, String title) {
        this.deviceId = deviceId;
        this.title = title;
    }

    public XDevices(Long id, String deviceId, String title, String role, String wifi, String bindDate, String avatarUrl) {
        this.id = id;
        this.deviceId = deviceId;
        this.title = title;
        this.role = role;
        this.wifi = wifi;
        this.bindDate = bindDate;
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBindDate() {
        return bindDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Long getId() {
        return id;
    }

    public String getRole() {
        return role;
    }

    public String getTitle() {
        return title;
    }

    public String getWifi() {
        return wifi;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public void setBindDate(String bindDate) {
        this.bindDate = bindDate;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
