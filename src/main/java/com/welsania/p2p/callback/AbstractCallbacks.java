package com.welsania.p2p.callback;

/**
 * 组合P2P的回调接口
 */
public abstract class AbstractCallbacks implements PushCallback, LifecycleCallback, ProgressCallback {
}
