/*
 * Puts up one button that starts the platform's managed-profile provisioning flow, with this app's
 * own package named as the device admin package. The launch and the result check are tied together
 * by request code 3. If that flow returns anything other than RESULT_OK, the activity closes
 * itself.
 */
package com.belledor.common.android.ui.activity;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import android.support.v7.app.AppCompatActivity;

import com.belledor.amdm.android.common.R;

public class ProfileOwnerAndroid10Activity extends AppCompatActivity implements View.OnClickListener {

    private Button installProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_owner_android10);
        installProfile = (Button) findViewById(R.id.installProfile);
        installProfile.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        profileInstall();
    }

    /**
     * Method to install profile owner on Android 10
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void profileInstall() {
        // The admin package extra uses the application context's package name, so the profile is
        // provisioned for whichever app this activity is built into.
        final Intent provisioningIntent = new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE);
        provisioningIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME, getApplicationContext().getPackageName());
        // setSkipEncryption is annotated for M, but it is only called from N onward, so older
        // releases never get the skip-encryption extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setSkipEncryption(provisioningIntent);
        }

        // resolveActivity returns null when no activity handles the provisioning action. In that
        // case nothing is launched and onActivityResult is never reached.
        if (provisioningIntent.resolveActivity(getPackageManager()) != null) {
            // Request code 3 must match the literal checked in onActivityResult.
            startActivityForResult(provisioningIntent, 3);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setSkipEncryption(Intent provisioningIntent) {
        provisioningIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_SKIP_ENCRYPTION, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //User canceled the creation of the managed profile
        if (requestCode == 3 && resultCode != RESULT_OK) {
            finish();
        }
        // super runs for every request code, so results this activity does not check still reach
        // the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
