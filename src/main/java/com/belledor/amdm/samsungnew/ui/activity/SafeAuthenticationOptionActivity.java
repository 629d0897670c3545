/*
 * Shows the shared choice fragment over the whole content area and routes both choices to server
 * validation. The fragment gets the intent to start for the URL option, and a scan result is
 * forwarded as an extra before this screen closes.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belledor.common.android.ui.activity.AuthenticationOptionActivity;
import com.belledor.common.android.ui.activity.BaseActionBarActivity;

/**
 * Samsung host of the QR / URL choice. The URL option opens SafeValidateServerActivity; a scanned
 * QR text is handed to the same screen as the extra "QRCodeResponse".
 */
public class SafeAuthenticationOptionActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setOrientation();

        // A recreated activity gets its fragment back from the manager, but not the intent.
        AuthenticationOptionActivity fragment = (AuthenticationOptionActivity) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new AuthenticationOptionActivity();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        // Runs after the null check, so a restored fragment gets the target too.
        fragment.setIntentValidateServer(new Intent(this, SafeValidateServerActivity.class));
    }

    /**
     * The scanner is the only activity started for a result here; its text is the enrollment link.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty scan leaves this screen open for another try.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null) {
            Intent intent = new Intent(this, SafeValidateServerActivity.class);
            intent.putExtra("QRCodeResponse", data.getStringExtra("SCAN_RESULT"));
            startActivity(intent);
            // Finished so that going back from validation does not land here.
            finish();
        }
    }
}
