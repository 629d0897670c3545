/*
 * Answers whether the device's enterprise device-management SDK is at least version 5.0, 5.2 or
 * 5.6. getInstance builds one shared object whose constructor stores the context, the enterprise
 * device manager and the admin receiver's component in static fields, and the version checks read
 * that static context. Each check treats an API level of 24 or more as meeting every threshold.
 * Below that level, it converts the legacy SDK version enum into a three-digit number and compares
 * it with the threshold.
 */
package com.belledor.amdm.samsungnew.util;

import android.content.ComponentName;
import android.content.Context;

import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.samsung.android.knox.EnterpriseDeviceManager;

public class SafeUtil {

    private static SafeUtil instance = null;
    private static EnterpriseDeviceManager edm;
    private static Context context;
    private static ComponentName componentName;

    /**
     * Creates the shared object on the first call; later calls return that same object and ignore
     * the context they pass.
     */
    public static SafeUtil getInstance(Context context)
    {
        if (instance == null)
            instance = new SafeUtil(context);
        return instance;
    }

    /**
     * Because the constructor is public, each new instance overwrites the static fields shared by
     * every instance, including the one getInstance returns.
     */
    public SafeUtil(Context context) {
        SafeUtil.context = context;
        edm = EnterpriseDeviceManager.getInstance(SafeUtil.context);
        componentName = new ComponentName(SafeUtil.context, SafeDeviceAdminReceiver.class);
    }

    public boolean isMDM5_0_OrAbove() {
        boolean mIsMDM50OrAbove = true;
        // At level 24 or above the flag keeps its default of true, and the legacy service is not
        // consulted.
        if (EnterpriseDeviceManager.getAPILevel() < 24) {
            // Older devices: check the legacy enterprise SDK version
            android.app.enterprise.EnterpriseDeviceManager edm = (android.app.enterprise.EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
            // Example: a device reporting 5.4.1 maps to 541, which passes the 500 threshold here.
            mIsMDM50OrAbove = getRepresentativeNumericalSdkVersion(edm.getEnterpriseSdkVer()) >= 500;
        }
        return mIsMDM50OrAbove;
    }

    public boolean isMDM5_2_OrAbove() {
        boolean mIsMDM52OrAbove = true;
        if (EnterpriseDeviceManager.getAPILevel() < 24) {
            // Older devices: check the legacy enterprise SDK version
            android.app.enterprise.EnterpriseDeviceManager edm = (android.app.enterprise.EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
            // Example: 5.1 maps to 510 and fails this check, while 5.2 maps to 520 and passes.
            mIsMDM52OrAbove = getRepresentativeNumericalSdkVersion(edm.getEnterpriseSdkVer()) >= 520;
        }
        return mIsMDM52OrAbove;
    }

    public boolean isMDM5_6_OrAbove() {
        boolean mIsMDM56OrAbove = true;
        if (EnterpriseDeviceManager.getAPILevel() < 24) {
            // Older devices: check the legacy enterprise SDK version
            android.app.enterprise.EnterpriseDeviceManager edm = (android.app.enterprise.EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
            // Example: 5.5.1 maps to 551, which is below 560, so this returns false.
            mIsMDM56OrAbove = getRepresentativeNumericalSdkVersion(edm.getEnterpriseSdkVer()) >= 560;
        }
        return mIsMDM56OrAbove;
    }

    /**
     * Encodes a version as major*100 + minor*10 + patch, so numeric order matches version order:
     * 4.0.1 becomes 401 and 5.7.1 becomes 571. Any enum value not listed here returns 0 and so
     * fails every threshold check.
     */
    private int getRepresentativeNumericalSdkVersion(android.app.enterprise.EnterpriseDeviceManager.EnterpriseSdkVersion sdkVer) {
        int sdkVerNum = 0;

        switch (sdkVer) {
            case ENTERPRISE_SDK_VERSION_4:
                sdkVerNum = 400;
                break;

            case ENTERPRISE_SDK_VERSION_4_0_1:
                sdkVerNum = 401;
                break;

            case ENTERPRISE_SDK_VERSION_4_1:
                sdkVerNum = 410;
                break;

            case ENTERPRISE_SDK_VERSION_5:
                sdkVerNum = 500;
                break;

            case ENTERPRISE_SDK_VERSION_5_1:
                sdkVerNum = 510;
                break;

            case ENTERPRISE_SDK_VERSION_5_2:
                sdkVerNum = 520;
                break;

            case ENTERPRISE_SDK_VERSION_5_3:
                sdkVerNum = 530;
                break;

            case ENTERPRISE_SDK_VERSION_5_4:
                sdkVerNum = 540;
                break;

            case ENTERPRISE_SDK_VERSION_5_4_1:
                sdkVerNum = 541;
                break;

            case ENTERPRISE_SDK_VERSION_5_5:
                sdkVerNum = 550;
                break;

            case ENTERPRISE_SDK_VERSION_5_5_1:
                sdkVerNum = 551;
                break;

            case ENTERPRISE_SDK_VERSION_5_6:
                sdkVerNum = 560;
                break;

            case ENTERPRISE_SDK_VERSION_5_7:
                sdkVerNum = 570;
                break;

            case ENTERPRISE_SDK_VERSION_5_7_1:
                sdkVerNum = 571;
                break;

            case ENTERPRISE_SDK_VERSION_5_8:
                sdkVerNum = 580;
                break;

            case ENTERPRISE_SDK_VERSION_5_9:
                sdkVerNum = 590;
                break;

            default:
                // N/A
                break;
        }

        return sdkVerNum;
    }
}
