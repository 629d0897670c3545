// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.nfc.NfcPolicy: keeps the NFC state and
// whether the user may change it.
package com.samsung.android.knox.nfc;

public class NfcPolicy {

    private boolean nfcOn;
    private boolean nfcStateChangeAllowed = true;

    /**
     * Only the state is kept; NFC is not switched, unlike Knox.
     */
    public synchronized boolean startNFC(boolean start) {
        nfcOn = start;
        return true;
    }

    public synchronized boolean allowNFCStateChange(boolean allow) {
        nfcStateChangeAllowed = allow;
        return true;
    }

    public synchronized boolean isNFCStateChangeAllowed() {
        return nfcStateChangeAllowed;
    }
}
