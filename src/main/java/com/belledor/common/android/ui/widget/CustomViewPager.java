/*
 * A ViewPager whose two touch handlers always return false, so a drag never moves it and only code
 * changes the page.
 */
package com.belledor.common.android.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for the enrollment wizard: pages change only through setCurrentItem, never by
 * swiping, so no step can be skipped.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves touches to the child pages, so their buttons and fields still
        // work.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the pager are never consumed, so no swipe gesture starts.
        return false;
    }
}
