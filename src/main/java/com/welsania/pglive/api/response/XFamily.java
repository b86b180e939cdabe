/*
 * Name and phone pair for a family contact, readable only through getters.
 */
package com.welsania.pglive.api.response;

public class XFamily {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String toString() {
        // A field that was never set prints as the text null.
        return "XFamily{" +
                "name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
