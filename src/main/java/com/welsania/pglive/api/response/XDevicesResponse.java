/*
 * Reply envelope carrying a list of devices, with no getter for it.
 */
package com.welsania.pglive.api.response;

import java.util.List;

public class XDevicesResponse extends XBaseResponse {
    private List<XDevices> data;
}
