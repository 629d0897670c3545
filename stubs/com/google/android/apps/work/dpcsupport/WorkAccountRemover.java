// Stand-in for the DPC support library's com.google.android.apps.work.dpcsupport.WorkAccountRemover (not
// served by any registry): removes the Google accounts from the device's AccountManager.
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

class WorkAccountRemover {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private final Context context;

    WorkAccountRemover(Context context) {
        this.context = context;
    }

    void removeAllWorkAccounts(WorkAccountsRemovedCallback callback) {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (!accountManager.removeAccountExplicitly(account)) {
                callback.onFailure(WorkAccountsRemovedCallback.Error.EXCEPTION_REMOVING_ACCOUNT);
                return;
            }
        }
        callback.onSuccess();
    }
}
