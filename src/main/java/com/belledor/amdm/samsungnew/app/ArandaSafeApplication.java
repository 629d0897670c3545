/*
 * Application class that builds the shared core object and crash reporting at start, keeps a
 * static reference to itself, and wraps Knox enterprise calls for admin state. isAdminEnabled
 * gates both removability methods. Every Knox call runs only when the manufacturer reported by the
 * hardware receiver is Samsung, and exceptions are printed and swallowed.
 */
package com.belledor.amdm.samsungnew.app;

import android.content.ComponentName;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.amdm.samsungnew.receivers.SHardwareReceiver;
import com.belledor.common.android.Core;
import com.crashlytics.android.Crashlytics;
import com.samsung.android.knox.EnterpriseDeviceManager;

import io.fabric.sdk.android.Fabric;

public class ArandaSafeApplication extends MultiDexApplication {

    Core core;
    /**
     * Set in onCreate; getControlApplicationContext returns null before that has run.
     */
    private static ArandaSafeApplication application = null;
    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        core = new Core.Builder(getApplicationContext()).build();
        Fabric.with(getApplicationContext(), new Crashlytics());
    }

    public static ArandaSafeApplication getControlApplicationContext() {
        return application;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public boolean isSamsung(){
        // Compared case-insensitively, so "Samsung" and "SAMSUNG" both count.
        return SHardwareReceiver.getInstance(getApplicationContext()).getManufacturer().equalsIgnoreCase("samsung");
    }

    /**
     * Casts the application context, so it works from any component context of this app.
     */
    public static ArandaSafeApplication getInstance(Context context) {
        return ((ArandaSafeApplication)context.getApplicationContext());
    }

    /**
     * Returns false on a non-Samsung device or when the Knox call throws, so callers cannot tell
     * those cases from an inactive admin.
     */
    public boolean isAdminEnabled() {
        boolean status = false;
        try {
            if(isSamsung()) {
                EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(getApplicationContext());
                ComponentName cn = new ComponentName(getApplicationContext(), SafeDeviceAdminReceiver.class);
                status = enterpriseDeviceManager.isAdminActive(cn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * status goes straight to setAdminRemovable: true allows removing the admin and false blocks
     * it. Nothing happens unless the admin is active on a Samsung device.
     */
    public void disableAdminRemovable(boolean status){
        try {
            if(isSamsung() && isAdminEnabled()) {
                EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(getApplicationContext());
                enterpriseDeviceManager.setAdminRemovable(status);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Defaults to false, so a non-Samsung device, an inactive admin or a failing call all read as
     * not removable.
     */
    public boolean isAdminRemovable(){
        boolean status = false;
        try {
            if(isSamsung() && isAdminEnabled()) {
                EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(getApplicationContext());
                status = enterpriseDeviceManager.getAdminRemovable();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return status;
    }
}
