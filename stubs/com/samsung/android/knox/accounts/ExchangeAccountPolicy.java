// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.accounts.ExchangeAccountPolicy: keeps the
// Exchange (EAS) accounts added through it, each under a new id.
package com.samsung.android.knox.accounts;

import java.util.ArrayList;
import java.util.List;

public class ExchangeAccountPolicy {

    private final List<Account> accounts = new ArrayList<Account>();
    private long nextId = 1;

    /**
     * Only the settings are kept here; no Exchange account is set up on the device, unlike Knox.
     */
    public synchronized long addNewAccount(ExchangeAccount exchangeAccount) {
        Account account = new Account();
        account.mId = nextId++;
        account.mEmailAddress = exchangeAccount.emailAddress;
        account.mEasUser = exchangeAccount.easUser;
        account.mServerAddress = exchangeAccount.serverAddress;
        accounts.add(account);
        return account.mId;
    }

    public synchronized Account[] getAllEASAccounts() {
        return accounts.toArray(new Account[accounts.size()]);
    }

    public synchronized boolean deleteAccount(long accountId) {
        for (Account account : accounts) {
            if (account.mId == accountId) {
                accounts.remove(account);
                return true;
            }
        }
        return false;
    }
}
