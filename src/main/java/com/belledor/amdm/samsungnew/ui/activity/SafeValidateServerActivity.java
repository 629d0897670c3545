/*
 * Samsung server validation screen. Before the base creation runs, it stores whether enrollment
 * must wait for ELM license activation, based on the Knox version found, and registers the Samsung
 * enrollment screen. It then validates a link taken from the intent's data URI or, when there is
 * none, from the QRCodeResponse string extra.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import android.net.Uri;
import android.os.Bundle;

import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.activity.ValidateServerActivity;
import com.samsung.android.knox.EnterpriseDeviceManager;

public class SafeValidateServerActivity extends ValidateServerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Computed and saved before super.onCreate, so the wait-for-ELM flag is already set when
        // the base activity runs.
        PreferencesManager.getInstance(getApplicationContext()).setWaitForELM(validateKnoxVersionSupport());

        createEnrollIntent(SafeEnrollmentActivity.class);
        super.onCreate(savedInstanceState);

        // Intent data takes precedence over the QR extra.
        if(getIntent().getData() != null)
            validateLinkFromMail(getIntent().getData());
        else if(getIntent().getStringExtra("QRCodeResponse") != null)
            validateLinkFromMail(Uri.parse(getIntent().getExtras().getString("QRCodeResponse")));


    }

    /**
     * Returns true on Knox API 24 and above. Below that, it asks the legacy enterprise_policy
     * service for its SDK version: 2 through 3 give false, and 4 through 5.9 give true (for
     * example 5.4 gives true). A missing service or any unlisted version reaches the final false.
     */
    private boolean validateKnoxVersionSupport() {
        if (EnterpriseDeviceManager.getAPILevel() < 24) {

            // getSystemService may return null on devices without this service, and the null check
            // below lets that case fall through to false.
            android.app.enterprise.EnterpriseDeviceManager eDM = (android.app.enterprise.EnterpriseDeviceManager) getSystemService("enterprise_policy");
            if (eDM != null) {
                switch (eDM.getEnterpriseSdkVer()) {

                    case ENTERPRISE_SDK_VERSION_2:
                    case ENTERPRISE_SDK_VERSION_2_1:
                    case ENTERPRISE_SDK_VERSION_2_2:
                    case ENTERPRISE_SDK_VERSION_3:
                        return false;
                    case ENTERPRISE_SDK_VERSION_4:
                    case ENTERPRISE_SDK_VERSION_4_0_1:
                    case ENTERPRISE_SDK_VERSION_4_1:
                    case ENTERPRISE_SDK_VERSION_5:
                    case ENTERPRISE_SDK_VERSION_5_1:
                    case ENTERPRISE_SDK_VERSION_5_2:
                    case ENTERPRISE_SDK_VERSION_5_3:
                    case ENTERPRISE_SDK_VERSION_5_4:
                    case ENTERPRISE_SDK_VERSION_5_4_1:
                    case ENTERPRISE_SDK_VERSION_5_5:
                    case ENTERPRISE_SDK_VERSION_5_5_1:
                    case ENTERPRISE_SDK_VERSION_5_6:
                    case ENTERPRISE_SDK_VERSION_5_7:
                    case ENTERPRISE_SDK_VERSION_5_7_1:
                    case ENTERPRISE_SDK_VERSION_5_8:
                    case ENTERPRISE_SDK_VERSION_5_9:
                        return true;
                }
            }

        } else {
            /* Knox API level 24 and above always waits for license activation.*/
            return true;
        }

        return false;
    }


}
