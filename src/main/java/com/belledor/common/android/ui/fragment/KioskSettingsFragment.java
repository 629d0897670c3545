/*
 * Builds the kiosk settings screen from an XML preference resource and turns each click into an
 * action. Most actions send a broadcast with action kioskReceiver, limited to this app's package
 * and naming the request in a type extra, while the Wi-Fi entry starts the system network picker.
 * The host picks the mode with setSettingType before onCreate runs, because onCreate reads it once
 * to drop the entries that don't belong. Advanced mode keeps exit, Google Play and Android
 * settings. Any other value, including the default 0, keeps battery and Wi-Fi, and the battery
 * entry is also hidden for one package or on API 21 and 22.
 */
package com.belledor.common.android.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;

import com.belledor.amdm.android.common.R;

public class KioskSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    private static final String EXIT_KIOSK_KEY = "exit_kiosk";
    private static final String OPEN_GOOGLEPLAY_KIOSK_KEY = "open_googleplay_kiosk";
    private static final String OPEN_SETTINGS_ANDROID_KIOSK_KEY = "open_settings_android_kiosk";
    private static final String SHOW_HIDE_BATTERY_KIOSk_KEY = "show_hide_battery_kiosk";
    private static final String OPEN_WIFI_SETTINGS = "open_wifi_setting";
    public static final int TYPE_BASIC_SETTINGS = 1;
    public static final int TYPE_ADVANCED_SETTINGS = 2;

    /**
     * Read only in onCreate, so changing it afterwards has no effect on the shown entries.
     */
    private int settingType;

    /**
     * Kept so that a later exit click can dismiss this dialog before building a new one.
     */
    private AlertDialog mConfirmationAlertdialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_settings_kiosk);
        // Listeners go on all five entries before any are removed, so every key must exist in the
        // XML; findPreference returns null for a missing key and the call would throw.
        findPreference(EXIT_KIOSK_KEY).setOnPreferenceClickListener(this);
        findPreference(OPEN_GOOGLEPLAY_KIOSK_KEY).setOnPreferenceClickListener(this);
        findPreference(OPEN_SETTINGS_ANDROID_KIOSK_KEY).setOnPreferenceClickListener(this);
        findPreference(SHOW_HIDE_BATTERY_KIOSk_KEY).setOnPreferenceClickListener(this);
        findPreference(OPEN_WIFI_SETTINGS).setOnPreferenceClickListener(this);
        String appPackage = getActivity().getPackageName();

        PreferenceScreen rootPreferences = (PreferenceScreen) findPreference("settings_kiosk_list");
        Preference preference;
        // Only the exact value 2 selects the advanced layout; every other value falls through to
        // the basic one.
        if (settingType == TYPE_ADVANCED_SETTINGS) {
            preference = findPreference(SHOW_HIDE_BATTERY_KIOSk_KEY);
            rootPreferences.removePreference(preference);

            preference = findPreference(OPEN_WIFI_SETTINGS);
            rootPreferences.removePreference(preference);
        } else {
            preference = findPreference(EXIT_KIOSK_KEY);
            rootPreferences.removePreference(preference);

            preference = findPreference(OPEN_GOOGLEPLAY_KIOSK_KEY);
            rootPreferences.removePreference(preference);

            preference = findPreference(OPEN_SETTINGS_ANDROID_KIOSK_KEY);
            rootPreferences.removePreference(preference);

            // In this branch the battery entry is dropped either for that one package or, for any
            // other package, only on API 21 and 22 (LOLLIPOP up to but not including M).
            if (appPackage.equals("com.belledor.amdm.samsungnew")) {
                preference = findPreference(SHOW_HIDE_BATTERY_KIOSk_KEY);
                rootPreferences.removePreference(preference);
            } else {
                if (!appPackage.equals("com.belledor.amdm.samsungnew")) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        preference = findPreference(SHOW_HIDE_BATTERY_KIOSk_KEY);
                        rootPreferences.removePreference(preference);
                    }
                }

            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the exit entry reports the click as handled by returning true; the other actions
        // run and then return false.
        switch (preference.getKey()) {
            case EXIT_KIOSK_KEY:
                openDialogConfirmationToExitKiosk();
                return true;
            case SHOW_HIDE_BATTERY_KIOSk_KEY:
                showHideBattery();
                break;
            case OPEN_GOOGLEPLAY_KIOSK_KEY:
                openGooglePlay();
                break;
            case OPEN_SETTINGS_ANDROID_KIOSK_KEY:
                openSettinsAndroid();
                break;
            case OPEN_WIFI_SETTINGS:
                openWifiSetting();
                break;
        }

        return false;
    }

    private void showHideBattery() {
        // setPackage keeps the broadcast inside this app; the type extra names the request for
        // whichever receiver here listens for kioskReceiver.
        Intent intent = new Intent("kioskReceiver");
        intent.putExtra("type", "showHideBatteryKiosk");
        intent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intent);
    }

    private void openDialogConfirmationToExitKiosk() {
        //close any dialog still showing before creating a new one
        if (mConfirmationAlertdialog != null && mConfirmationAlertdialog.isShowing()) {
            mConfirmationAlertdialog.dismiss();
            mConfirmationAlertdialog = null;
        }
        // Uses the framework AlertDialog with the device-default light theme, not the support
        // dialog used by the login screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setTitle(R.string.confirmation_exit_kiosk);
        builder.setMessage(R.string.confirmation_message_exit_kiosk);
        builder.setPositiveButton(R.string.dialog_button_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kiosk exit is requested only from the positive button, with the same
                        // package-limited broadcast shape as the other actions.
                        Intent intent = new Intent("kioskReceiver");
                        intent.putExtra("type", "exitKiosk");
                        intent.setPackage(getActivity().getPackageName());
                        getActivity().sendBroadcast(intent);

                    }
                });
        // A null listener lets cancel just close the dialog without sending anything.
        builder.setNegativeButton(R.string.but_cancel, null);
        mConfirmationAlertdialog = builder.create();
        mConfirmationAlertdialog.show();
    }

    private void openGooglePlay() {
        Intent intent = new Intent("kioskReceiver");
        // An openApp request carries the target in packageApp; the Android settings entry below
        // uses the same shape with a different package.
        intent.putExtra("type", "openApp");
        intent.putExtra("packageApp", "com.android.vending");
        intent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intent);
    }

    private void openSettinsAndroid() {
        Intent intent = new Intent("kioskReceiver");
        intent.putExtra("type", "openApp");
        intent.putExtra("packageApp", "com.android.settings");
        intent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intent);
    }

    public void setSettingType(int type) {
        this.settingType = type;
    }

    private void openWifiSetting() {
        // Unlike the other entries this starts an activity directly rather than broadcasting,
        // passing only_access_points as true; startActivity throws ActivityNotFoundException if no
        // activity handles this action.
        Intent i = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
        i.putExtra("only_access_points", true);
        startActivity(i);
    }
}
