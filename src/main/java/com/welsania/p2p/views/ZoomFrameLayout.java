/*
 * Frame layout that scales all its children together during a two-finger pinch, keeping the scale
 * between 1x and 4x. Once a second pointer appears, it takes the events from its children and
 * feeds them to a ScaleGestureDetector. It then cancels its own pending click and consumes the
 * rest of the gesture until it ends. Children added later take the current scale.
 */
package com.welsania.p2p.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the video surface. Two fingers pinch its content between 1x and 4x; taps still reach the
 * click listener.
 */
public class ZoomFrameLayout extends FrameLayout {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The current zoom, shared by every child and always within MIN_SCALE and MAX_SCALE.
     */
    private float scale = MIN_SCALE;
    /**
     * True from the first multi-finger event until the gesture ends; while set, events never reach
     * the click handling.
     */
    private boolean pinching = false;

    public ZoomFrameLayout(Context context) {
        this(context, null);
    }

    public ZoomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies by the detector's per-event factor and clamps the result: at 3.5x, a
                // factor of 1.5 would give 5.25, which is stored as 4.
                scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                applyScale();
                return true;
            }
        });
    }

    /**
     * Scales every child about its own pivot, by default its centre; no translation is applied, so
     * zooming stays centred.
     */
    private void applyScale() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A child added while zoomed starts at the current scale instead of 1x.
        child.setScaleX(scale);
        child.setScaleY(scale);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A second finger turns the gesture into a pinch handled here.
        return ev.getPointerCount() > 1 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including single-finger ones, so it can follow the
        // gesture from the first pointer.
        scaleDetector.onTouchEvent(event);
        if (!pinching && event.getPointerCount() > 1) {
            // The tap that began with the first finger is cancelled: a pinch is no click.
            pinching = true;
            // A copy is cancelled and recycled, leaving the original event unchanged for the code
            // below.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (pinching) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // pinching clears only when the whole gesture ends; lifting one of two fingers
                // keeps events consumed, so the remaining finger cannot trigger a click.
                pinching = false;
            }
            return true;
        }
        // Single-finger gestures go to the normal FrameLayout handling, so ordinary clicks still
        // work.
        return super.onTouchEvent(event);
    }
}
