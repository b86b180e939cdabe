/*
 * 代替：P2P SDK 的初始化入口 p2p.sdk.core.client.SdkInitializer（外部库，拿不到）。
 * 只记下应用的 Context，供 SurfaceViewHelper 创建播放控件。
 */
package p2p.sdk.core.client;

import android.content.Context;

public class SdkInitializer {
    private static Context appContext;

    public static synchronized boolean isInitialized() {
        return appContext != null;
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static synchronized Context getContext() {
        return appContext;
    }
}
