// Stand-in for the DPC support library's com.google.android.apps.work.dpcsupport.WorkAccountProvisioner
// (not served by any registry). Google's account service is a host here: it would add the managed Google
// account for the token; the stand-in reports the Google account the device's AccountManager holds.
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Adds no account for the token, unlike the library; it only reports the last Google account
 * already present, with a null hint.
 */
class WorkAccountProvisioner {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private final Context context;

    WorkAccountProvisioner(Context context, ComponentName admin) {
        this.context = context;
    }

    void addWorkAccount(String token, WorkAccountAddedCallback callback) {
        if (token == null || token.isEmpty()) {
            callback.onFailure(WorkAccountAddedCallback.Error.INVALID_TOKEN);
            return;
        }
        Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        if (accounts.length == 0) {
            callback.onFailure(WorkAccountAddedCallback.Error.ACCOUNT_NOT_FOUND);
            return;
        }
        callback.onAccountReady(accounts[accounts.length - 1], null);
    }
}
