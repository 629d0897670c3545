/*
 * Shows an alert whose title and message come from the EXTRA_TITLE and EXTRA_MESSAGE extras, and
 * reports the choice to the caller. Accept opens the system uninstall screen for this app's own
 * package and finishes without setting a result, so the caller gets RESULT_CANCELED. Cancel, back
 * or an outside tap finishes with RESULT_FIRST_USER.
 */
package com.belledor.common.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belledor.amdm.android.common.R;

public class DialogCancelActivity extends Activity {

    /**
     * A missing title or message extra gives null, which leaves that part out of the dialog.
     */
    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_MESSAGE = "msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // Dismissing with back or an outside tap answers as the cancel button does.
        alertBuilder.setCancelable(true);
        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogCancelActivity.this.setResult(RESULT_FIRST_USER);
                DialogCancelActivity.this.finish();
            }
        });
        alertBuilder.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        alertBuilder.setMessage(getIntent().getStringExtra(EXTRA_MESSAGE));
        alertBuilder.setPositiveButton(getResources().getString(R.string.but_accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                uninstallAppAMDM();
                // The activity ends as soon as the uninstaller starts, so the caller learns
                // nothing about whether the user confirmed the removal.
                DialogCancelActivity.this.finish();
            }
        });
        alertBuilder.setNegativeButton(getResources().getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DialogCancelActivity.this.setResult(RESULT_FIRST_USER);
                DialogCancelActivity.this.finish();
            }
        });
        alertBuilder.create().show();
    }

    public void uninstallAppAMDM(){
        String packageName = getPackageName();
        // The package: URI names the app to remove; here that is this app itself.
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        startActivity(uninstallIntent);
    }
}
