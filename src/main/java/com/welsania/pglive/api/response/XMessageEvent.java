/*
 * Describes one message event with text, media and image references, a creation time and a read
 * flag; only the read flag can change after construction.
 */
package com.welsania.pglive.api.response;

import java.io.Serializable;
import java.util.Date;

public class XMessageEvent implements Serializable {
    /**
     * The only mutable field; setRead changes just this object's copy.
     */
    private boolean read;
    private String id;
    private String title;
    private String content;
    /**
     * eventType, tag, imgName and mediaExt have no getters here.
     */
    private int eventType;
    private String mediaUrl;
    private String mediaName;
    private String tag;
    private String imgUrl;
    private String imgName;
    private String mediaExt;
    /**
     * getCreateDate returns this same mutable Date object, so a caller that changes it also
     * changes the event.
     */
    private Date createDate;

    public String getContent() {
        return content;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
