/*
 * Common reply envelope with a numeric code, a message and a timestamp; subclasses add a typed
 * data field.
 */
package com.welsania.pglive.api.response;

import java.io.Serializable;

public class XBaseResponse implements Serializable {
    private int code;
    private String message;
    private Long timestamp;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
