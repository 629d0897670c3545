package com.belledor.common.android.receivers;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.activity.ShowDialogActivity;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityReceiver implements IReceiver {
    private static final String TAG = "SecurityReceiver";
    /**
     * Command arguments. Most setters read only info[0]. For restriction toggles, "false" means
     * the feature is not allowed, so the restriction is added. "true" clears it. Any other value
     * changes nothing and makes the setter return false.
     */
    private static String[] info;
    private static DevicePolicyManager manager;
    private static ComponentName componentName;
    /**
     * Password expiration timeout in milliseconds: 5 * 60 * 1000 = 300000, that is five minutes.
     */
    private static final long timeExpirationPassword = 300000; //5Min
    private static Context context;

    /* token para los set password */
    private static final String PREFS_NAME = "password-token";
    private static final String TOKEN_NAME = "token";

    /**
     * Allows to get the appropriate Device Manager Service from the context and then makes all functions accessible
     */
    public SecurityReceiver(Context context, Class<?> activity, String[] args) {
        // context, manager, componentName and info are static. Each construction overwrites them
        // for every instance and for the static getters, so the most recent constructor call
        // decides which admin and arguments all calls use.
        this.context = context;
        manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // This component is passed as the admin to every DevicePolicyManager call. If it does not
        // name an active admin, the policy calls throw SecurityException.
        componentName = new ComponentName(context, activity);
        this.info = args;

    }

    public static void setInfo(String[] infoAux) {
        info = infoAux;
    }

    public String[] getInfo() {
        return info;
    }

    //method that receives the required command, and calls appropriate method to execute it.
    @Override
    public JSONObject processCommand(int command) {
        try {
            switch (command) {
                case 0:
                case 9:
                    return  new JSONObject().put("value", changePassword(info[0]));
                case 5:
                    lockDevice();
                    break;
                case 6:
                    return new JSONObject().put("value", disableCamera());
                case 7:
                    // The wipe runs only when the app is neither device owner nor profile owner.
                    // For owners, command 7 does nothing and returns null.
                    if (!Util.isDeviceOwner(context) && !Util.isProfileOwner(context)) {
                        wipeDevice(false);
                    }
                    break;
                case 17:
                    return new JSONObject().put("value", changePassword(info[0]));
                default:
                    break;
            }
        } catch (JSONException e) {
        }catch(NullPointerException nullPointerException){
            nullPointerException.printStackTrace();
            Logger.log(context, "Error", TAG, "processCommand", "A null reference was found when processing the command");
            return new JSONObject();
        }
        return null;
    }

    /**
     * Sets the required quality to the password.
     *
     * @param quality specifies the type of password that will be required
     * @return flag that indicates the success of the action
     */
    public boolean setPasswordQuality(int quality) {
        // Only PASSWORD_QUALITY_COMPLEX is gated by API 11. On older versions the policy is left
        // untouched and false is returned. Every other quality is applied and returns true.
        boolean flag = true;
        if (quality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                manager.setPasswordQuality(componentName, quality);
            } else {
                flag = false;
            }
        } else {
            manager.setPasswordQuality(componentName, quality);
        }
        return flag;
    }

    /**
     * Sets the required quality to the password AFW.
     *
     * @param quality specifies the type of password that will be required
     * @return flag that indicates the success of the action
     */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean setPasswordQuality_AFW(int quality) {
        boolean flag = true;
        if (quality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                manager
                        .getParentProfileInstance(componentName)
                        .setPasswordQuality(componentName, quality);
            } else {
                flag = false;
            }
        } else {
            manager
                    .getParentProfileInstance(componentName)
                    .setPasswordQuality(componentName, quality);
        }
        return flag;
    }

    /**
     * Sets to the password the minimum length specified.
     *
     * @param minimumLength specifies the minumun length
     * @return flag that indicates the success of the action
     */
    public boolean setPasswordMinimumLength(int minimumLength) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            manager.setPasswordMinimumLength(componentName, minimumLength);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }


    /**
     * Sets to the password the minimum length specified - AFW.
     *
     * @param minimumLength specifies the minumun length
     * @return flag that indicates the success of the action
     */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean setPasswordMinimumLength_AFW(int minimumLength) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            manager
                    .getParentProfileInstance(componentName)
                    .setPasswordMinimumLength(componentName, minimumLength);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets to the password the minimum number of letters specified.
     *
     * @param minimumLetters specifies the minimum number of letters
     * @return flag that indicates the success of the action
     */
    public boolean setPasswordMinimumLetters(int minimumLetters) {
        boolean flag;
        // The minimum letter, case, non-letter, numeric and symbol counts take effect only while
        // the quality is PASSWORD_QUALITY_COMPLEX. Set the quality as well, or these values do not
        // constrain the password.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager.setPasswordMinimumLetters(componentName, minimumLetters);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets to the password the minimum number of letters specified - AFW.
     *
     * @param minimumLetters specifies the minimum number of letters
     * @return flag that indicates the success of the action
     */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean setPasswordMinimumLetters_AFW(int minimumLetters) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager
                    .getParentProfileInstance(componentName)
                    .setPasswordMinimumLetters(componentName, minimumLetters);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets to the password the minimum number of lowercase letters specified.
     *
     * @param minimumLowercase specifies the minimum number of lowercase letters
     * @return flag that indicates the success of the action
     */
    public boolean setPasswordMinimumLowercaseLetters(int minimumLowercase) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager.setPasswordMinimumLowerCase(componentName, minimumLowercase);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets to the password the minimum number of lowercase letters specified - AFW.
     *
     * @param minimumLowercase specifies the minimum number of lowercase letters
     * @return flag that indicates the success of the action
     */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean setPasswordMinimumLowercaseLetters_AFW(int minimumLowercase) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager
                    .getParentProfileInstance(componentName)
                    .setPasswordMinimumLowerCase(componentName, minimumLowercase);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets to the password the minimum number of uppercase letters specified.
     *
     * @param minimumUppercase specifies the minimum number of uppercase letters
     * @return flag that indicates the success of the action
     */
    public boolean setPasswordMinimumUppercaseLetters(int minimumUppercase) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager.setPasswordMinimumUpperCase(componentName, minimumUppercase);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets to the password the minimum number of uppercase letters specified - AFW.
     *
     * @param minimumUppercase specifies the minimum number of uppercase letters
     * @return flag that indicates the success of the action
     */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean setPasswordMinimumUppercaseLetters_AFW(int minimumUppercase) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager
                    .getParentProfileInstance(componentName)
                    .setPasswordMinimumUpperCase(componentName, minimumUppercase);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets to the password the minimum number of non letters specified.
     *
     * @param minimumNonLetter specifies the minimum number of non letters
     * @return flag that indicates the success of the action
     */
    public boolean setPasswordMinimumNonLetters(int minimumNonLetter) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager.setPasswordMinimumNonLetter(componentName, minimumNonLetter);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets to the password the minimum number of non letters specified - AFW.
     *
     * @param minimumNonLetter specifies the minimum number of non letters
     * @return flag that indicates the success of the action
     */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean setPasswordMinimumNonLetters_AFW(int minimumNonLetter) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager
                    .getParentProfileInstance(componentName)
                    .setPasswordMinimumNonLetter(componentName, minimumNonLetter);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets to the password the minimum number of numeric characters specified.
     *
     * @param minimumNumeric specifies the minimum number of numeric characters
     * @return flag that indicates the success of the action
     */
    public boolean setPasswordMinimumNumeric(int minimumNumeric) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager.setPasswordMinimumNumeric(componentName, minimumNumeric);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets to the password the minimum number of numeric characters specified - AFW.
     *
     * @param minimumNumeric specifies the minimum number of numeric characters
     * @return flag that indicates the success of the action
     */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean setPasswordMinimumNumeric_AFW(int minimumNumeric) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager
                    .getParentProfileInstance(componentName)
                    .setPasswordMinimumNumeric(componentName, minimumNumeric);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets to the password the minimum number of symbols specified.
     *
     * @param minimumSymbols specifies the minimum number of symbols
     * @return flag that indicates the success of the action
     */
    public boolean setPasswordMinimumSymbols(int minimumSymbols) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager.setPasswordMinimumSymbols(componentName, minimumSymbols);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets to the password the minimum number of symbols specified - AFW.
     *
     * @param minimumSymbols specifies the minimum number of symbols
     * @return flag that indicates the success of the action
     */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean setPasswordMinimumSymbols_AFW(int minimumSymbols) {
        boolean flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager
                    .getParentProfileInstance(componentName)
                    .setPasswordMinimumSymbols(componentName, minimumSymbols);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * If the current password doesn't match with the password restrictions, the set password dialog is shown
     */
    public void askForNewPassword() {
        // When the current password fails the policy, owners also get a notification and a
        // five-minute expiration timeout. The change-password dialog is shown in every failing
        // case.
        boolean passwordSufficient = manager.isActivePasswordSufficient();
        if (!passwordSufficient) {
            if (Util.isProfileOwner(context) || Util.isDeviceOwner(context)) {
                showNotification(context,
                        context.getResources().getString(R.string.title_notification_device_password_policy),
                        context.getResources().getString(R.string.msg_notification_password_policy));
                // The current password counts as expired after the timeout, which forces the user
                // to change it.
                manager.setPasswordExpirationTimeout(componentName, timeExpirationPassword);
            }
            Intent i = new Intent(context, ShowDialogActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the stored context need not be an
            // Activity. Starting an activity from a non-Activity context without it throws.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("title",
                    context.getResources().getString(R.string.title_password_change));
            i.putExtra("msg", context
                    .getResources().getString(R.string.msg_password_change));
            context.startActivity(i);
        }
    }

    /**
     * If the current password doesn't match with the password restrictions, the set password dialog is shown . AFW
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void askForNewPassword_AFW_Device() {
        // Checks the parent profile's password, that is the device lock, from within a managed
        // profile.
        boolean passwordSufficient = manager
                .getParentProfileInstance(componentName)
                .isActivePasswordSufficient();
        if (!passwordSufficient) {
            if (Util.isProfileOwner(context)) {
                showNotification(context,
                        context.getResources().getString(R.string.title_notification_device_password_policy),
                        context.getResources().getString(R.string.msg_notification_password_policy));
                manager.getParentProfileInstance(componentName)
                        .setPasswordExpirationTimeout(componentName, timeExpirationPassword);
            }
            Intent i = new Intent(context, ShowDialogActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("title", context.getResources().getString(R.string.title_password_change_AFW_Device));
            i.putExtra("msg", context.getResources().getString(R.string.msg_password_change));
            context.startActivity(i);
        }
    }

    /**
     * If the current password doesn't match with the password restrictions, the set password dialog is shown . AFW
     */
    public void askForNewPassword_AFW_Profile() {
        // Checks the work profile's own challenge, not the device lock.
        boolean passwordSufficient = manager.isActivePasswordSufficient();
        if (!passwordSufficient) {
            if (Util.isProfileOwner(context)) {
                showNotification(context,
                        context.getResources().getString(R.string.title_notification_profile_password_policy),
                        context.getResources().getString(R.string.msg_notification_password_policy));
                manager.setPasswordExpirationTimeout(componentName, timeExpirationPassword);
            }
            Log.i("Paso por aquí", "Restriccion profile");
            Intent i = new Intent(context, ShowDialogActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("title", context.getResources().getString(R.string.title_password_change_AFW_Profile));
            i.putExtra("msg", context.getResources().getString(R.string.msg_password_change_Profile));
            context.startActivity(i);
        }
    }

    /**
     * Removes all password restrictions
     */
    public void removePasswordRestrictions() {
        // Resets quality to unspecified and every minimum to 0, using the same API gates as the
        // individual setters. Only the policy of this admin is cleared.
        manager.setPasswordQuality(componentName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            manager.setPasswordMinimumLength(componentName, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manager.setPasswordMinimumLetters(componentName, 0);
            manager.setPasswordMinimumLowerCase(componentName, 0);
            manager.setPasswordMinimumUpperCase(componentName, 0);
            manager.setPasswordMinimumNonLetter(componentName, 0);
            manager.setPasswordMinimumNumeric(componentName, 0);
            manager.setPasswordMinimumSymbols(componentName, 0);
        }
    }

    /**
     * Sets the password to the value passed.
     *
     * @param newPassword the new password to be set.
     * @return flag that indicates the success of the action
     */
    public boolean changePassword(String newPassword) {
        boolean isChanged = false;
        try {
            // From Android O the token-based reset is used. The token has to be registered with
            // setResetPasswordToken and then activated before resetPasswordWithToken can succeed.
            // On a device that already has a password, activation needs the user to confirm their
            // credentials once. RESET_PASSWORD_REQUIRE_ENTRY stops other admins from changing the
            // password again until the user has entered it. On any path, the method returns false
            // unless the framework call reports success.
            if (Util.isOreoOrHigher()){
                byte[] token;
                if (!manager.isResetPasswordTokenActive(componentName)) {
                    // isResetPasswordTokenActive is false both when no token exists and when a
                    // token was set but never activated. In either case a fresh token replaces the
                    // registered one and the stored copy is overwritten, so the device and the
                    // preference always hold the same bytes.
                    token = generateRandomPasswordToken();
                    // A false result means the framework refused the token, so no reset is
                    // attempted and false is returned. The stored copy is then left as it was.
                    if (!manager.setResetPasswordToken(componentName, token))
                        return isChanged;//should not happen, consider ourselves not a profile owner
                    savePasswordResetTokenToPreference(token);
                } else {
                    // An active token is never regenerated. It is read back from device-protected
                    // storage, so it must have been saved by savePasswordResetTokenToPreference on
                    // an earlier call.
                    token = loadPasswordResetTokenFromPreference(context);
                }
                isChanged = manager.resetPasswordWithToken(componentName, newPassword, token, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
            } else {
                isChanged = manager.resetPassword(newPassword, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.w(TAG, "Failed to reset password", e);
        }
        return isChanged;
    }

    /**
     * It's able to disable device Camera.
     *
     * @return always true
     */
    public boolean disableCamera() {
        // Below API 14 nothing changes. info[0] "false" disables the camera and "true" enables it.
        // Any other value leaves it unchanged, and the method returns true in every case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (info[0].equals("false"))//si la establece no visible
            {
                manager.setCameraDisabled(componentName, true);
            } else if (info[0].equals("true"))//si la establece visible
            {
                manager.setCameraDisabled(componentName, false);
            }
        }
        return true;
    }

    /**
     * It's able to lock the device from a remote source
     */
    public void lockDevice() {
        // In a work profile on N or later, locking the parent locks the whole device rather than
        // only the profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Util.isProfileOwner(context)) {
            manager.getParentProfileInstance(componentName).lockNow();
        } else {
            manager.lockNow();
        }
    }

    /**
     * It's able to wipe all data from a device from a remote source
     *
     * @param flag indicates if the storage media must be included, true if included and false if not          .
     */
    public void wipeDevice(boolean flag) {
        // true also erases external storage. 0 passes no extra wipe flags.
        if (flag) {
            manager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
        } else {
            manager.wipeData(0);
        }
    }

    /**
     * Requests that the storage system be encrypted or not.
     *
     * @param bol true to request encryption
     * @return the storage encryption status reported by the device policy manager
     */
    public int setStorageEncryption(boolean bol) {
        // Returns one of the DevicePolicyManager ENCRYPTION_STATUS values, not a success flag.
        return manager.setStorageEncryption(componentName, bol);
    }

    /**
     * Represent the user restriction to adjust the volume.
     *
     * @return Flag that indicates if the action was performed or not.
     * @TargetApi - API Range
     */
    /*All types of volume will be disabled (like ring volume, music volume, etc.).*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowVolumen() {
        boolean isChanged = true;
        // "false" means the user may not adjust the volume, so the restriction is added.
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_ADJUST_VOLUME);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_ADJUST_VOLUME);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }


    /**
     * Represent the user restriction to install non-market application.
     *
     * @return Flag that indicates if the action was performed or not.
     * @TargetApi - API Range
     */
    /*Specifies that from now on users will not be able to install applications from unknown sources.
     *When the restriction is cleared on API 22 to 25, the non-market apps secure setting is also enabled.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowInstallUnknownSources() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);//elimina la restriccion
            // Covers API 22 to 25 only. From O the global non-market setting is replaced by a
            // per-app install permission, so it is not written there.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) && !Util.isOreoOrHigher()) {
                manager.setSecureSetting(componentName, Settings.Secure.INSTALL_NON_MARKET_APPS, "1");
            }
        } else {
            isChanged = false;
        }
        return isChanged;
    }


    /**
     * Represent the user restriction to debug (USB debug)
     *
     * @return flag value
     * @TargetApi - API Range
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowDebuggingFeatures() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_DEBUGGING_FEATURES);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_DEBUGGING_FEATURES);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction . AFW .
     *
     * @return flag value
     * @TargetApi - API Range
     */
    /*Specifies whether apps in the parent profile can handle web links from the managed profile.*/
    @TargetApi(Build.VERSION_CODES.M)
    public boolean setAllowParentProfileAppLinking() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.ALLOW_PARENT_PROFILE_APP_LINKING);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.ALLOW_PARENT_PROFILE_APP_LINKING);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }


    /**
     * Represent the user restriction to  addUserRestriction (DISALLOW_ADD_USER)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*Lollipop 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowAddUser() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_ADD_USER);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_ADD_USER);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }


    /**
     * Represent the user restriction to apssControl (DISALLOW_APPS_CONTROL)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*Lollipop 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowApssControl() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_APPS_CONTROL);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_APPS_CONTROL);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }


    /**
     * Represent the user restriction to bluetoothConfig (DISALLOW_CONFIG_BLUETOOTH)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*Lollipop 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowConfigBluetooth() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_CONFIG_BLUETOOTH);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_CONFIG_BLUETOOTH);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowConfigCellBroadcasts (DISALLOW_CONFIG_CELL_BROADCASTS)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*Lollipop 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowConfigCellBroadcasts() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_CONFIG_CELL_BROADCASTS);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_CONFIG_CELL_BROADCASTS);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowConfigCredentials (DISALLOW_CONFIG_CREDENTIALS)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*Lollipop 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowConfigCredentials() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_CONFIG_CREDENTIALS);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_CONFIG_CREDENTIALS);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowConfigMobileNetworks (DISALLOW_CONFIG_MOBILE_NETWORKS)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /* Lollipop 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowConfigMobileNetworks() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowConfigTethering (DISALLOW_CONFIG_TETHERING)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*Lollipop 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowConfigTethering() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_CONFIG_TETHERING);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_CONFIG_TETHERING);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowConfigVpn (DISALLOW_CONFIG_VPN)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*Lollipop 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowConfigVpn() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_CONFIG_VPN);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_CONFIG_VPN);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowConfigWifi(DISALLOW_CONFIG_WIFI())
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowConfigWifi() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_CONFIG_WIFI);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_CONFIG_WIFI);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowCreatWindows (DISALLOW_CREATE_WINDOWS())
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*Lollipop 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowCreateWindows() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_CREATE_WINDOWS);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_CREATE_WINDOWS);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowCrossProfileCopyPaste (DISALLOW_CROSS_PROFILE_COPY_PASTE)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*Lollipop 5.0
     *Specifies whether copying and pasting between profiles is disallowed.*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowCrossProfileCopyPaste() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowDataRoaming
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*DISALLOW_DATA_ROAMING*/
    @TargetApi(Build.VERSION_CODES.N)
    public boolean setDisallowDataRoaming() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_DATA_ROAMING);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_DATA_ROAMING);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowFactoryReset (DISALLOW_FACTORY_RESET)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*Lollipop 5.0
     * DISALLOW_FACTORY_RESET*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowFactoryReset() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_FACTORY_RESET);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_FACTORY_RESET);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowFunction (api 23: marshmellow 6.0)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*M 6.0*/
    @TargetApi(Build.VERSION_CODES.M)
    public boolean setDisallowFun() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_FUN);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_FUN);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowInstallApps (DISALLOW_INSTALL_APPS)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*L 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowInstallApps() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_INSTALL_APPS);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_INSTALL_APPS);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowModifyAccounts (DISALLOW_MODIFY_ACCOUNTS)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*L 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowModifyAccounts() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_MODIFY_ACCOUNTS);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_MODIFY_ACCOUNTS);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowMountPhisicalMedia (DISALLOW_MOUNT_PHYSICAL_MEDIA)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*L 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowMountPhysicalMedia() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }


    /**
     * Represent the user restriction to disallowNetworkReset (DISALLOW_NETWORK_RESET)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*L 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowNetworkReset() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_NETWORK_RESET);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_NETWORK_RESET);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowOutgoingBean (DISALLOW_OUTGOING_BEAM)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*L 5.1*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public boolean setDisallowOutgoingBean() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_OUTGOING_BEAM);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_OUTGOING_BEAM);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }


    /**
     * Represent the user restriction to disallowOutgoingCals
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*L 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowOutgoingCalls() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_OUTGOING_CALLS);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_OUTGOING_CALLS);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowRemoveUser
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*L 5.0*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowRemoveUser() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_REMOVE_USER);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_REMOVE_USER);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowSafeBoot
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*M*/
    @TargetApi(Build.VERSION_CODES.M)
    public boolean setDisallowSafeBoot() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_SAFE_BOOT);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_SAFE_BOOT);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowSetUserIcon
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /* N */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean setDisallowSetUserIcon() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_SET_USER_ICON);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_SET_USER_ICON);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowSetWallpaper
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /* N */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean setDisallowSetWallpaper() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_SET_WALLPAPER);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_SET_WALLPAPER);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowShareLocation
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*L*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowShareLocation() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_SHARE_LOCATION);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_SHARE_LOCATION);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowSms
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*L*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowSms() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_SMS);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_SMS);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowUninstallApps
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /* L*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowUninstallApps() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_UNINSTALL_APPS);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_UNINSTALL_APPS);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowUnmuteMicrophone
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /* L*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowUnmuteMicrophone() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_UNMUTE_MICROPHONE);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_UNMUTE_MICROPHONE);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to disallowUsbFileTransfer
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /* L*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setDisallowUsbFileTransfer() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.DISALLOW_USB_FILE_TRANSFER);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.DISALLOW_USB_FILE_TRANSFER);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to ensureVerifyApps (ENSURE_VERIFY_APPS)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /* L*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setEnsureVerifyApps() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            manager.addUserRestriction(componentName, UserManager.ENSURE_VERIFY_APPS);//activa restriccion
        } else if (info[0].equals("true")) {
            manager.clearUserRestriction(componentName, UserManager.ENSURE_VERIFY_APPS);//elimina la restriccion
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction Allow screen capture
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*L*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setAllowScreenCapture() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            // "false" means screen capture is not allowed, so capture is disabled.
            manager.setScreenCaptureDisabled(componentName, true);
        } else if (info[0].equals("true")) {
            manager.setScreenCaptureDisabled(componentName, false);
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to Allow turn off Gps
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*L*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean setAllowTurnOffGps() {
        boolean isChanged = true;
        if (info[0].equals("false")) {
            // "false" stores that GPS may not be turned off and then turns it on right away.
            // "true" only stores the flag and leaves the current GPS state alone.
            PreferencesManager.getInstance(context)
                    .setKeyAllowTurnOffGps(false);
            Util.setEnabledGpsOnDeviceOwner(context, componentName, manager);
        } else if (info[0].equals("true")) {
            PreferencesManager.getInstance(context)
                    .setKeyAllowTurnOffGps(true);
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Represent the user restriction to cambiar la politica de los permisos(RUNTIME)
     *
     * @return flag that indicates if the action was performed
     * @TargetApi - API Range
     */
    /*M*/
    @TargetApi(Build.VERSION_CODES.M)
    public boolean setRuntimePermissionPolicy() {
        boolean isChanged = true;
        // info[0] must be the exact constant name. The chosen policy governs how future runtime
        // permission requests are answered. An unknown name leaves the policy unchanged and
        // returns false.
        if (info[0].equals("PERMISSION_POLICY_AUTO_GRANT")) {
            manager.setPermissionPolicy(componentName, DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT);
        } else if (info[0].equals("PERMISSION_POLICY_AUTO_DENY")) {
            manager.setPermissionPolicy(componentName, DevicePolicyManager.PERMISSION_POLICY_AUTO_DENY);
        } else if (info[0].equals("PERMISSION_POLICY_PROMPT")) {
            manager.setPermissionPolicy(componentName, DevicePolicyManager.PERMISSION_POLICY_PROMPT);
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Apply policy kiosk mode
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyPolicyKioskMode(List<String> listPackageName, Class<?> activity) {
        // Disabling the keyguard and status bar needs API 23. On Lollipop, only the lock task
        // packages and the home activity are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setKeyguardDisabled(componentName, true);
            manager.setStatusBarDisabled(componentName, true);
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_HOME);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null list keeps the current lock task packages.
        if (listPackageName != null) {
            setLockTaskPackages(listPackageName);
        }
        // The given activity becomes the persistent HOME handler, so pressing Home always returns
        // to it until removePolicyKioskMode clears it.
        manager.addPersistentPreferredActivity(componentName, intentFilter,
                new ComponentName(context.getPackageName(), activity.getName()));

    }

    /**
     * Remove police kiosk mode
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void removePolicyKioskMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setKeyguardDisabled(componentName, false);
            manager.setStatusBarDisabled(componentName, false);
        }
        // An empty array clears the lock task allowlist.
        manager.setLockTaskPackages(componentName, new String[]{});
        // Clearing this package's persistent preferred activities undoes the HOME override set in
        // applyPolicyKioskMode.
        manager.clearPackagePersistentPreferredActivities(componentName, context.getPackageName());
    }

    /**
     * Sets the packages allowed to run in lock task (kiosk) mode
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setLockTaskPackages(List<String> listPackageName) {
        // listPackageName must not be null.
        manager.setLockTaskPackages(componentName, listPackageName.toArray(new String[]{}));
    }

    /**
     * CODE_ENABLED_SYSTEM_APPS
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void enabledSystemApps(String packageName) {
        // Re-enables a system app that was disabled for this user. An IllegalArgumentException is
        // ignored, so the hidden-app list is still updated.
        try {
            manager.enableSystemApp(componentName, packageName);
        } catch (IllegalArgumentException ex) {
        } catch (NullPointerException ns) {
            Log.i("error", ns.getMessage());
        }
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        // Copying the list lets entries be removed without changing the list held by the
        // preferences manager.
        List<String> applictionHiddenList = new ArrayList<>(preferencesManager.getKeyListApplicationHidden());
        if (applictionHiddenList != null && applictionHiddenList.size() > 0) {
            // Runs whenever the list is not empty, even if packageName is not in it. In that case
            // the saved list is rewritten unchanged.
            unHiddenApp(context, packageName);
            applictionHiddenList.remove(packageName);
            preferencesManager.setKeyListApplicationHidden(applictionHiddenList);
        }
    }

    public List<String> getServiceSystemApp(Context context) {
        // Flag 0 lists every installed application for the user. Only system packages without a
        // launcher intent are returned, that is system apps the user cannot open from the
        // launcher.
        List<ApplicationInfo> listServices = context.getPackageManager().getInstalledApplications(0);
        List<String> appInfo = new ArrayList<>();
        for (ApplicationInfo forInfo : listServices) {
            if ((forInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                Intent i = context.getPackageManager().getLaunchIntentForPackage(forInfo.packageName);
                if (i == null) {
                    appInfo.add(forInfo.packageName);
                }
            }
        }
        return appInfo;
    }

    /**
     * The body is empty in this class. Unless a subclass overrides it, the notification step in
     * the askForNewPassword methods shows nothing.
     */
    public void showNotification(Context context, String title, String text) {
    }

    /**
     * unhiddenApplication
     */
    public void unHiddenApp(Context context, String packageName) {
    }

    /**
     * Generates a random token used to reset the password on Android O and higher.
     */
    private byte[] generateRandomPasswordToken() {
        SecureRandom sr = null;
        byte[] salt = null;
        try {
            sr = SecureRandom.getInstance("SHA1PRNG");
            // A 32-byte token is the minimum length setResetPasswordToken accepts. If SHA1PRNG is
            // unavailable, the exception is only printed and null is returned.
            salt = sr.generateSeed(32);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return salt;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void savePasswordResetTokenToPreference(byte[] token) {
        // Device-protected storage is readable before the user first unlocks after a reboot. That
        // lets a password command read the token while the device is still locked. Saving and
        // loading must both use this storage and the same file name, or the token is not found.
        SharedPreferences sharedPreferences = context
                .createDeviceProtectedStorageContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null token removes the stored key instead of writing an empty value.
        if (token != null) {
            editor.putString(TOKEN_NAME, Base64.getEncoder().encodeToString(token));
        } else {
            editor.remove(TOKEN_NAME);
        }
        // commit writes synchronously, so the token is on disk before resetPasswordWithToken uses
        // it in the same call.
        editor.commit();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static byte[] loadPasswordResetTokenFromPreference(Context context){
        SharedPreferences sharedPreferences = context
                .createDeviceProtectedStorageContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when no token was ever saved or it was removed.
        String tokenString = sharedPreferences.getString(TOKEN_NAME, null);
        byte [] token = null;
        if (tokenString != null){
            // java.util.Base64 is available on Android only from API 26. That matches this token
            // path, which runs only on O and higher. The bytes decoded here are exactly the bytes
            // encoded in savePasswordResetTokenToPreference.
            token = Base64.getDecoder().decode(tokenString.getBytes(StandardCharsets.UTF_8));
        }
        return token;
    }

    /**
     * Getters y Setters
     */
    public static DevicePolicyManager getManager() {
        return manager;
    }

    public static ComponentName getComponentName() {
        return componentName;
    }

    public Context getContext() {
        return context;
    }
}
