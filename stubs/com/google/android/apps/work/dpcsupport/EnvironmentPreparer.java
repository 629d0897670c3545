// Stand-in for the DPC support library's com.google.android.apps.work.dpcsupport.EnvironmentPreparer (not
// served by any registry). Google Play is a host here: the work environment is ready when the device holds
// the Play Store and Play services; otherwise the callback is told which one is missing.
package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

/**
 * Only checks that the Play Store and Play services packages are installed, and ignores admin and
 * handler; the library's preparer also updates them when they are too old.
 */
class EnvironmentPreparer {

    private static final String PLAY_STORE = "com.android.vending";
    private static final String PLAY_SERVICES = "com.google.android.gms";

    private final Context context;
    private final boolean reportProgress;

    /** Called on the worker thread of handler, where the checks run at once; admin is the DPC's admin. */
    EnvironmentPreparer(Context context, ComponentName admin, Handler handler, boolean reportProgress) {
        this.context = context;
        this.reportProgress = reportProgress;
    }

    void prepareEnvironment(WorkingEnvironmentCallback callback) {
        if (!isInstalled(PLAY_STORE)) {
            callback.onFailure(WorkingEnvironmentCallback.Error.PLAY_STORE_OUTDATED);
            return;
        }
        if (reportProgress)
            callback.onProgressChange(0.5f);
        if (!isInstalled(PLAY_SERVICES)) {
            callback.onFailure(WorkingEnvironmentCallback.Error.PLAY_SERVICES_UPDATE_FAILED_TO_START);
            return;
        }
        if (reportProgress)
            callback.onProgressChange(1f);
        callback.onSuccess();
    }

    private boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
