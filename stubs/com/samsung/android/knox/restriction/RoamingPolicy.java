// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.restriction.RoamingPolicy: keeps the
// roaming voice-call and data states set through it.
package com.samsung.android.knox.restriction;

public class RoamingPolicy {

    private boolean roamingVoiceCalls = true;
    private boolean roamingData = true;

    public synchronized void setRoamingVoiceCalls(boolean enable) {
        // Stored only; the Knox policy would enforce this on the device.
        roamingVoiceCalls = enable;
    }

    public synchronized boolean isRoamingVoiceCallsEnabled() {
        return roamingVoiceCalls;
    }

    public synchronized void setRoamingData(boolean enable) {
        roamingData = enable;
    }

    public synchronized boolean isRoamingDataEnabled() {
        return roamingData;
    }
}
