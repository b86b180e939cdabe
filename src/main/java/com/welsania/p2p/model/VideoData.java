/*
 * Immutable pair of a recording's file name and its time. The Calendar is stored by reference, so
 * changing it elsewhere changes this object's time too.
 */
package com.welsania.p2p.model;

import java.util.Calendar;

/**
 * SD卡上的一个录像文件：文件名和从文件名解析出的录制时间
 */
public class VideoData {
    private final String name;
    private final Calendar time;

    public VideoData(String name, Calendar time) {
        this.name = name;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public Calendar getTime() {
        return time;
    }
}
