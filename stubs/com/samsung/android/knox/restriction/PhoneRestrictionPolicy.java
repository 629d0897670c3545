// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.restriction.PhoneRestrictionPolicy: keeps
// the call restriction patterns and the outgoing SMS state set through it.
package com.samsung.android.knox.restriction;

public class PhoneRestrictionPolicy {

    private String incomingCallRestriction;
    private String outgoingCallRestriction;
    private boolean outgoingSmsAllowed = true;

    /**
     * Patterns are only stored here; calls are not checked against them, unlike Knox.
     */
    public synchronized boolean setIncomingCallRestriction(String pattern) {
        incomingCallRestriction = pattern;
        return true;
    }

    public synchronized boolean setOutgoingCallRestriction(String pattern) {
        outgoingCallRestriction = pattern;
        return true;
    }

    public synchronized boolean removeIncomingCallRestriction() {
        incomingCallRestriction = null;
        return true;
    }

    public synchronized boolean removeOutgoingCallRestriction() {
        outgoingCallRestriction = null;
        return true;
    }

    public synchronized boolean allowOutgoingSms(boolean allow) {
        outgoingSmsAllowed = allow;
        return true;
    }

    public synchronized boolean isOutgoingSmsAllowed() {
        return outgoingSmsAllowed;
    }
}
