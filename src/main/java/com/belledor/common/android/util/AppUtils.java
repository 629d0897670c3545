/*
 * Puts the app's enrollment and setup state back to initial values. It writes one flag into its
 * own SharedPreferences file and sets every other value through PreferencesManager.
 */
package com.belledor.common.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belledor.common.android.manager.PreferencesManager;

public class AppUtils {

    public static void resetPreferences(Context context){
        // The "isShared" flag sits in a private preference file named "Json". commit() writes it
        // synchronously before the PreferencesManager updates start.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Json", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("isShared", false).commit();
        PreferencesManager.getInstance(context).setEnrollmentCode("");
        PreferencesManager.getInstance(context).setStatusAgreeLicense(false);
        PreferencesManager.getInstance(context).setStatusGrantedAdministratorPermissions(false);
        PreferencesManager.getInstance(context).setStatusEnrolled(false);
        PreferencesManager.getInstance(context).setRegistrationId("");

        PreferencesManager.getInstance(context).setELMAuthStatus(false);
        // The token is cleared to null, while the enrollment code, registration id, terms and user
        // token are cleared to empty strings.
        PreferencesManager.getInstance(context).setELMToken(null);

        PreferencesManager.getInstance(context).setTermAndConditions("");

        // The three numbered setup steps, the work-profile configuration and the user token flag
        // all go back to false, so these steps read as not done.
        PreferencesManager.getInstance(context).setKeyStepOneProfileInstalled(false);
        PreferencesManager.getInstance(context).setKeyStepTwoVerifiedEnvironment(false);
        PreferencesManager.getInstance(context).setKeyStepThreeRegisterIdSend(false);

        PreferencesManager.getInstance(context).setKeyStepOneProfileInstalled(false);
        PreferencesManager.getInstance(context).setKeyStepTwoVerifiedEnvironment(false);
        PreferencesManager.getInstance(context).setKeyStepThreeRegisterIdSend(false);
        PreferencesManager.getInstance(context).setKeyConfigWorkProfileCompleted(false);

        PreferencesManager.getInstance(context).setKeyUserTokenAfw("");
        PreferencesManager.getInstance(context).setKeySetUserTokenAfw(false);
    }

}
