/*
 * Reply envelope whose payload splits devices into bound and shared lists.
 */
package com.welsania.pglive.api.response;

public class XDevicesV2Response extends XBaseResponse {
    private XDevicesV2 data;

    public XDevicesV2 getData() {
        return data;
    }
}
