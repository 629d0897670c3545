/*
 * Shows a full-screen alarm that runs a background alarm task for as long as the screen exists,
 * and closes when that task succeeds or is cancelled with the user-cancel reason. The exit button
 * cancels the task with that reason. onDestroy cancels it with reason 0, which onCancel ignores.
 * The back button is swallowed, so before the task ends the exit button is the only way out.
 */
package com.belledor.common.android.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.action.FireAlarmActionTask;
import com.telly.groundy.Groundy;
import com.telly.groundy.TaskHandler;
import com.telly.groundy.annotations.OnCancel;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

public class AlarmActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Cancel reason sent by the exit button; onCancel finishes the screen only for this value.
     */
    private static final int CANCEL_BY_USER = 444;
    private TaskHandler mTaskHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        getSupportActionBar().hide();
        findViewById(R.id.button_exit).setOnClickListener(this);

        // getExtras() must not be null, so the launching intent needs at least one extra; without
        // a "Content" string the layout's own text stays.
        String messageDeviceBlocked = getIntent().getExtras().getString("Content");
        if(messageDeviceBlocked!= null){
            TextView tv = (TextView)findViewById(R.id.messageBlockedApp);
            tv.setText(messageDeviceBlocked);
        }

        // Each screen runs its own alarm task, which onDestroy cancels: a screen recreated (e.g. by
        // rotation) starts the alarm again, so its exit button and the task's end still close it.
        mTaskHandler = Groundy.create(FireAlarmActionTask.class)
        .callback(this)
        .queueUsing(getApplicationContext());
    }

    @OnCancel(FireAlarmActionTask.class)
    public void onCancel(@Param("com.telly.groundy.key.CANCEL_REASON") int reason) {
        switch (reason) {
            case CANCEL_BY_USER:
                finish();
                break;
        }
    }

    @OnSuccess(FireAlarmActionTask.class)
    public void onSuccess(){
        finish();
    }

    @Override
    public void onBackPressed() {
        //prevent back button, disabled during alarm
    }

    @Override
    protected void onDestroy() {
        if (mTaskHandler != null) {
            // Reason 0 matches no case in onCancel, so this cancel never calls finish() on a
            // screen that is already being destroyed.
            mTaskHandler.cancel(this, 0, null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_exit) {
            // button_exit Button clicked
            cancelAlertByUser();
        }
    }

    private void cancelAlertByUser() {
        if (mTaskHandler != null) {
            mTaskHandler.cancel(this, CANCEL_BY_USER, null);
        }
    }

}
