/*
 * Reply envelope listing family contacts; getData returns null when no payload was set.
 */
package com.welsania.pglive.api.response;

import java.util.List;

public class XFamilyResponse extends XBaseResponse {
    private List<XFamily> data;

    public List<XFamily> getData() {
        return data;
    }
}
