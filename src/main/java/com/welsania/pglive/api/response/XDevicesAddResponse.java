/*
 * Reply envelope carrying one device; the payload has no getter.
 */
package com.welsania.pglive.api.response;

@Deprecated()
public class XDevicesAddResponse extends XBaseResponse {
    private XDevices data;
}
