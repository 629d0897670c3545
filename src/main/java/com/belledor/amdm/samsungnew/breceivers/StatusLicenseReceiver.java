/*
 * Turns Knox license activation results into a FinishEnrollmentELM event on the bus. Each of the
 * two license actions has its own error-code extra: a code of 0 posts success and any other code
 * posts failure. Other actions and a null intent are ignored.
 */
package com.belledor.amdm.samsungnew.breceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.FinishEnrollmentELM;

public class StatusLicenseReceiver extends BroadcastReceiver {

    private static final String SUCCESS_LICENSE = "success";
    private static final String FAILED_LICENSE = "fail";
    /**
     * Used when the error-code extra is absent, so a broadcast without a code counts as a failure.
     */
    private int DEFAULT_ERROR_CODE = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ArandaMDM", "onReceive - StatusLicenseReceiver");

        if (intent != null){
            String action = intent.getAction();
            if(action != null){
                // Example: LICENSE_STATUS with an error code of 0 posts true; when the extra is
                // missing, the code reads as -1 and false is posted.
                if (action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {
                    int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);
                    if(errorCode == 0){
                        BusProvider.getInstance().post(new FinishEnrollmentELM(true));
                    }else{
                        BusProvider.getInstance().post(new FinishEnrollmentELM(false));
                    }
                }
                else if(action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")){
                    int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);
                    if(errorCode == 0){
                        BusProvider.getInstance().post(new FinishEnrollmentELM(true));
                    }else{
                        BusProvider.getInstance().post(new FinishEnrollmentELM(false));
                    }
                }
            }
        }
    }
}
