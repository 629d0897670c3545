// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.kiosk.KioskMode: reports whether the Knox
// kiosk is on, as enableKioskMode/disableKioskMode (SafeKioskManager) left it.
package com.samsung.android.knox.kiosk;

public class KioskMode {

    public volatile boolean kioskModeEnabled;

    public boolean isKioskModeEnabled() {
        return kioskModeEnabled;
    }

    /** Knox makes kioskPackage the only home app; the stand-in keeps the state. */
    public void enableKioskMode(String kioskPackage) {
        kioskModeEnabled = true;
    }

    public void disableKioskMode() {
        kioskModeEnabled = false;
    }
}
