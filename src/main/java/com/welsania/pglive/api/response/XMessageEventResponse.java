/*
 * Reply envelope listing message events; getData returns null when no payload was set.
 */
package com.welsania.pglive.api.response;

import java.util.List;

public class XMessageEventResponse extends XBaseResponse {
    private List<XMessageEvent> data;

    public List<XMessageEvent> getData() {
        return data;
    }
}
