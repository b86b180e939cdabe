/*
 * 代替：P2P SDK 的播放控件工具（外部库，拿不到）。按名字创建并登记 SurfaceView，释放时注销。
 */
package p2p.sdk.core.client;

import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

public class SurfaceViewHelper {
    private static final Map<String, SurfaceView> views = new HashMap<>();

    /**
     * 同名控件已存在时返回原控件
     */
    public static synchronized SurfaceView create(String name) {
        if (!SdkInitializer.isInitialized()) {
            throw new IllegalStateException("SDK 未初始化");
        }
        SurfaceView view = views.get(name);
        if (view == null) {
            view = new SurfaceView(SdkInitializer.getContext());
            view.setTag(name);
            views.put(name, view);
        }
        return view;
    }

    public static synchronized void release(SurfaceView view) {
        views.values().remove(view);
    }
}
