/*
 * Applies popup settings to one PopupWindow. Params.apply picks the content view, then sets size
 * and touch behaviour, an optional dim of the host activity window and an optional animation. The
 * package-visible contentView is what CustomPopup measures and reports as its size.
 */
package com.welsania.p2p.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupHelper {
    private final PopupWindow popupWindow;
    /**
     * Set by updateContentView and read by CustomPopup.
     */
    View contentView;
    private Context context;
    private View customView;
    private int layoutId;
    private Window window;

    PopupHelper(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    /**
     * @des 设置 宽高参数。
     */
    private void applySize(int width, int height) {
        // A size is used only when both values are non-zero; e.g. (300, 0) gives wrap content for
        // both width and height.
        if (width != 0 && height != 0) {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
        } else {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * context must be an Activity, otherwise the cast throws ClassCastException. The alpha applies
     * to the whole activity window, not only the area behind the popup.
     */
    void setWindowAlpha(float alpha) {
        window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * Focusability follows the outside-touch flag, so a popup that does not close on outside
     * touches also does not take focus.
     */
    private void applyTouchBehavior(boolean isOutsideTouchable) {
        // 透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 点击外部 消失
        popupWindow.setOutsideTouchable(isOutsideTouchable);
        // 设置可以获取焦点
        popupWindow.setFocusable(isOutsideTouchable);
    }

    /**
     * @des 设置 动画
     */
    private void applyAnimationStyle(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
    }

    /**
     * @des 设置自定义的布局文件
     */
    public void setLayoutId(int layoutResId) {
        // Layout id and custom view exclude each other: setting one clears the other.
        this.customView = null;
        this.layoutId = layoutResId;
        updateContentView();
    }

    /**
     * @des 设置自定义的布局
     */
    public void setCustomView(View contentView) {
        this.customView = contentView;
        this.layoutId = 0;
        updateContentView();
    }

    /**
     * @des 更新 contentView
     */
    private void updateContentView() {
        // The layout is inflated with no parent, so root layout parameters from the XML are not
        // applied. With neither source set, the previous contentView, possibly null, is set again.
        if (layoutId != 0) {
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
        } else if (customView != null) {
            contentView = customView;
        }
        popupWindow.setContentView(contentView);
    }

    /**
     * Plain holder filled by CustomPopup.Builder. outsideTouchable defaults to true.
     */
    static class Params {
        public int layoutId;
        public View customView;

        public int width;
        public int height;

        public boolean animationEnabled;
        public int animationStyle;

        public boolean dimEnabled;
        public float dimAmount;
        public boolean outsideTouchable = true;

        public Context context;

        public Params(Context context) {
            this.context = context;
        }

        public void apply(PopupHelper helper) {
            // 判断是否有自定义的布局，如果有设置自定义的布局的。
            if (this.customView != null) {
                helper.setCustomView(this.customView);
            } else {
                if (this.layoutId != 0) {
                    helper.setLayoutId(this.layoutId);
                } else {
                    throw new IllegalArgumentException("PopupView's contentView is null");
                }
            }

            // Size and touch behaviour are always applied. Dim and animation are applied only when
            // their Builder setters were called.
            helper.applySize(this.width, this.height); // 设置宽高
            helper.applyTouchBehavior(this.outsideTouchable); // 设置对外触摸的属性行为。
            if (this.dimEnabled) {
                helper.setWindowAlpha(this.dimAmount);
            }
            if (this.animationEnabled) {
                helper.applyAnimationStyle(this.animationStyle);
            }
        }
    }
}
