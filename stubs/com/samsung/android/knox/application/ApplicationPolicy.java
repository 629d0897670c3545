// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.application.ApplicationPolicy: keeps the
// application lists, modes and states set through it. Installed applications are those the
// PackageManager holds, plus those installed and less those uninstalled through this policy.
package com.samsung.android.knox.application;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ApplicationPolicy {

    private final Context context;

    private final Set<String> whiteList = new LinkedHashSet<String>();
    private final Set<String> blackList = new LinkedHashSet<String>();
    private final Set<String> clearCacheWhiteList = new LinkedHashSet<String>();
    private final Set<String> clearCacheBlackList = new LinkedHashSet<String>();
    private final Set<String> notificationWhiteList = new LinkedHashSet<String>();
    private final Set<String> notificationBlackList = new LinkedHashSet<String>();
    private final Set<String> disabledApplications = new LinkedHashSet<String>();
    private final Set<String> uninstallationDisabled = new LinkedHashSet<String>();
    private int notificationMode;
    private int installationMode = 1;
    private int uninstallationMode = 1;
    private boolean youTubeEnabled = true;
    private boolean androidBrowserEnabled = true;
    private boolean voiceDialerEnabled = true;

    /** What this policy did to the device's packages, for a reader to check. */
    public final List<String> installedApkFiles = new ArrayList<String>();
    public final Set<String> installedPackages = new LinkedHashSet<String>();
    public final Set<String> uninstalledPackages = new LinkedHashSet<String>();

    public ApplicationPolicy(Context context) {
        this.context = context;
    }

    public synchronized boolean addAppPackageNameToWhiteList(String packageName) {
        whiteList.add(packageName);
        return true;
    }

    public synchronized void removeAppPackageNameFromWhiteList(String packageName) {
        whiteList.remove(packageName);
    }

    public synchronized List<AppControlInfo> getAppPackageNamesAllWhiteLists() {
        return controlInfoList(whiteList);
    }

    /**
     * The name is only stored here, so installing the package is not blocked, unlike Knox.
     */
    public synchronized boolean addAppPackageNameToBlackList(String packageName) {
        blackList.add(packageName);
        return true;
    }

    public synchronized void removeAppPackageNameFromBlackList(String packageName) {
        blackList.remove(packageName);
    }

    public synchronized List<AppControlInfo> getAppPackageNamesAllBlackLists() {
        return controlInfoList(blackList);
    }

    /** Lists are kept for this app as the only admin; each read hands out a copy. */
    private List<AppControlInfo> controlInfoList(Set<String> packages) {
        List<AppControlInfo> list = new ArrayList<AppControlInfo>();
        if (!packages.isEmpty()) {
            AppControlInfo info = new AppControlInfo();
            info.adminPackageName = context.getPackageName();
            info.entries = new ArrayList<String>(packages);
            list.add(info);
        }
        return list;
    }

    public synchronized void removePackagesFromClearCacheWhiteList(List<String> packageList) {
        clearCacheWhiteList.removeAll(packageList);
    }

    public synchronized void removePackagesFromClearCacheBlackList(List<String> packageList) {
        clearCacheBlackList.removeAll(packageList);
    }

    public synchronized boolean addPackagesToNotificationWhiteList(List<String> packageList, boolean defaultAction) {
        notificationWhiteList.addAll(packageList);
        return true;
    }

    public synchronized void removePackagesFromNotificationBlackList(List<String> packageList) {
        notificationBlackList.removeAll(packageList);
    }

    public synchronized void clearPackagesFromNotificationList() {
        notificationWhiteList.clear();
        notificationBlackList.clear();
    }

    public synchronized void setApplicationNotificationMode(int mode) {
        notificationMode = mode;
    }

    public synchronized boolean setApplicationInstallationMode(int mode) {
        installationMode = mode;
        return true;
    }

    public synchronized int getApplicationInstallationMode() {
        return installationMode;
    }

    public synchronized boolean setApplicationUninstallationMode(int mode) {
        uninstallationMode = mode;
        return true;
    }

    public synchronized int getApplicationUninstallationMode() {
        return uninstallationMode;
    }

    public synchronized void setApplicationUninstallationDisabled(String packageName) {
        uninstallationDisabled.add(packageName);
    }

    public synchronized void setApplicationUninstallationEnabled(String packageName) {
        uninstallationDisabled.remove(packageName);
    }

    /**
     * The package stays usable here, unlike Knox, which disables it; only getApplicationStateList
     * shows the change.
     */
    public synchronized boolean setDisableApplication(String packageName) {
        disabledApplications.add(packageName);
        return true;
    }

    public synchronized boolean setEnableApplication(String packageName) {
        disabledApplications.remove(packageName);
        return true;
    }

    /** Installed packages whose state is the one asked for (false: disabled, true: enabled). */
    public synchronized String[] getApplicationStateList(boolean state) {
        List<String> result = new ArrayList<String>();
        for (String packageName : installedPackageNames()) {
            if (disabledApplications.contains(packageName) != state)
                result.add(packageName);
        }
        return result.toArray(new String[result.size()]);
    }

    public synchronized String[] getInstalledApplicationsIDList() {
        Set<String> installed = installedPackageNames();
        return installed.toArray(new String[installed.size()]);
    }

    private Set<String> installedPackageNames() {
        Set<String> installed = new LinkedHashSet<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
            installed.add(info.packageName);
        installed.addAll(installedPackages);
        installed.removeAll(uninstalledPackages);
        return installed;
    }

    /** Installs an apk file; fails when the file is not on the device. */
    public synchronized boolean installApplication(String apkFilePath, boolean installOnSdCard) {
        if (apkFilePath == null || !new File(apkFilePath).isFile())
            return false;
        installedApkFiles.add(apkFilePath);
        return true;
    }

    /** Installs an application by its package name. */
    public synchronized boolean installApplication(String packageName) {
        uninstalledPackages.remove(packageName);
        installedPackages.add(packageName);
        return true;
    }

    /** Fails for a package that is not installed. */
    public synchronized boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        if (!installedPackageNames().contains(packageName))
            return false;
        installedPackages.remove(packageName);
        uninstalledPackages.add(packageName);
        disabledApplications.remove(packageName);
        return true;
    }

    public synchronized void enableYouTube() {
        youTubeEnabled = true;
    }

    public synchronized void disableYouTube() {
        youTubeEnabled = false;
    }

    public synchronized void enableAndroidBrowser() {
        androidBrowserEnabled = true;
    }

    public synchronized void disableAndroidBrowser() {
        androidBrowserEnabled = false;
    }

    public synchronized void enableVoiceDialer() {
        voiceDialerEnabled = true;
    }

    public synchronized void disableVoiceDialer() {
        voiceDialerEnabled = false;
    }
}
