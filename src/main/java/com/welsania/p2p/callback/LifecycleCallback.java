/*
 * Two no-argument notifications: one for no video, one for video started.
 */
package com.welsania.p2p.callback;

/**
 * 生命周期回调接口
 */
public interface LifecycleCallback {

    void onNoVideo();

    void onVideoStarted();

}
