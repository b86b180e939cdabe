/*
 * Draws a single anti-aliased filled circle centred in the view's padded area; it is red until
 * setColor is called.
 */
package com.welsania.pglive.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 状态圆点: a filled circle in the middle of the view, in the colour set by setColor.
 */
public class MyCirceView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyCirceView(Context context) {
        this(context, null);
    }

    public MyCirceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
    }

    public void setColor(int color) {
        paint.setColor(color);
        // invalidate schedules onDraw, which draws with the new paint colour.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius fits the shorter side: a 100×60 content area gives radius 30, centred at (50,
        // 30) plus the left and top padding.
        float radius = Math.min(w, h) / 2f;
        canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, radius, paint);
    }
}
