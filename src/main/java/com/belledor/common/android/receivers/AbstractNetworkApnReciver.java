package com.belledor.common.android.receivers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belledor.common.android.apn.ApnModel;

public abstract class AbstractNetworkApnReciver {

    public abstract long addApn(Context context, ApnModel apnModel);

    public abstract boolean removeApn(Context context, long lastIdDefaultApn);

    public abstract long setDefaultApn(Context context, long apnId);

    /**
     * True only when the SIM is ready and its operator code matches both the model's MCC and MNC;
     * any missing piece gives false.
     */
    public boolean validateApnCarrier(Context context,ApnModel apnModel) {
        boolean valid = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator;

        if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY){

            simOperator = telephonyManager.getSimOperator();

            // The operator code is MCC (3 digits) plus MNC (2 or 3 digits), so at least 5
            // characters are needed; for "310260" mcc is "310" and mnc is "260".
            if (simOperator != null && simOperator.length() > 4) {

                final String mcc = simOperator.substring(0, 3);
                final String  mnc = simOperator.substring(3);

                // Empty MCC or MNC in the model never matches, even against an empty SIM value.
                if(!TextUtils.isEmpty(apnModel.getMcc()) && !TextUtils.isEmpty(apnModel.getMnc())){
                    if( apnModel.getMcc().equals(mcc) && apnModel.getMnc().equals(mnc) ) {
                        valid = true;
                    }
                }
            }
        }
        return valid;
    }
}
