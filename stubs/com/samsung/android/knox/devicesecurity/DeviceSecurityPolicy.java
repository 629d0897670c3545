// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy:
// keeps the encryption settings and the wipe request, and hands the device actions (wipe, required
// encryption) to the platform's DevicePolicyManager.
package com.samsung.android.knox.devicesecurity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class DeviceSecurityPolicy {

    /** Bit of the wipe flags that also wipes the external storage (the code passes 1 and 3). */
    private static final int EXTERNAL_STORAGE_FLAG = 2;

    private final Context context;

    /** What was asked of the device, for a reader to check; wipeFlags is -1 until a wipe. */
    public int wipeFlags = -1;
    public boolean requireDeviceEncryption;
    public boolean internalStorageEncryption;
    public boolean externalStorageEncryption;

    public DeviceSecurityPolicy(Context context) {
        this.context = context;
    }

    private DevicePolicyManager devicePolicyManager() {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public void wipeDevice(int flags) {
        synchronized (this) {
            wipeFlags = flags;
        }
        devicePolicyManager().wipeData((flags & EXTERNAL_STORAGE_FLAG) != 0 ? DevicePolicyManager.WIPE_EXTERNAL_STORAGE : 0);
    }

    /** The platform refuses (SecurityException) when admin is not an active administrator. */
    public boolean setRequireDeviceEncryption(ComponentName admin, boolean require) {
        devicePolicyManager().setStorageEncryption(admin, require);
        synchronized (this) {
            requireDeviceEncryption = require;
        }
        return true;
    }

    /**
     * This setter and the next only keep a flag; no storage is encrypted, unlike Knox.
     */
    public synchronized boolean setInternalStorageEncryption(boolean encrypt) {
        internalStorageEncryption = encrypt;
        return true;
    }

    public synchronized boolean setExternalStorageEncryption(boolean encrypt) {
        externalStorageEncryption = encrypt;
        return true;
    }
}
