/*
 * Reply envelope carrying a single token; getData returns null when no payload was set.
 */
package com.welsania.pglive.api.response;

public class XTokenResponse extends XBaseResponse {
    private XToken data;

    public XToken getData() {
        return data;
    }
}
