/*
 * A PopupWindow that can only be created through its Builder. The Builder gathers settings into
 * PopupHelper.Params, and build() applies them through the popup's helper. It then measures the
 * content view so that getWidth and getHeight report its measured size. Dismissing sets the host
 * window's alpha back to 1, undoing any dim.
 */
package com.welsania.p2p.views;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class CustomPopup extends PopupWindow {


    private final PopupHelper helper;

    @Override
    public void dismiss() {
        super.dismiss();
        helper.setWindowAlpha(1f);
    }

    /**
     * Returns the content view's height as measured in build(), not the height passed to setSize.
     */
    @Override
    public int getHeight() {
        return helper.contentView.getMeasuredHeight();
    }

    @Override
    public int getWidth() {
        return helper.contentView.getMeasuredWidth();
    }

    private CustomPopup(Context context) {
        helper = new PopupHelper(context, this);
    }

    public interface OnItemClickListener {
        void onItemClick(View contentView, int layoutResId);
    }

    public static class Builder {
        private final PopupHelper.Params params;
        private OnItemClickListener listener;

        public Builder(Context context) {
            params = new PopupHelper.Params(context);
        }

        /**
         * apply throws IllegalArgumentException when neither a custom view nor a layout id is set.
         * The listener runs only for a layout id, so a view given through setContentView does not
         * trigger it.
         */
        public CustomPopup build() {
            CustomPopup popup = new CustomPopup(params.context);
            params.apply(popup.helper);
            if (this.listener != null && params.layoutId != 0) {
                this.listener.onItemClick(popup.helper.contentView, params.layoutId);
            }
            measureView(popup.helper.contentView);
            return popup;
        }

        /**
         * 测量宽高
         */
        public void measureView(View contentView) {
            // UNSPECIFIED lets the view report the size it wants, with no limit from a parent.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        /**
         * 动画效果
         */
        public Builder setAnimationStyle(int styleId) {
            params.animationEnabled = true;
            params.animationStyle = styleId;
            return this;
        }

        /**
         * 背景透明度
         */
        public Builder setDimAmount(float dimAmount) {
            // The amount becomes the host activity window's alpha. For example, 0.5 makes the
            // window half transparent until dismiss sets it back to 1.
            params.dimEnabled = true;
            params.dimAmount = dimAmount;
            return this;
        }

        /**
         * 是否可以触摸其他区域令触摸其他区域自动消失
         */
        public Builder setOutsideTouchable(boolean isOutsideTouchable) {
            // Also controls whether the popup is focusable. Defaults to true.
            params.outsideTouchable = isOutsideTouchable;
            return this;
        }

        /**
         * 设置自定义布局
         */
        public Builder setContentView(View view) {
            params.customView = view;
            params.layoutId = 0;
            return this;
        }

        /**
         * 布局事件
         */
        public Builder setListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Both values must be non-zero to take effect; otherwise the popup wraps its content.
         */
        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }
    }
}
