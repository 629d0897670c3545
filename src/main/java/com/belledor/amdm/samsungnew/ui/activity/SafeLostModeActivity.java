/*
 * Shows a full-screen lock while the lost mode flag in preferences is set, with the title and
 * description taken from preferences. It finishes when the typed password equals the stored lost
 * mode password, after SafeLostModeManager ends lost mode, or when a "lostModeReceiver" broadcast
 * of type "exitLostMode" arrives.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.manager.SafeLostModeManager;
import com.belledor.common.android.manager.PreferencesManager;

/**
 * Lost mode lock screen: shows the title and description sent with DeviceLost and stays until the
 * lost mode password is typed or a "lostModeReceiver" broadcast ends it (DeviceFound).
 */
public class SafeLostModeActivity extends Activity implements View.OnClickListener {

    private EditText passwordEdit;
    private TextView messageTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        // With the flag off, the activity finishes at once, before any layout or receiver is set
        // up.
        if (!preferencesManager.getKeyIsLostMode()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_lost_mode);
        ((TextView) findViewById(R.id.lostModeTitleTxt)).setText(preferencesManager.getKeyTitleLostMode());
        ((TextView) findViewById(R.id.lostModeDescriptionTxt)).setText(preferencesManager.getKeyDescriptionLostMode());
        passwordEdit = (EditText) findViewById(R.id.lostModePasswordEdit);
        messageTxt = (TextView) findViewById(R.id.lostModeMessageTxt);
        findViewById(R.id.lostModeUnlockBtn).setOnClickListener(this);

        registerReceiver(lostModeReceiver, new IntentFilter("lostModeReceiver"));
    }

    @Override
    protected void onDestroy() {
        try {
            // The try also covers the early finish in onCreate, where the receiver was never
            // registered.
            unregisterReceiver(lostModeReceiver);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * The lock screen can't be left with back.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // The comparison is exact and case-sensitive, against the stored lost mode password.
        if (passwordEdit.getText().toString().equals(PreferencesManager.getInstance(this).getKeyPasswordLostMode())) {
            // Lost mode is ended before finish, so the lock screen goes away only once the state
            // has changed.
            SafeLostModeManager.getInstance().endLostMode(this, true);
            finish();
        } else {
            // On a wrong password, the field is cleared and the message shown, and the lock screen
            // stays.
            passwordEdit.setText("");
            messageTxt.setText(R.string.lost_mode_password_wrong);
        }
    }

    private BroadcastReceiver lostModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("exitLostMode".equals(intent.getStringExtra("type"))) {
                finish();
            }
        }
    };
}
