/*
 * Plain data holder that Gson fills from the settings object of a device reply; each nested class
 * mirrors one JSON sub-object and exposes read-only getters. Fields are matched to JSON keys by
 * their names, so renaming a field leaves that value silently at its default.
 */
package com.welsania.p2p.model;

import java.util.List;

/**
 * 设备 sync_setting 应答中 "settings" 对象（Gson 解析）
 */
public class MessageSyncSettings {
    // 设备时间
    private String syncTime;
    // 录像设置
    private Record record;
    // RX（mir）设置
    private Rx rx;
    // RT（PIR 人体感应）设置
    private Rt rt;
    // SD卡容量
    private Storage storage;
    // 设备信息
    private DeviceInfo deviceInfo;

    /**
     * Returned as the raw string from the device; nothing here parses it into a date.
     */
    public String getSyncTime() {
        return syncTime;
    }

    /**
     * A sub-object missing from the reply leaves its getter returning null, so callers must check
     * before reading into it.
     */
    public Record getRecord() {
        return record;
    }

    public Rx getRx() {
        return rx;
    }

    public Rt getRt() {
        return rt;
    }

    public Storage getStorage() {
        return storage;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Absent keys leave value at 0 and both flags false, which looks the same as a device
     * reporting them off.
     */
    public static class Record {
        private int value;
        // 是否插入SD卡
        private boolean sdcard;
        private boolean enable;

        public int getValue() {
            return value;
        }

        /**
         * Getter names differ from the field names; only the field names matter to Gson.
         */
        public boolean hasSdcard() {
            return sdcard;
        }

        public boolean isEnabled() {
            return enable;
        }
    }

    public static class Rx {
        private int value;
        private boolean enable;

        public int getValue() {
            return value;
        }

        public boolean isEnabled() {
            return enable;
        }
    }

    /**
     * value and enable follow the same shape as Record and Rx; sensors and sensor are extra.
     */
    public static class Rt {
        private int value;
        private boolean enable;
        // 左中右三个探测开关
        private List<Boolean> sensors;
        // 是否装有感应器
        private boolean sensor;

        public int getValue() {
            return value;
        }

        public boolean isEnabled() {
            return enable;
        }

        /**
         * Null when the reply has no sensors array; the list size is not checked here, so readers
         * should not assume three entries.
         */
        public List<Boolean> getSensors() {
            return sensors;
        }

        /**
         * Reads the field sensor, not sensors; the two names differ by one letter.
         */
        public boolean isSensorInstalled() {
            return sensor;
        }
    }

    /**
     * 容量单位 GB
     */
    public static class Storage {
        /**
         * Both values read 0 when the device sends no storage data.
         */
        private float totalSpace;
        private float availableSpace;

        public float getTotalSpace() {
            return totalSpace;
        }

        public float getAvailableSpace() {
            return availableSpace;
        }
    }

    /**
     * All strings, each null when the device omits it.
     */
    public static class DeviceInfo {
        private String wifi;
        private String ip;
        private String mac;
        private String firmwareVersion;
        private String hardwareVersion;
        private String model;
        private String type;

        public String getWifi() {
            return wifi;
        }

        public String getIp() {
            return ip;
        }

        public String getMac() {
            return mac;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public String getHardwareVersion() {
            return hardwareVersion;
        }

        public String getModel() {
            return model;
        }

        public String getType() {
            return type;
        }
    }
}
