// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.license.KnoxEnterpriseLicenseManager (the
// KPE licence, Knox API 24 and above). The licence is never granted here: every activation is answered
// with the KNOX_LICENSE_STATUS broadcast carrying a non-zero error code.
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {

    public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
    /** Error code of a refused activation. */
    public static final int ERROR_LICENSE_REFUSED = 1;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context.getApplicationContext());
    }

    /**
     * licenseKey is never read here, whereas Knox validates the key before it answers.
     */
    public void activateLicense(String licenseKey) {
        Intent status = new Intent(ACTION_LICENSE_STATUS);
        status.setPackage(context.getPackageName());
        status.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_LICENSE_REFUSED);
        context.sendBroadcast(status);
    }
}
