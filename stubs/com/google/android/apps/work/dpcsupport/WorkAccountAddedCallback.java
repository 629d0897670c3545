// Stand-in for the DPC support library's com.google.android.apps.work.dpcsupport.WorkAccountAddedCallback
// (not served by any registry): told how adding the managed Google account went.
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;

public abstract class WorkAccountAddedCallback {

    public enum Error {
        /** Adding failed with an exception. */
        EXCEPTION_ADDING_ACCOUNT,
        /** No token was given. */
        INVALID_TOKEN,
        /** The device holds no Google account after the token was handed over. */
        ACCOUNT_NOT_FOUND
    }

    /** deviceHint may be null. */
    public abstract void onAccountReady(Account account, String deviceHint);

    public abstract void onFailure(Error error);
}
