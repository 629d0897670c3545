/*
 * Exists only for the screen capture prompt: onCreate launches the system consent dialog at once,
 * and onActivityResult forwards the answer to the media projection service and finishes.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.belledor.amdm.samsungnew.services.SafeRemoteControlWithMediaProjectionService;

/**
 * Asks the user to let the remote control session capture the screen and hands the answer
 * ("resultCode", "resultData") to SafeRemoteControlWithMediaProjectionService.
 */
@TargetApi(Build.VERSION_CODES.N)
public class SafeRemoteControlPermissionActivity extends Activity {

    /**
     * The request code tells this result apart in onActivityResult.
     */
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal is forwarded too, as the canceled result code with null data, so the service
        // gets every answer.
        if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
            Intent service = new Intent(this, SafeRemoteControlWithMediaProjectionService.class);
            service.putExtra("resultCode", resultCode);
            service.putExtra("resultData", data);
            startService(service);
            // The activity finishes right after handing over the answer, leaving nothing on
            // screen.
            finish();
        }
    }
}
