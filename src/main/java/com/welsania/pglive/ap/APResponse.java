/*
 * Filled by Gson from the one reply line the device sends after configuration; there are no
 * setters.
 */
package com.welsania.pglive.ap;

import java.io.Serializable;

public class APResponse implements Serializable {
    // 当前命令
    private String command;
    // 配网id
    private String id;
    // 配网结果
    private String result;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "APResponse{" +
                "command='" + command + '\'' +
                ", id='" + id + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
