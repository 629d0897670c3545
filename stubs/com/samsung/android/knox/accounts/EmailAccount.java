// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.accounts.EmailAccount: the settings of an
// e-mail (POP/IMAP) account to add.
package com.samsung.android.knox.accounts;

public class EmailAccount {

    final String emailAddress;
    final String incomingProtocol;
    final String incomingServerAddress;
    final int incomingServerPort;
    final String incomingServerLogin;
    final String incomingServerPassword;
    final String outgoingProtocol;
    final String outgoingServerAddress;
    final int outgoingServerPort;
    final String outgoingServerLogin;
    final String outgoingServerPassword;

    public EmailAccount(String emailAddress, String incomingProtocol, String incomingServerAddress,
            int incomingServerPort, String incomingServerLogin, String incomingServerPassword,
            String outgoingProtocol, String outgoingServerAddress, int outgoingServerPort,
            String outgoingServerLogin, String outgoingServerPassword) {
        this.emailAddress = emailAddress;
        this.incomingProtocol = incomingProtocol;
        this.incomingServerAddress = incomingServerAddress;
        this.incomingServerPort = incomingServerPort;
        this.incomingServerLogin = incomingServerLogin;
        this.incomingServerPassword = incomingServerPassword;
        this.outgoingProtocol = outgoingProtocol;
        this.outgoingServerAddress = outgoingServerAddress;
        this.outgoingServerPort = outgoingServerPort;
        this.outgoingServerLogin = outgoingServerLogin;
        this.outgoingServerPassword = outgoingServerPassword;
    }
}
