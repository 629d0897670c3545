// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.accounts.DeviceAccountPolicy: the account
// types are those the platform's AccountManager has authenticators for; keeps the per-type blacklists of
// account names that may not be added.
package com.samsung.android.knox.accounts;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceAccountPolicy {

    private final Context context;
    private final Map<String, Set<String>> additionBlackLists = new HashMap<String, Set<String>>();

    public DeviceAccountPolicy(Context context) {
        this.context = context;
    }

    public List<String> getSupportedAccountTypes() {
        List<String> types = new ArrayList<String>();
        for (AuthenticatorDescription description : AccountManager.get(context).getAuthenticatorTypes())
            types.add(description.type);
        return types;
    }

    /**
     * The names are only stored here, so accounts of this type can still be added, unlike Knox,
     * which blocks adding them.
     */
    public synchronized boolean addAccountsToAdditionBlackList(String type, List<String> accounts) {
        Set<String> blackList = additionBlackLists.get(type);
        if (blackList == null) {
            blackList = new LinkedHashSet<String>();
            additionBlackLists.put(type, blackList);
        }
        blackList.addAll(accounts);
        return true;
    }

    public synchronized boolean clearAccountsFromAdditionBlackList(String type) {
        additionBlackLists.remove(type);
        return true;
    }
}
