// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.accounts.Account: an Exchange (EAS)
// account as ExchangeAccountPolicy lists it.
package com.samsung.android.knox.accounts;

public class Account {

    public long mId;
    public String mEmailAddress;
    public String mEasUser;
    public String mServerAddress;
}
