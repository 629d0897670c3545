package com.belledor.amdm.samsungnew.services;

import android.content.Context;

import com.belledor.amdm.samsungnew.receivers.SInstallApplicationReceiver;
import com.belledor.amdm.samsungnew.ui.activity.SafeMainActivity;
import com.belledor.common.android.service.DownloadFileService;

/**
 * Downloads the apk files of InstallApplication; a finished download is installed through
 * SInstallApplicationReceiver.
 */
public class SafeDownloadFileService extends DownloadFileService {

    @Override
    public Class<?> getIntentMainClass() {
        return SafeMainActivity.class;
    }

    @Override
    public void installWithSafe(Context context, String title, String urlIcon, String destFile) {
        SInstallApplicationReceiver.getInstance(context.getApplicationContext())
                .showNotificationInstallWithSafe(context, title, urlIcon, destFile);
    }

    @Override
    public void installWithGeneric(Context context, String title, String urlIcon, String destFile) {
        SInstallApplicationReceiver.getInstance(context.getApplicationContext())
                .showNotificationInstallWithGeneric(context, title, urlIcon, destFile);
    }

    @Override
    public void installError(Context context, String title, String urlIcon) {
        SInstallApplicationReceiver.getInstance(context.getApplicationContext())
                .showNotificationInstallError(context, title, urlIcon);
    }
}
