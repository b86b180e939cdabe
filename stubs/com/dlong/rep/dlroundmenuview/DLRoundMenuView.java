/*
 * 代替：DLRoundMenuView 圆形菜单控件（com.dlong.rep.dlroundmenuview，只在 JitPack 上，拿不到）。
 * 一个分成四个扇区的圆（0 上、1 右、2 下、3 左），点按扇区时把扇区序号交给监听器。
 */
package com.dlong.rep.dlroundmenuview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DLRoundMenuView extends View {
    private static final int SECTORS = 4;

    public interface OnMenuClickListener {
        void onMenuClick(int position);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMenuClickListener listener;

    public DLRoundMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.argb(120, 0, 0, 0));
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2f);
        setClickable(true);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, fillPaint);
        // 扇区分界线，在各扇区中线两侧各 45°
        for (int i = 0; i < SECTORS; i++) {
            double a = Math.toRadians(-90 + 360.0 / SECTORS * i + 180.0 / SECTORS);
            canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), linePaint);
        }
    }

    /**
     * 点在圆内时按角度算出扇区，抬手时回调
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 2f;
        if (dx * dx + dy * dy > r * r || listener == null) {
            return true;
        }
        // 以正上方为 0°，顺时针
        double degree = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360 + 180.0 / SECTORS) % 360;
        listener.onMenuClick((int) (degree / (360.0 / SECTORS)));
        return true;
    }
}
