/*
 * Reply envelope whose payload is a single public string.
 */
package com.welsania.pglive.api.response;

public class XDefaultResponse extends XBaseResponse {
    public String data;
}
