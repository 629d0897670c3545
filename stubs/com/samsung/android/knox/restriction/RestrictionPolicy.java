// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.restriction.RestrictionPolicy: keeps each
// restriction set through it (everything allowed on a fresh device) and returns it on read. The boolean
// arguments of the readers (Knox's "show message" flag) do not change what is read.
package com.samsung.android.knox.restriction;

import java.util.HashMap;
import java.util.Map;

public class RestrictionPolicy {

    private final Map<String, Boolean> allowed = new HashMap<String, Boolean>();

    /**
     * Every setter ends here and only records the value, so nothing on the device is switched or
     * blocked, unlike Knox, where each restriction takes effect; for example,
     * setCameraState(false) turns the camera off there but only stores false for "camera" here.
     */
    private synchronized boolean set(String name, boolean allow) {
        allowed.put(name, allow);
        return true;
    }

    private synchronized boolean get(String name) {
        Boolean allow = allowed.get(name);
        return allow == null || allow;
    }

    public boolean setUsbDebuggingEnabled(boolean enable) { return set("usbDebugging", enable); }
    public boolean isUsbDebuggingEnabled() { return get("usbDebugging"); }

    public boolean setUsbMediaPlayerAvailability(boolean enable) { return set("usbMediaPlayer", enable); }
    public boolean isUsbMediaPlayerAvailable(boolean showMsg) { return get("usbMediaPlayer"); }

    public boolean allowUsbHostStorage(boolean allow) { return set("usbHostStorage", allow); }
    public boolean isUsbHostStorageAllowed() { return get("usbHostStorage"); }

    public boolean setUsbTethering(boolean enable) { return set("usbTethering", enable); }
    public boolean isUsbTetheringEnabled() { return get("usbTethering"); }

    public boolean setCameraState(boolean enable) { return set("camera", enable); }
    public boolean isCameraEnabled(boolean showMsg) { return get("camera"); }

    public boolean setBackup(boolean enable) { return set("backup", enable); }
    public boolean isBackupAllowed(boolean showMsg) { return get("backup"); }

    public boolean allowVideoRecord(boolean allow) { return set("videoRecord", allow); }
    public boolean isVideoRecordAllowed() { return get("videoRecord"); }

    public boolean setMicrophoneState(boolean enable) { return set("microphone", enable); }
    public boolean isMicrophoneEnabled(boolean showMsg) { return get("microphone"); }

    public boolean allowAudioRecord(boolean allow) { return set("audioRecord", allow); }
    public boolean isAudioRecordAllowed() { return get("audioRecord"); }

    public boolean allowFirmwareRecovery(boolean allow) { return set("firmwareRecovery", allow); }
    public boolean isFirmwareRecoveryAllowed(boolean showMsg) { return get("firmwareRecovery"); }

    public boolean allowOTAUpgrade(boolean allow) { return set("otaUpgrade", allow); }
    public boolean isOTAUpgradeAllowed() { return get("otaUpgrade"); }

    public boolean setScreenCapture(boolean enable) { return set("screenCapture", enable); }
    public boolean isScreenCaptureEnabled(boolean showMsg) { return get("screenCapture"); }

    public boolean allowSmartClipMode(boolean allow) { return set("smartClipMode", allow); }
    public boolean isSmartClipModeAllowed() { return get("smartClipMode"); }

    public boolean allowSVoice(boolean allow) { return set("sVoice", allow); }
    public boolean isSVoiceAllowed() { return get("sVoice"); }

    public boolean allowSettingsChanges(boolean allow) { return set("settingsChanges", allow); }
    public boolean isSettingsChangesAllowed(boolean showMsg) { return get("settingsChanges"); }

    public boolean allowFactoryReset(boolean allow) { return set("factoryReset", allow); }
    public boolean isFactoryResetAllowed() { return get("factoryReset"); }

    public boolean setAllowNonMarketApps(boolean allow) { return set("nonMarketApps", allow); }
    public boolean isNonMarketAppAllowed() { return get("nonMarketApps"); }

    public boolean setClipboardEnabled(boolean enable) { return set("clipboard", enable); }
    public boolean isClipboardAllowed(boolean showMsg) { return get("clipboard"); }

    public boolean allowClipboardShare(boolean allow) { return set("clipboardShare", allow); }
    public boolean isClipboardShareAllowed() { return get("clipboardShare"); }

    public boolean allowSafeMode(boolean allow) { return set("safeMode", allow); }
    public boolean isSafeModeAllowed() { return get("safeMode"); }

    public boolean allowDeveloperMode(boolean allow) { return set("developerMode", allow); }
    public boolean isDeveloperModeAllowed() { return get("developerMode"); }

    public boolean allowShareList(boolean allow) { return set("shareList", allow); }
    public boolean isShareListAllowed() { return get("shareList"); }

    public boolean allowGoogleAccountsAutoSync(boolean allow) { return set("googleAccountsAutoSync", allow); }
    public boolean isGoogleAccountsAutoSyncAllowed() { return get("googleAccountsAutoSync"); }

    public boolean allowGoogleCrashReport(boolean allow) { return set("googleCrashReport", allow); }
    public boolean isGoogleCrashReportAllowed() { return get("googleCrashReport"); }

    public boolean setSdCardState(boolean enable) { return set("sdCard", enable); }
    public boolean isSdCardEnabled() { return get("sdCard"); }

    public boolean allowSDCardWrite(boolean allow) { return set("sdCardWrite", allow); }
    public boolean isSDCardWriteAllowed() { return get("sdCardWrite"); }

    public boolean allowSDCardMove(boolean allow) { return set("sdCardMove", allow); }
    public boolean isSDCardMoveAllowed(boolean showMsg) { return get("sdCardMove"); }

    public boolean allowStopSystemApp(boolean allow) { return set("stopSystemApp", allow); }
    public boolean isStopSystemAppAllowed() { return get("stopSystemApp"); }

    public boolean allowAirplaneMode(boolean allow) { return set("airplaneMode", allow); }
    public boolean isAirplaneModeAllowed() { return get("airplaneMode"); }

    public boolean allowVpn(boolean allow) { return set("vpn", allow); }
    public boolean isVpnAllowed() { return get("vpn"); }

    /** One state per lock-screen view (the code passes 1 and 2). */
    public boolean allowLockScreenView(int view, boolean allow) { return set("lockScreenView" + view, allow); }
    public boolean isLockScreenViewAllowed(int view) { return get("lockScreenView" + view); }

    public boolean allowStatusBarExpansion(boolean allow) { return set("statusBarExpansion", allow); }
    public boolean isStatusBarExpansionAllowed() { return get("statusBarExpansion"); }

    public boolean allowBluetooth(boolean allow) { return set("bluetooth", allow); }
    public boolean isBluetoothEnabled(boolean showMsg) { return get("bluetooth"); }

    public boolean allowWiFi(boolean allow) { return set("wifi", allow); }
    public boolean isWiFiEnabled(boolean showMsg) { return get("wifi"); }

    public boolean setCellularData(boolean enable) { return set("cellularData", enable); }
    public boolean isCellularDataAllowed() { return get("cellularData"); }
}
