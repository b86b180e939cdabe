/*
 * One device entry with a fixed id, an editable title and an online status. ofShare builds the
 * variant received from another user by also setting shareId, and isShare tests for that. Equality
 * and hashing use the device id alone.
 */
package com.welsania.p2p.model;

/**
 * 设备列表中的一台设备：自己绑定的或别人分享的，带在线状态
 */
public class P2PDevices {

    public enum Status {UNKOWN, ONLINE, OFFLINE}

    private final String deviceId;
    private String title;
    // 分享记录的编号，自己的设备为 null
    private String shareId;
    private Status status = Status.UNKOWN;

    public P2PDevices(String deviceId, String title) {
        this.deviceId = deviceId;
        this.title = title;
    }

    /**
     * The title stays null when only the id is known.
     */
    public P2PDevices(String deviceId) {
        this(deviceId, null);
    }

    /**
     * 别人分享给我的设备
     */
    public static P2PDevices ofShare(String shareId, String deviceId, String title) {
        P2PDevices device = new P2PDevices(deviceId, title);
        device.shareId = shareId;
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareId() {
        return shareId;
    }

    public boolean isShare() {
        return shareId != null;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * null 记为未知，状态永不为 null
     */
    public void setStatus(Status status) {
        this.status = status == null ? Status.UNKOWN : status;
    }

    /**
     * 同一设备编号即同一设备
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof P2PDevices)) return false;
        P2PDevices other = (P2PDevices) o;
        // Title, share id and status are ignored: an owned copy and a shared copy of one id are
        // equal, so a set keeps whichever was added first.
        return deviceId == null ? other.deviceId == null : deviceId.equals(other.deviceId);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals; a null id hashes to 0, like every other null id.
        return deviceId == null ? 0 : deviceId.hashCode();
    }
}
