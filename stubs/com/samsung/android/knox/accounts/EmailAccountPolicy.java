// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.accounts.EmailAccountPolicy: keeps the
// e-mail accounts added through it, each under a new id; -1 stands for "no such account".
package com.samsung.android.knox.accounts;

import java.util.LinkedHashMap;
import java.util.Map;

public class EmailAccountPolicy {

    private final Map<Long, EmailAccount> accounts = new LinkedHashMap<Long, EmailAccount>();
    private long nextId = 1;

    /**
     * No account is created on the device here, unlike Knox; only the settings are kept under the
     * new id.
     */
    public synchronized long addNewAccount(EmailAccount account) {
        long id = nextId++;
        accounts.put(id, account);
        return id;
    }

    public synchronized long getAccountId(String emailAddress, String incomingServerAddress, String incomingProtocol) {
        for (Map.Entry<Long, EmailAccount> entry : accounts.entrySet()) {
            EmailAccount account = entry.getValue();
            if (emailAddress.equals(account.emailAddress)
                    && incomingServerAddress.equals(account.incomingServerAddress)
                    && incomingProtocol.equals(account.incomingProtocol))
                return entry.getKey();
        }
        return -1;
    }

    public synchronized boolean deleteAccount(long accountId) {
        return accounts.remove(accountId) != null;
    }
}
