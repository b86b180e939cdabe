/*
 * Describes one share entry with an id, an enable flag, and a name and phone.
 */
package com.welsania.pglive.api.response;

import java.io.Serializable;

public class XMyShare implements Serializable {
    private String id;
    /**
     * Primitive boolean, so a value that was never set reads as false.
     */
    private boolean enable;
    private String name;
    private String phone;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public String toString() {
        // Prints every field, including the phone number, in the text.
        return "XMyShare{" +
                "id='" + id + '\'' +
                ", enable=" + enable +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
