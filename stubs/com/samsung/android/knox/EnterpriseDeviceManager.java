// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.EnterpriseDeviceManager (knoxsdk.jar,
// not served by any registry): a plain device that keeps each policy set through it and returns it on
// read. One manager per application (per process); a new Application starts a fresh device.
package com.samsung.android.knox;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.samsung.android.knox.accounts.DeviceAccountPolicy;
import com.samsung.android.knox.accounts.EmailAccountPolicy;
import com.samsung.android.knox.accounts.ExchangeAccountPolicy;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.browser.BrowserPolicy;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.location.LocationPolicy;
import com.samsung.android.knox.nfc.NfcPolicy;
import com.samsung.android.knox.remotecontrol.RemoteInjection;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.knox.restriction.RoamingPolicy;

public class EnterpriseDeviceManager {

    /** Knox API level of the device this stands in for (a current Knox 3.x device). */
    public static final int KNOX_API_LEVEL = 30;

    private static EnterpriseDeviceManager instance;

    private final Context context;
    private boolean adminRemovable = true;

    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final PhoneRestrictionPolicy phoneRestrictionPolicy = new PhoneRestrictionPolicy();
    private final RoamingPolicy roamingPolicy = new RoamingPolicy();
    private final BrowserPolicy browserPolicy = new BrowserPolicy();
    private final NfcPolicy nfcPolicy = new NfcPolicy();
    private final KioskMode kioskMode = new KioskMode();
    private final RemoteInjection remoteInjection = new RemoteInjection();
    private final ExchangeAccountPolicy exchangeAccountPolicy = new ExchangeAccountPolicy();
    private final EmailAccountPolicy emailAccountPolicy = new EmailAccountPolicy();
    private final ApplicationPolicy applicationPolicy;
    private final DeviceSecurityPolicy deviceSecurityPolicy;
    private final DeviceAccountPolicy deviceAccountPolicy;
    private final LocationPolicy locationPolicy;

    private EnterpriseDeviceManager(Context context) {
        this.context = context;
        applicationPolicy = new ApplicationPolicy(context);
        deviceSecurityPolicy = new DeviceSecurityPolicy(context);
        deviceAccountPolicy = new DeviceAccountPolicy(context);
        locationPolicy = new LocationPolicy(context);
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new EnterpriseDeviceManager(appContext);
        }
        return instance;
    }

    /**
     * Always returns 30 here, unlike Knox, where it reports the Knox API level of the device the
     * code runs on.
     */
    public static int getAPILevel() {
        return KNOX_API_LEVEL;
    }

    /** Knox reads the admin state the platform keeps. */
    public boolean isAdminActive(ComponentName admin) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(admin);
    }

    /**
     * Only the flag is kept here, so the platform still lets the admin be deactivated, unlike
     * Knox, where false blocks the admin's removal.
     */
    public synchronized void setAdminRemovable(boolean removable) {
        adminRemovable = removable;
    }

    public synchronized boolean getAdminRemovable() {
        return adminRemovable;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public DeviceSecurityPolicy getDeviceSecurityPolicy() {
        return deviceSecurityPolicy;
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return phoneRestrictionPolicy;
    }

    public RoamingPolicy getRoamingPolicy() {
        return roamingPolicy;
    }

    public BrowserPolicy getBrowserPolicy() {
        return browserPolicy;
    }

    public DeviceAccountPolicy getDeviceAccountPolicy() {
        return deviceAccountPolicy;
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return exchangeAccountPolicy;
    }

    public EmailAccountPolicy getEmailAccountPolicy() {
        return emailAccountPolicy;
    }

    public KioskMode getKioskMode() {
        return kioskMode;
    }

    public LocationPolicy getLocationPolicy() {
        return locationPolicy;
    }

    public NfcPolicy getNfcPolicy() {
        return nfcPolicy;
    }

    public RemoteInjection getRemoteInjection() {
        return remoteInjection;
    }
}
