/*
 * Builds an alert from the intent's title and message extras over its own layout, and ends the
 * activity when the alert's single button is pressed.
 */
package com.belledor.common.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belledor.amdm.android.common.R;

/**
 * Notice hosted in an activity, so it can be shown from receivers and services (unenrolment,
 * administrator disabled, password requests). Title and message come from the extras "title"
 * and "msg"; the accept button closes it.
 */
public class ShowDialogActivity extends Activity {

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_MESSAGE = "msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // The alert cannot be cancelled, so back presses and touches outside it do not close it
        // and the button is the only exit.
        alertBuilder.setCancelable(false);
        // A missing extra gives null, which leaves the title or message area empty.
        alertBuilder.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        alertBuilder.setMessage(getIntent().getStringExtra(EXTRA_MESSAGE));
        alertBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Dismissing the alert alone would leave the activity open behind it, so the
                // activity finishes here as well.
                ShowDialogActivity.this.finish();
            }
        });
        alertBuilder.create().show();
    }
}
