// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.accounts.ExchangeAccount: the settings of
// an Exchange (EAS) account to add.
package com.samsung.android.knox.accounts;

public class ExchangeAccount {

    final String emailAddress;
    final String easUser;
    final String easDomain;
    final String serverAddress;
    final String password;

    public ExchangeAccount(String emailAddress, String easUser, String easDomain, String serverAddress,
            String password) {
        this.emailAddress = emailAddress;
        this.easUser = easUser;
        this.easDomain = easDomain;
        this.serverAddress = serverAddress;
        this.password = password;
    }
}
