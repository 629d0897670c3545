// Stand-in for the DPC support library's com.google.android.apps.work.dpcsupport.WorkingEnvironmentCallback
// (not served by any registry; the tree holds only AndroidForWorkAccountSupport): told how preparing the
// work environment (Google Play on the device) went.
package com.google.android.apps.work.dpcsupport;

public abstract class WorkingEnvironmentCallback {

    public enum Error {
        /** Preparing failed with an exception. */
        EXCEPTION,
        /** Google Play Store is missing or too old for work accounts. */
        PLAY_STORE_OUTDATED,
        /** Google Play services is missing, so its update cannot start. */
        PLAY_SERVICES_UPDATE_FAILED_TO_START
    }

    public abstract void onSuccess();

    public abstract void onFailure(Error error);

    /** Progress as a fraction from 0 to 1. */
    public void onProgressChange(float progress) {
    }
}
