/*
 * A View subclass whose only behaviour is in onTouchEvent. attachCallback stores one TouchCallback
 * and replaces any earlier one, and every down or move event is passed to it.
 */
package com.valtalix.anyscrn.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Transparent layer over the remote video that reports each touch position (down and move), in
 * this view's pixels, to the attached TouchCallback.
 */
public class CustomTouchView extends View {
    /**
     * Package-private and null until attachCallback is called; while it is null, touches are still
     * consumed but not reported.
     */
    TouchCallback callback;

    public CustomTouchView(Context context) {
        super(context);
    }

    public CustomTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void attachCallback(TouchCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only down and move are reported, so up and cancel are swallowed. getX and getY give the
        // first pointer's position relative to this view's top-left corner, not to the screen.
        if (callback != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
            callback.sendData(event.getX(), event.getY());
        }
        // Returning true even when nothing is reported claims the gesture, so later move events
        // keep arriving here and touches never pass through to views below.
        return true;
    }
}
