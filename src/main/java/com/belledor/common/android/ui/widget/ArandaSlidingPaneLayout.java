package com.belledor.common.android.ui.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Sliding pane whose drag gesture can be switched off at runtime. Every constructor starts with
 * sliding enabled.
 */
public class ArandaSlidingPaneLayout extends SlidingPaneLayout {
    public boolean mIsSlidingEnabled;

    public ArandaSlidingPaneLayout(Context context) {
        super(context);
        mIsSlidingEnabled = true;
    }

    public ArandaSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsSlidingEnabled = true;
    }

    public ArandaSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsSlidingEnabled = true;
    }

    public void setSlidingEnabled(boolean enabled) {
        this.mIsSlidingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While sliding is disabled, touches are never intercepted, so they reach the child views.
        return mIsSlidingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches no child consumes come here; while sliding is disabled they do not drag the pane.
        return mIsSlidingEnabled && super.onTouchEvent(ev);
    }
}
