// Stand-in for the DPC support library's com.google.android.apps.work.dpcsupport.WorkAccountsRemovedCallback
// (not served by any registry): told how removing the managed Google accounts went.
package com.google.android.apps.work.dpcsupport;

public abstract class WorkAccountsRemovedCallback {

    public enum Error {
        /** Removing failed with an exception, or an account could not be removed. */
        EXCEPTION_REMOVING_ACCOUNT
    }

    public abstract void onSuccess();

    public abstract void onFailure(Error error);
}
