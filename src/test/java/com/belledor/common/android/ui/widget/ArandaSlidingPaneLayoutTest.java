package com.belledor.common.android.ui.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 25: a pane whose sliding is switched off stays put under a swipe. */
@RunWith(RobolectricTestRunner.class)
public class ArandaSlidingPaneLayoutTest {

    @Test
    public void disabledPaneDoesNotSlideUnderASwipe() {
        ArandaSlidingPaneLayout pane = new ArandaSlidingPaneLayout(RuntimeEnvironment.getApplication());
        pane.addView(new View(pane.getContext()), new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT));
        View content = new View(pane.getContext());
        pane.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pane.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pane.layout(0, 0, 480, 800);
        pane.setSlidingEnabled(false);

        long now = SystemClock.uptimeMillis();
        pane.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 400, 0));
        for (int x = 100; x <= 300; x += 50) {
            pane.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, 400, 0));
        }
        assertEquals(0, content.getLeft());
    }
}
