/*
 * Reply envelope listing share entries; getData returns null when no payload was set.
 */
package com.welsania.pglive.api.response;

import java.util.List;

public class XMyShareResponse extends XBaseResponse {
    private List<XMyShare> data;

    public List<XMyShare> getData() {
        return data;
    }
}
