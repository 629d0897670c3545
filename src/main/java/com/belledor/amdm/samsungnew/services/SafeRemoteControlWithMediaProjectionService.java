/*
 * Turns the screen into remote control frames once the user grants screen capture, and until then
 * falls back to the parent's frames. onStartCommand receives the grant's result and posts it to
 * the handler. The image listener and the virtual display also run on that handler, so the
 * projection is set in order with frame delivery. startScreenCapture launches the grant screen
 * once, then builds an ImageReader and a mirroring VirtualDisplay at the real screen size.
 * onImageAvailable throttles frames by FRAME_INTERVAL before sending them, and stop and destroy
 * release what start and the grant created.
 */
package com.belledor.amdm.samsungnew.services;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.belledor.amdm.samsungnew.ui.activity.SafeRemoteControlPermissionActivity;
import com.belledor.common.android.util.Logger;

/**
 * The remote control session of SafeRemoteControlService from Android N on: the frames are the
 * screen, mirrored by MediaProjection into an ImageReader. The projection needs the user's grant
 * (SafeRemoteControlPermissionActivity); until it arrives, or when it is refused, the frames are
 * those of SafeRemoteControlService.
 */
@TargetApi(Build.VERSION_CODES.N)
public class SafeRemoteControlWithMediaProjectionService extends SafeRemoteControlService
        implements ImageReader.OnImageAvailableListener {

    private static final String TAG = "SafeRemoteControlWithMediaProjectionService";

    /**
     * Null until a grant arrives with RESULT_OK; a later refusal never clears it, because it is
     * only assigned on success.
     */
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    /**
     * Private and only ever set to true, so the grant screen opens at most once for the life of
     * this service, even after a refusal.
     */
    private boolean permissionRequested;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start carrying "resultCode" is the answer from the grant screen; any other start goes
        // straight to the parent.
        if (intent != null && intent.hasExtra("resultCode")) {
            final int resultCode = intent.getIntExtra("resultCode", Activity.RESULT_CANCELED);
            final Intent data = intent.getParcelableExtra("resultData");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onScreenCapturePermission(resultCode, data);
                }
            });
        }
        // The parent sees every start, whether or not it carried a grant.
        return super.onStartCommand(intent, flags, startId);
    }

    private void onScreenCapturePermission(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            mediaProjection = manager.getMediaProjection(resultCode, data);
        }
        // Checks the field, not this answer, so a refusal after an earlier grant keeps that
        // projection; an active stream is then rebuilt so it moves onto the projection.
        if (mediaProjection == null) {
            Logger.log(this, "Error", TAG, "onScreenCapturePermission", "Screen capture not granted");
        } else if (isStreaming()) {
            // Stopping first releases the current reader and display, which start would otherwise
            // overwrite.
            stopScreenCapture();
            startScreenCapture();
        }
    }

    @Override
    protected void startScreenCapture() {
        if (mediaProjection == null) {
            if (!permissionRequested) {
                permissionRequested = true;
                Intent permission = new Intent(this, SafeRemoteControlPermissionActivity.class);
                // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                permission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(permission);
            }
            super.startScreenCapture();
            return;
        }
        // Two buffers, so acquireLatestImage can drop an older frame when frames pile up.
        imageReader = ImageReader.newInstance(getRealWidth(), getRealHeight(), PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(this, handler);
        virtualDisplay = mediaProjection.createVirtualDisplay(TAG, getRealWidth(), getRealHeight(),
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
    }

    @Override
    protected void stopScreenCapture() {
        // The parent's capture stops together with the projection's.
        super.stopScreenCapture();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The projection survives stop and start cycles and ends only here.
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }

    /**
     * A row of the image can be longer than the screen, so the bitmap takes the whole row and
     * only the screen part of it is sent.
     */
    @Override
    public void onImageAvailable(ImageReader reader) {
        // Always acquired, even for a frame that is then skipped, so its buffer is returned by the
        // close below and the reader keeps producing.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // With the next time at 1000 and an interval of 100, an image at 1050 is only closed,
        // while one at 1100 is sent and moves the next time to 1200.
        if (System.currentTimeMillis() >= getNextScreenCapture()) {
            setNextScreenCapture(System.currentTimeMillis() + FRAME_INTERVAL);
            Image.Plane plane = image.getPlanes()[0];
            // Whole row in pixels: a 1080-wide screen with a 4352-byte stride and 4 bytes per
            // pixel gives 1088 columns, which the buffer fills exactly.
            Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), getRealHeight(),
                    Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(plane.getBuffer());
            sendScreenshot(bitmap, getRealWidth(), getRealHeight());
        }
        image.close();
    }
}
