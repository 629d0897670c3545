/*
 * Screen-capture sink that reports real and scaled dimensions, holds the time of the next capture,
 * and accepts each captured Bitmap with its size.
 */
package com.belledor.common.android.callback;

import android.graphics.Bitmap;

/**
 * Interface used for screen capture.
 *
 */
public interface IImageAvailableListenerCallback {
    public void setNextScreenCapture(long time);
    public long getNextScreenCapture();
    public int getRealHeight();
    public int getRealWidth();
    public int getHeight();
    public int getWidth();
    public void sendScreenshot(Bitmap bitmap, int widthBmp, int heightBmp);
}
