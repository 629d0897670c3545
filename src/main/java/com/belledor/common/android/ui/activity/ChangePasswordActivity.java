/*
 * Lets the user pick a new device lock password, checks it live against the device admin policy,
 * and applies it through DevicePolicyManager. Typing in either field reruns the checks, which
 * write an error message or an empty string into two TextViews. Those texts then act as the
 * validity state that decides whether the continue button is enabled. The button calls
 * changePassword, which on Oreo and later needs a reset-password token kept in device-protected
 * preferences and on older releases resets directly. The screen closes when the kiosk app list is
 * empty, after a successful change, or on an exitKiosFromPolicy broadcast.
 */
package com.belledor.common.android.ui.activity;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import android.support.design.widget.TextInputEditText;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class ChangePasswordActivity extends  AppCompatActivity{

    /**
     * Preference file and key that hold the reset-password token as Base64 text.
     */
    private static final String PREFS_NAME = "password-token";
    private static final String TOKEN_NAME = "token";

    /**
     * Both are set near the end of onCreate. validatePassword and changePassword read them, and
     * the watchers and the button fire only after onCreate returns.
     */
    ComponentName componentName;
    DevicePolicyManager manager;

    private TextInputEditText textInputEditTextNewPassword;
    private TextInputEditText textInputEditTextConfirmNewPassword;
    private TextView messagePasswordTxt;
    private TextView messageConfirmPasswordTxt;
    private Button buttonContinueChangePassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        List<String> applistKiosk = new ArrayList<String>( preferencesManager.getKeyListApplicationKiosk());
        // finish() only schedules closing, so the rest of onCreate still runs.
        if( applistKiosk == null || applistKiosk.isEmpty() ){
            finish();
        }

        messagePasswordTxt = findViewById(R.id.messagePasswordTxt);
        messageConfirmPasswordTxt = findViewById(R.id.messageConfirmPasswordTxt);
        textInputEditTextNewPassword = findViewById(R.id.textInputEditTextNewPassword);
        textInputEditTextConfirmNewPassword = findViewById(R.id.textInputEditTextConfirmNewPassword);
        messagePasswordTxt.setText("");
        messageConfirmPasswordTxt.setText("");
        buttonContinueChangePassword  = findViewById(R.id.buttonContinueChangePassword);
        // Editing the new password also rechecks the confirmation, since a match depends on both
        // fields.
        textInputEditTextNewPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i("onTextChanged", "text changed");
                validatePassword(s.toString());
                validateConfirmationPassword(textInputEditTextConfirmNewPassword.getText().toString());
                validateEnabledButtonContinue();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Editing the confirmation checks only the match; the new password's own message stays as
        // it was.
        textInputEditTextConfirmNewPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i("onTextChangedc", "text changed");
                validateConfirmationPassword(s.toString());
                validateEnabledButtonContinue();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buttonContinueChangePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newPassword = textInputEditTextNewPassword.getText().toString();
                // On failure the screen stays open and the error text replaces the password hint;
                // the next keystroke reruns the checks and overwrites it.
                if ( changePassword( newPassword) ) {
                    finish();
                }else{
                    Logger.log(ChangePasswordActivity.this, "Error", "ChangePasswordActivity", "buttonContinueChangePassword", "Error");
                    messagePasswordTxt.setText( getResources().getString(R.string.error_happened_please_contact_your_admin) );
                }
            }
        });
        // Starts disabled until both fields pass the checks.
        buttonContinueChangePassword.setEnabled(false);
        manager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        componentName = new ComponentName(ChangePasswordActivity.this, getAdminClass());

        // Registered here and unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, new IntentFilter("kioskReceiver"));
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws, and that is ignored here.
            unregisterReceiver(mBroadcastReceiver);
        }catch (Exception ex){}
        super.onDestroy();
    }

    /**
     * Closes the screen when a "kioskReceiver" broadcast carries type_kiosk_password equal to
     * "exitKiosFromPolicy"; other values and broadcasts without that extra are ignored.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("type_kiosk_password")) {
                if (intent.getStringExtra("type_kiosk_password").equals("exitKiosFromPolicy")) {
                    finish();
                }
            }
        }
    };

    public void validatePassword(String password){
        // Leaves an empty message when the password passes, and otherwise the message for the
        // first failing rule; validateEnabledButtonContinue relies on that empty string.
        int quality = manager.getPasswordQuality(componentName);
        switch( quality ){
            // With no real quality requirement, only a length of 4 is enforced: for example, "abc"
            // fails and "abcd" passes.
            case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                if( password.length() < 4 ) {
                    messagePasswordTxt.setText(getResources().getString(R.string.pass_must_contain_atleast_4_chars));
                }else{
                    messagePasswordTxt.setText("");
                }
                break;
            default:
                // Length is checked first, and when the password is too short that is the only
                // message shown.
                int lengthPolicy = manager.getPasswordMinimumLength(componentName);
                if( password.length() <  lengthPolicy ) {
                    messagePasswordTxt.setText(getResources().getString(R.string.pass_must_contain_atleast_n_chars, String.valueOf( lengthPolicy ) ));
                    break;
                }
                int minNumPolicy = manager.getPasswordMinimumNumeric(componentName);
                int minNoLettersPolicy = manager.getPasswordMinimumNonLetter(componentName);
                int minLettersPolicy = manager.getPasswordMinimumLetters(componentName);
                int minSymbolsPolicy = manager.getPasswordMinimumSymbols(componentName);
                int minUpperCasePolicy = manager.getPasswordMinimumUpperCase(componentName);
                int minLowerCasePolicy = manager.getPasswordMinimumLowerCase(componentName);
                int num = 0;
                int letters = 0;
                int symbols = 0;
                int upperCase = 0;
                int lowerCase = 0;
                // Every quality except ALPHABETIC needs at least one letter, even when the policy
                // asks for none. For ALPHABETIC, a letter minimum of zero stays zero and the
                // letter check below is skipped.
                if( quality != DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC ){
                    if( minLettersPolicy == 0 ){
                        minLettersPolicy = 1;
                    }
                }
                // Digits count as numbers. Letters count as letters, and as lower case when
                // isLowerCase is true, otherwise as upper case. Space characters count as letters,
                // and everything else counts as a symbol. Non-letters for the policy are numbers
                // plus symbols, so spaces never count toward that rule.
                for( int i = 0; i < password.length(); i ++ ){
                    char c = password.charAt( i );
                    if( Character.isDigit( c ) ){
                        num++;
                    }else if( Character.isLetter( c ) ){
                        letters++;
                        if( Character.isLowerCase( c ) ){
                            lowerCase++;
                        }else{
                            upperCase++;
                        }
                    }else if( Character.isSpaceChar( c ) ){
                        letters++;
                    }else{
                        symbols++;
                    }
                }
                // Rules are tried in order and only the first failure is shown. ALPHABETIC checks
                // letters only, ALPHANUMERIC adds numbers, and other qualities add lower case,
                // upper case, symbols and non-letters. Example: for ALPHANUMERIC with a minimum
                // length of 6 and one number required, "abc123" counts 3 letters and 3 numbers,
                // passes both checks and clears the message.
                if( minLettersPolicy > 0 && minLettersPolicy > letters ) {
                    messagePasswordTxt.setText(getResources().getString(R.string.pass_must_contain_atleast_n_letters, String.valueOf( minLettersPolicy )) );
                } else if( quality != DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC && minNumPolicy > 0 && minNumPolicy > num ) {
                    messagePasswordTxt.setText( getResources().getString(R.string.pass_must_contain_atleast_n_numbers, String.valueOf( minNumPolicy ) ) );
                } else if( quality != DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC && quality != DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC && minLowerCasePolicy > 0 && minLowerCasePolicy > lowerCase ) {
                    messagePasswordTxt.setText( getResources().getString(R.string.pass_must_contain_atleast_n_lower_case, String.valueOf( minLowerCasePolicy ) ) );
                } else if( quality != DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC && quality != DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC && minUpperCasePolicy > 0 && minUpperCasePolicy > upperCase ) {
                    messagePasswordTxt.setText( getResources().getString(R.string.pass_must_contain_atleast_n_upper_case, String.valueOf( minUpperCasePolicy ) ));
                } else if( quality != DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC && quality != DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC && minSymbolsPolicy > 0 && minSymbolsPolicy > symbols ) {
                    messagePasswordTxt.setText(  getResources().getString(R.string.pass_must_contain_atleast_n_symbols, String.valueOf( minSymbolsPolicy ) ));
                } else if( quality != DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC && quality != DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC && minNoLettersPolicy > 0 && minNoLettersPolicy > ( num + symbols ) ) {
                    messagePasswordTxt.setText(  getResources().getString(R.string.pass_must_contain_atleast_n_chars_no_letters, String.valueOf( minNoLettersPolicy ) ));
                }else{
                    messagePasswordTxt.setText("");
                }
                break;
        }
    }

    public void validateConfirmationPassword( String confirmationPassword ){
        // Compares against the current text of the new password field, so an empty confirmation
        // matches an empty password.
        if( ! confirmationPassword.equals(textInputEditTextNewPassword.getText().toString()) ){
            messageConfirmPasswordTxt.setText( getResources().getString( R.string.passwords_does_not_match));
        }else{
            messageConfirmPasswordTxt.setText("");
        }
    }

    /**
     * Enables the button only when the password message is empty, the confirmation is not empty
     * and the mismatch message is empty. An empty confirmation blocks it even though it would
     * match an empty password.
     */
    public void validateEnabledButtonContinue(){
        if( messagePasswordTxt.getText().toString().equals("") ){
            if( !textInputEditTextConfirmNewPassword.getText().toString().equals("") ) {
                if (messageConfirmPasswordTxt.getText().toString().equals("")) {
                    buttonContinueChangePassword.setEnabled(true);
                } else {
                    buttonContinueChangePassword.setEnabled(false);
                }
            }else{
                buttonContinueChangePassword.setEnabled(false);
            }
        }else{
            buttonContinueChangePassword.setEnabled(false);
        }
    }

    /**
     * Returns true only when the platform reports that the reset succeeded. IllegalArgument,
     * IllegalState and Security exceptions are logged and give false.
     */
    public boolean changePassword( String newPassword){
        boolean result = false;
        try {
            if (Util.isOreoOrHigher()) {
                byte[] token;
                // When no token is active, a new one is generated and registered, and it is saved
                // only if the platform accepts it; otherwise the active token is read back from
                // preferences.
                if (!manager.isResetPasswordTokenActive(componentName)) {
                    token = generateRandomPasswordToken();
                    if ( manager.setResetPasswordToken(componentName, token) ) {
                        Logger.log(ChangePasswordActivity.this, "Information", "ChangePasswordActivity", "changePassword", "savePasswordResetTokenToPreference");
                        savePasswordResetTokenToPreference(token);
                    }else{
                        Logger.log(ChangePasswordActivity.this, "Error", "ChangePasswordActivity", "changePassword", "setResetPasswordToken false");
                        return result;
                    }
                } else {
                    token = loadPasswordResetTokenFromPreference(ChangePasswordActivity.this);
                }
                Logger.log(ChangePasswordActivity.this, "Information", "ChangePasswordActivity", "changePassword", "manager.resetPasswordWithToken isOreoOrHigher");
                // RESET_PASSWORD_REQUIRE_ENTRY makes the user enter the new password before any
                // other admin can change it again.
                result =  ( manager.resetPasswordWithToken(componentName, newPassword, token, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY) );
            }else{
                Logger.log(ChangePasswordActivity.this, "Information", "ChangePasswordActivity", "changePassword", "manager.resetPasswordWithToken no isOreoOrHigher");
                // Before Oreo the password is reset directly, with no token.
                result = ( manager.resetPassword(newPassword, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY) );
            }
        }
        catch (IllegalArgumentException | IllegalStateException | SecurityException e){
            Logger.log(ChangePasswordActivity.this, "Error", "ChangePasswordActivity", "changePassword", e.getMessage());
        }
        return result;
    }

    private byte[] generateRandomPasswordToken() {
        byte[] token = null;
        try {
            // Asks generateSeed for 32 bytes; if SHA1PRNG is unavailable, the stack trace is
            // printed and null is returned.
            token = SecureRandom.getInstance("SHA1PRNG").generateSeed(32);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Stores the token as Base64 text, since SharedPreferences holds strings, not byte arrays.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void savePasswordResetTokenToPreference(byte[] token) {
        // Device-protected storage can be read before the user first unlocks the device, so the
        // token can be loaded then too.
        SharedPreferences settings = createDeviceProtectedStorageContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A null token removes the key instead of storing it, and commit writes synchronously
        // before returning.
        if (token != null) {
            editor.putString(TOKEN_NAME, Base64.getEncoder().encodeToString(token)
            );
        } else {
            editor.remove(TOKEN_NAME);
        }
        editor.commit();
    }

    /**
     * Reads the token saved by savePasswordResetTokenToPreference from the same device-protected
     * file and decodes it from Base64, returning null when nothing is stored. Because it is
     * static, any Context can fetch it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static byte[] loadPasswordResetTokenFromPreference(Context context) {
        SharedPreferences settings = context.createDeviceProtectedStorageContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String tokenString = settings.getString(TOKEN_NAME, null);
        return (tokenString != null) ? Base64.getDecoder().decode(tokenString.getBytes(StandardCharsets.UTF_8))
                : null;
    }

    /**
     * Returns null in this class; onCreate builds componentName from its result, and every policy
     * query uses that component.
     */
    public Class<?> getAdminClass(){
        return  null;
    }
}
