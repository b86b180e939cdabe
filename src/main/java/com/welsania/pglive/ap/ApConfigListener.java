/*
 * The events ApConfigClient delivers through its Handler for ping and configuration results.
 */
package com.welsania.pglive.ap;

public interface ApConfigListener {
    //配网应该只有一个返回数据
    void onResponse(APResponse response);

    // 解析错误
    void onProtocolError(Exception exception);

    // 已经连接上了AP
    void onConnected();

    // 配网错误
    void onFailure(Exception exception);
}
