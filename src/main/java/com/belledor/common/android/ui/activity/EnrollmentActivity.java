/*
 * Runs a three-page enrollment wizard (login, terms, device admin) and chains the server calls:
 * login, EULA confirmation, device-admin confirmation, fetching the push registration id and
 * sending it, and finally opening the main screen. Flags kept in PreferencesManager record how far
 * enrollment got, and restoreEnrollmentState reads them to choose where to resume. Only one step
 * runs at a time and mCurrentAsyncTask points to it, so onSaveInstanceState can record the step
 * and onRestoreInstanceState can run it again after the activity is recreated. Tasks report back
 * through the IEnrollmentTasks callbacks, which dismiss the progress dialog and then either start
 * the next step, show an error dialog or reset everything. The Class fields, adminClass above all,
 * must be set through their setters before onCreate runs, because onCreate builds the admin
 * component from adminClass.
 */
package com.belledor.common.android.ui.activity;

import static android.app.admin.DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_SKIP_ENCRYPTION;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.DependenciesChecker;
import com.belledor.common.android.adapter.EnrollmentFragmentAdapter;
import com.belledor.common.android.afwconfig.GetDataCollection;
import com.belledor.common.android.callback.IEnrollmentTasks;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.ObtainTokenEvent;
import com.belledor.common.android.provider.ValidateLicenseEvent;
import com.belledor.common.android.receivers.MiscellaneousReceiver;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.task.GCMGetIdTask;
import com.belledor.common.android.task.SendAdminPermissionConfirmationTask;
import com.belledor.common.android.task.SendEULAConfirmationTask;
import com.belledor.common.android.task.SendRegistrationIdTask;
import com.belledor.common.android.task.UserLoginTask;
import com.belledor.common.android.ui.fragment.LoginFragment;
import com.belledor.common.android.ui.fragment.TOSFragment;
import com.belledor.common.android.ui.widget.CustomViewPager;
import com.belledor.common.android.util.AppUtils;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.otto.Produce;

import java.lang.reflect.Method;

/**
 * This class drives the enrollment UI. It also asks the user for the Device
 * Administration permissions and saves and sends the registration id.
 */

public class EnrollmentActivity extends BaseActionBarActivity implements IEnrollmentTasks {
    /**
     * Log tag passed to Logger and Log calls in this class.
     */
    private static final String TAG = "EnrollmentActivity";
    // Values entered at the time of the login attempt.
    private String mUserName;
    /**
     * Login inputs are kept in fields so that sendLogin can hand them to the task and
     * onSaveInstanceState can store them if the activity is recreated mid-login.
     */
    private String mPasswordSelected;
    private String mDomainSelected;
    private String mCompanyOwned;
    private String mURL;
    /**
     * Filled only by obtainDataFromIntent; when it is still null, restoreToDefaultEnrollmentState
     * finishes the activity instead of going back to the login page.
     */
    private String[] domains;
    /**
     * Set only when step 2 is replayed after recreation, to the inverse of the saved acceptance;
     * while true it stops restoreEnrollmentState from asking for admin rights again on the
     * license-agreed branch.
     */
    private boolean isAdminPermissionsRejected;

    /**
     * Shared by every step; createAndShowProgressDialog replaces it and each task callback
     * dismisses it.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * The task currently running, or null. Each send method sets it and all three task callbacks
     * clear it, so a non-null value in onSaveInstanceState means a step was interrupted.
     */
    protected AsyncTask mCurrentAsyncTask;
    private CustomViewPager mEnrollmentViewPager;
    private ComponentName mDeviceAdmin;
    /**
     * Cached in onCreate; every dialog builder reads strings through it, so no dialog may be built
     * before onCreate.
     */
    private Resources res;

    /**
     * Keys for the saved-instance-state bundle written by onSaveInstanceState and read by
     * onRestoreInstanceState.
     */
    protected static final String DOMAIN_KEY = "userDomain";
    protected static final String USER_NAME_KEY = "userName";
    protected static final String USER_PASSWORD_KEY = "userPassword";
    protected static final String COMPANY_OWNED_KEY = "companyOwned";
    protected static final String SERVER_URL_KEY = "urlServer";
    /**
     * Holds 0 to 4: login, EULA confirmation, admin confirmation, fetching the registration id,
     * sending the registration id.
     */
    protected static final String CURRENT_STEP_KEY = "step";
    private static final String ADMIN_PERMISSIONS_ACCEPTED_KEY = "adminPermissionsAccepted";
    private static final String EULA_ACCEPTED_KEY = "eulaAccepted";

    // Class elements
    private Class<?> adminClass;
    /**
     * Activity started by launchSplashActivity once a device-owner enrollment completes.
     */
    private Class<?> splashClass;
    private Class<?> pollingProcessorClass;
    /**
     * Activity started by launchMainActivity; it must be set before enrollment finishes or before
     * onCreate finds the device already enrolled.
     */
    private Class<?> mainClass;
    /**
     * Started by obtainDataFromIntent when the incoming intent has no domains, sending the user
     * back to server validation.
     */
    private Class<?> validateServerClass;//integrator class

    // Enum with the different id for the agent calls to the server.
    public enum ENROLLMENT_TASK_ID {
        /**
         * Ids passed back to the task callbacks; onEnrollmentTaskSuccessCallback acts on
         * USER_LOGIN, SEND_EULA_CONFIRMATION, SEND_ADMIN_PERMISSIONS_CONFIRMATION, GET_GCM_ID and
         * SEND_GCM_REGISTRATION_ID, and for any other id it only dismisses the dialog and clears
         * the current task.
         */
        VALIDATE_KNOX_DEVICE, GET_ELM_TOKEN, USER_LOGIN, SEND_EULA_CONFIRMATION, SEND_ADMIN_PERMISSIONS_CONFIRMATION, GET_GCM_ID, SEND_GCM_REGISTRATION_ID
    }

    /**
     * Builds the pager, registers on the event bus and skips straight to the main screen when the
     * device is already enrolled; launchMainActivity finishes the activity, but the rest of
     * onCreate still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment);

        res = getResources();
        setTitle(res.getString(R.string.title_general));
        // The icon is set although the bar is hidden right after, so the wizard pages take the
        // whole screen.
        getSupportActionBar().setIcon(R.drawable.flat_icon);
        getSupportActionBar().hide();
        setOrientation();

        // Keeps the soft keyboard closed when the wizard opens, even though the first page has
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mEnrollmentViewPager = (CustomViewPager) findViewById(R.id.enrollment_view_pager);
        EnrollmentFragmentAdapter mPagerAdapter = new EnrollmentFragmentAdapter(getSupportFragmentManager());
        mEnrollmentViewPager.setAdapter(mPagerAdapter);
        // The three pages stay alive, so wizardPage always finds them.
        mEnrollmentViewPager.setOffscreenPageLimit(2);

        // ComponentName takes the class name, so a null adminClass throws here.
        mDeviceAdmin = new ComponentName(this, adminClass);
        // Registration must come before anything posts; onDestroy unregisters. Registering also
        // lets Otto deliver the @Produce events to new subscribers.
        BusProvider.getInstance().register(this);

        // An enrolled device never sees the wizard; the install date is written again by
        // launchMainActivity.
        if (PreferencesManager.getInstance(getApplicationContext()).isEnrolled()) {
            launchMainActivity();
        }

        Util.checkPlayServices(this);
    }

    /**
     * Resumes only on a fresh start; after recreation onRestoreInstanceState, which Android calls
     * before onPostCreate, replays the interrupted step instead.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Resume flow depending on the different enrollment states
        if (savedInstanceState == null) {
            restoreEnrollmentState();
        }
    }

    /**
     * Maps the running task's type to a step number, stores the inputs needed to repeat it, then
     * cancels it. For example, if the screen rotates while the EULA acceptance is being sent with
     * true, step 1 and eulaAccepted=true are saved, and the new activity calls
     * sendLicenseConfirmation(true).
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mCurrentAsyncTask != null) {
            if (mCurrentAsyncTask instanceof UserLoginTask) {
                outState.putInt(CURRENT_STEP_KEY, 0);
                outState.putString(USER_NAME_KEY, mUserName);
                outState.putString(USER_PASSWORD_KEY, mPasswordSelected);
                outState.putString(DOMAIN_KEY, mDomainSelected);
                outState.putString(SERVER_URL_KEY, mURL);
                outState.putString(COMPANY_OWNED_KEY, mCompanyOwned);
            } else if (mCurrentAsyncTask instanceof SendEULAConfirmationTask) {
                outState.putInt(CURRENT_STEP_KEY, 1);
                // The acceptance value is read from the task itself, so it has to be read before
                // the task is cancelled below.
                outState.putBoolean(EULA_ACCEPTED_KEY, (((SendEULAConfirmationTask) mCurrentAsyncTask).isPermissionsAccepted()));
            } else if (mCurrentAsyncTask instanceof SendAdminPermissionConfirmationTask) {
                outState.putInt(CURRENT_STEP_KEY, 2);
                outState.putBoolean(ADMIN_PERMISSIONS_ACCEPTED_KEY, (((SendAdminPermissionConfirmationTask) mCurrentAsyncTask).isAdminPermissionsAccepted()));
            } else if (mCurrentAsyncTask instanceof GCMGetIdTask) {
                outState.putInt(CURRENT_STEP_KEY, 3);
            } else if (mCurrentAsyncTask instanceof SendRegistrationIdTask) {
                outState.putInt(CURRENT_STEP_KEY, 4);
            }
            // Cancelling with interruption stops the old task from calling back into this
            // instance, which is about to be destroyed; the new instance starts a fresh task.
            mCurrentAsyncTask.cancel(true);
            mCurrentAsyncTask = null;
        } else if (outState.containsKey(CURRENT_STEP_KEY)) {
            outState.remove(CURRENT_STEP_KEY);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Replays whichever step was interrupted, using the values onSaveInstanceState stored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        boolean adminPermissionsAccepted;
        boolean eulaAccepted;

        if (savedInstanceState.containsKey(CURRENT_STEP_KEY)) {
            switch (savedInstanceState.getInt(CURRENT_STEP_KEY)) {
                case 0:
                    // The URL has to be restored first, because attemptLogin writes mURL into the
                    // preferences before it does anything else.
                    setUrl(savedInstanceState.getString(SERVER_URL_KEY));
                    attemptLogin(savedInstanceState.getString(DOMAIN_KEY), savedInstanceState.getString(USER_NAME_KEY), savedInstanceState.getString(USER_PASSWORD_KEY), savedInstanceState.getString(COMPANY_OWNED_KEY));
                    break;
                case 1:
                    eulaAccepted = savedInstanceState.getBoolean(EULA_ACCEPTED_KEY);
                    sendLicenseConfirmation(eulaAccepted);
                    break;
                case 2:
                    adminPermissionsAccepted = savedInstanceState.getBoolean(ADMIN_PERMISSIONS_ACCEPTED_KEY);
                    sendAdministrationConfirmation(adminPermissionsAccepted);
                    // Set after the confirmation is sent; a saved value of false makes later calls
                    // to restoreEnrollmentState skip the admin request.
                    isAdminPermissionsRejected = !savedInstanceState.getBoolean(ADMIN_PERMISSIONS_ACCEPTED_KEY);
                    break;
                case 3:
                    getGCMRegisterId();
                    break;
                case 4:
                    // The enrolled flag may already be true if the send finished before the
                    // activity was rebuilt; then the app goes straight to the main screen.
                    if (!PreferencesManager.getInstance(this).isEnrolled()) {
                        sendGCMRegisterId();
                    } else {
                        launchMainActivity();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The progress dialog is not saved with the activity; a replayed step creates a new one.
     */
    @Override
    protected void onPause() {
        // Check if progressDialog is visible and dismiss it
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Balances the registration in onCreate so the bus keeps no reference to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        mProgressDialog = null;
        super.onDestroy();
    }

    /**
     * Method to create and show a progressDialog
     */
    private void createAndShowProgressDialog() {
        // The message comes from the first enrollment flag that is still unset: no enrollment code
        // gives the validating message, license not agreed gives the EULA message, admin not
        // granted gives the admin message, and not enrolled gives the closing message. For
        // example, right after login the code is stored but the license is not agreed, so the EULA
        // message appears. When every flag is set, no new dialog is shown and the field keeps its
        // previous value.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (PreferencesManager.getInstance(this).getEnrollmentCode().equals("")) {
            // The arguments make the dialog indeterminate and not cancelable, so the user cannot
            // dismiss it while a task runs.
            mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_validating_data), true, false);
        } else if (!PreferencesManager.getInstance(this).getStatusAgreeLicense()) {
            mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_sending_eula_confirm), true, false);
        } else if (!PreferencesManager.getInstance(this).getStatusGrantedAdministratorPermissions()) {
            mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_sending_admin_confirm), true, false);
        } else if (!PreferencesManager.getInstance(this).isEnrolled()) {
            mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_ending_enrollment_process), true, false);
        }
    }

    /**
     * Method to display the dialog if and enterprise property
     */
    private void showEnterprisePropertyDialog() {
        // Shown after login on a device-owner device; the message ends with the enterprise name
        // stored by userLoginTaskCallback. OK continues the wizard; Exit wipes the preferences and
        // closes the activity.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(res.getString(R.string.dialog_enterprise_property));
        alertBuilder.setMessage(res.getString(R.string.dialog_enterprise_property_msg) + " " + PreferencesManager.getInstance(this).getEnterpriseName());
        alertBuilder.setPositiveButton(res.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.setNegativeButton(res.getString(R.string.dialog_exit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.resetPreferences(EnrollmentActivity.this);
                finish();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Method to display the dialog when the user denies to accept license
     */
    private void showLicenseDialog() {
        // Shown when Back is pressed on the terms page. Retry only closes the dialog and leaves
        // the user on that page. Exit sends a rejection, and when that task reports false the
        // success callback resets enrollment.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(res.getString(R.string.dialog_license));
        alertBuilder.setMessage(res.getString(R.string.dialog_license_msg));
        alertBuilder.setPositiveButton(res.getString(R.string.dialog_retry), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.setNegativeButton(res.getString(R.string.dialog_exit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendLicenseConfirmation(false);
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Method to display the dialog when there is no internet connectivity
     */
    private void showNetworkConnectionErrorDialog(String msg) {
        // Retry opens Wi-Fi settings with request code 2 if there is still no connection
        // (onActivityResult then calls restoreEnrollmentState), and otherwise resumes at once.
        // Exit discards all enrollment progress.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(res.getString(R.string.dialog_error));
        alertBuilder.setMessage(msg);
        alertBuilder.setPositiveButton(res.getString(R.string.dialog_retry), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NetworkReceiver nr = NetworkReceiver.getInstance(getApplicationContext());
                if (nr.checkInternetConnectionInterface() == null) {
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 2);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    restoreEnrollmentState();
                }
            }
        });
        alertBuilder.setNegativeButton(res.getString(R.string.dialog_exit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                restoreToDefaultEnrollmentState();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Method to verify if there is an internet connection
     *
     * @return true if there is connection, false otherwise
     */
    private boolean checkNetworkConnection() {
        // Returns false when NetworkReceiver finds no connected interface. The dialog's OK opens
        // Wi-Fi settings with request code 2, and onActivityResult then calls
        // restoreEnrollmentState; with no enrollment code saved yet, that lands on the login page,
        // so the user must submit again.
        boolean flag = false;
        NetworkReceiver nr = NetworkReceiver.getInstance(this);
        if (nr.checkInternetConnectionInterface() == null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle(res.getString(R.string.dialog_internet));
            alertBuilder.setMessage(res.getString(R.string.dialog_internet_msg));
            alertBuilder.setPositiveButton(res.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 2);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            alertBuilder.create().show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Method to display a dialog when administration is denied
     */
    public void showAdministrationDialog() {
        // Shown when the system admin prompt is cancelled. Retry either posts the license event,
        // if the app is waiting for ELM and admin was already granted, or asks for admin rights
        // again. Exit tells the server the permissions were refused.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(res.getString(R.string.dialog_admin));
        alertBuilder.setMessage(res.getString(R.string.dialog_admin_msg));
        alertBuilder.setPositiveButton(res.getString(R.string.dialog_retry), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Once admin is granted and the app waits for ELM, only license validation is left
                // to do, so the admin request is not repeated.
                if (PreferencesManager.getInstance(getApplicationContext()).getWaitForELM() && PreferencesManager.getInstance(getApplicationContext()).getStatusGrantedAdministratorPermissions()) {
                    BusProvider.getInstance().post(produceLicenseEvent());
                } else {
                    setActiveAdmin();
                }
                dialog.dismiss();
            }
        });

        alertBuilder.setNegativeButton(res.getString(R.string.dialog_exit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendAdministrationConfirmation(false);
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Method to move to the next enrollment step
     */
    private void moveToNextStep() {
        // Relative move: from page 0 it goes to page 1. ViewPager caps the index at its last page,
        // which is page 2 here.
        mEnrollmentViewPager.setCurrentItem(mEnrollmentViewPager.getCurrentItem() + 1);
    }

    /**
     * Method to launch with intent the Device Admin App Activity to activate
     * device admin
     */
    private void launchDeviceAdminActivity() {
        // Opens the system device-admin prompt with request code 1; onActivityResult sends the
        // confirmation on RESULT_OK and shows showAdministrationDialog on RESULT_CANCELED.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.add_admin_extra_app_text));
        startActivityForResult(intent, 1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Method to activate device admin without showing the activate device admins
     * window (silent mode). If it fails, then tries to activate device admin
     * with the activate device admins window.
     */
    private void setActiveAdmin() {
        // Does nothing, and sends no confirmation, when the admin component is already active.
        DevicePolicyManager manager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!manager.isAdminActive(mDeviceAdmin)) {
            try {
                // Looks up the hidden DevicePolicyManager.setActiveAdmin(ComponentName, boolean)
                // by reflection. Any failure, such as the method being absent or the call being
                // refused, is caught and falls back to the visible system prompt.
                Method activeAdmin = manager.getClass().getMethod("setActiveAdmin", new Class[]{ComponentName.class, boolean.class});
                activeAdmin.invoke(manager, mDeviceAdmin, false);
                // On this path the confirmation is sent at once, because no prompt result will
                // come back through onActivityResult.
                sendAdministrationConfirmation(true);
            } catch (Exception e) {
                Logger.log(this, "Information", TAG, "setActiveAdmin", "activation of device admin silent mode failure, call to  launchDeviceAdminActivity");
                launchDeviceAdminActivity();
            }
        }
    }

    /**
     * Method to restore the enrollment process depending the stored values
     */
    private void restoreEnrollmentState() {
        //If there is no enrollment code stored, move to step 0 (LoginFragment)
        if (!PreferencesManager.getInstance(this).getEnrollmentCode().equals("")) {
            // With an enrollment code stored, the flags are checked in this order: admin granted,
            // then license agreed and not rejected, then license not agreed. If the license is
            // agreed but admin was rejected in this session, the pager does not move.
            if (PreferencesManager.getInstance(getApplicationContext()).getStatusGrantedAdministratorPermissions()) {
                // Page 2 is the admin page; the code below picks which remaining call to make.
                mEnrollmentViewPager.setCurrentItem(2);

                // While ELM authorization is pending, only the license event is posted. Otherwise
                // an empty registration id means it must be fetched, and a stored id that has not
                // completed enrollment only needs sending.
                if (PreferencesManager.getInstance(getApplicationContext()).getWaitForELM() && !PreferencesManager.getInstance(this).getELMAuthStatus()) {
                    BusProvider.getInstance().post(produceLicenseEvent());
                } else {
                    if (PreferencesManager.getInstance(this).getRegistrationId().equals("")) {
                        getGCMRegisterId();
                    } else {
                        if (!PreferencesManager.getInstance(this).isEnrolled()) {
                            sendGCMRegisterId();
                        }
                    }
                }
            } else if (PreferencesManager.getInstance(this).getStatusAgreeLicense() && !isAdminPermissionsRejected) {
                // Same test as in sendEULAConfirmationCallback: not device owner and both the
                // device and the server support the managed profile, so a work profile is
                // provisioned instead of asking for device admin.
                if (!Util.isDeviceOwner(this) && PreferencesManager.getInstance(this).getFlagAndroidWSupportedMobile() && PreferencesManager.getInstance(this).getFlagAndroidWSupportedServer()) {
                    profileInstall();
                } else {
                    mEnrollmentViewPager.setCurrentItem(2);
                    setActiveAdmin(); //Show admin's dialog or ask for admin konx
                }
            } else if (!PreferencesManager.getInstance(this).getStatusAgreeLicense()) {
                mEnrollmentViewPager.setCurrentItem(1); //Move to TOSFragment
            }
        } else {
            // With no enrollment code, login has not succeeded yet, so the wizard starts from page
            // 0.
            mEnrollmentViewPager.setCurrentItem(0);
        }
    }

    /**
     * The pager adds its pages to the manager starting from the current one, so they are found by
     * type, not by index.
     */
    private <T extends Fragment> T wizardPage(Class<T> type) {
        // Scans the fragment manager in order and returns the first fragment of the requested
        // type, or null when the pager has not attached one yet.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Wipes the stored enrollment state and removes admin rights for adminClass. If domains came
     * from server validation, it goes back to the login page with the user and password fields
     * cleared; otherwise it finishes the activity.
     */
    protected void restoreToDefaultEnrollmentState() {
        Logger.log(this, "Warning", TAG, "restoreToDefaultEnrollmentState", "Restoring default enrollment state");
        AppUtils.resetPreferences(this);
        MiscellaneousReceiver.getInstance(this).removeAdminPermissions(adminClass);

        if (domains != null) {
            if (getSupportFragmentManager().getFragments() != null) {
                LoginFragment loginFragment = wizardPage(LoginFragment.class);

                // The fields are touched only when the fragment has a view, because the setters
                // write into its widgets.
                if (loginFragment != null && loginFragment.getView() != null) {
                    loginFragment.setTxtUser("");
                    loginFragment.setPassword("");
                }
            }
            mEnrollmentViewPager.setCurrentItem(0);
        } else {
            finish();
        }
    }

    /**
     * Method to attempt the login to the server
     */
    public void attemptLogin(String domain, String userName, String password, String company) {
        // The URL is saved before the ELM check, so it is already stored when the login eventually
        // runs.
        PreferencesManager.getInstance(getApplicationContext()).setUrlServer(mURL);
        mDomainSelected = domain;
        mUserName = userName;
        mPasswordSelected = password;
        mCompanyOwned = company;

        //Test if we need an ELM Token or not
        if (PreferencesManager.getInstance(this).getWaitForELM() && PreferencesManager.getInstance(this).getELMToken().equals("")) {
            // When ELM is required and no token is stored yet, only the token event is posted and
            // sendLogin is not called on this path.
            BusProvider.getInstance().post(tokenEvent());
        } else {
            sendLogin();
        }
    }

    /**
     * Activates the Progress dialog and sends the data to the server to validate the
     * login information. If everything is correct moves to the next step
     * (step 1)
     */
    protected void sendLogin() {
        // Without a connection, only the connectivity dialog appears and no task starts.
        if (checkNetworkConnection()) {
            createAndShowProgressDialog();
            Util.validateAndroidFWsupport(this);
            UserLoginTask mAuthTask = new UserLoginTask(this);
            // Recorded before execute so that a save during the login sees a UserLoginTask and
            // stores step 0 with the credentials.
            mCurrentAsyncTask = mAuthTask;
            mAuthTask.setTxtUser(mUserName);
            mAuthTask.setTxtDomain(mDomainSelected);
            mAuthTask.setTxtPassword(mPasswordSelected);
            mAuthTask.setTxtCompanyOwned(mCompanyOwned);
            mAuthTask.execute();
        }
    }

    /**
     * Method to trigger an ObtainTokenEvent
     */
    @Produce
    public ObtainTokenEvent tokenEvent() {
        // @Produce lets Otto hand this event to subscribers when they register, as well as when it
        // is posted by hand; the event carries the current ELM wait flag.
        ObtainTokenEvent tokenEvent = new ObtainTokenEvent(PreferencesManager.getInstance(getApplicationContext()).getWaitForELM());
        return tokenEvent;
    }

    /**
     * Activates the Progress dialog and sends the data to the server to send
     * enterprise acceptance of the EULA. If accepted moves to step 2
     */
    public void sendLicenseConfirmation(boolean permissionsAccepted) {
        // The task is assigned to mCurrentAsyncTask after execute, which still happens before any
        // callback, because AsyncTask delivers its result on the main thread after this method
        // returns.
        createAndShowProgressDialog();
        SendEULAConfirmationTask mEulaConfirmTask = new SendEULAConfirmationTask(this, PreferencesManager.getInstance(this).getEnrollmentCode());
        mEulaConfirmTask.execute(permissionsAccepted);
        mCurrentAsyncTask = mEulaConfirmTask;
    }

    /**
     * Activates the Progress dialog and sends server information about the device
     * administration permissions. On success the registration id is obtained,
     * otherwise the enrollment state is reset
     */
    protected void sendAdministrationConfirmation(boolean permissionsReq) {
        // The value sent tells the server whether admin was granted; the success callback resets
        // enrollment when the task reports false.
        createAndShowProgressDialog();
        SendAdminPermissionConfirmationTask mAdminConfirmTask = new SendAdminPermissionConfirmationTask(this, PreferencesManager.getInstance(getApplicationContext()).getEnrollmentCode());
        mCurrentAsyncTask = mAdminConfirmTask;
        mAdminConfirmTask.execute(permissionsReq);
    }

    /**
     * Method to launch an Intent to the main Activity
     */
    public void launchMainActivity() {
        // Stores the install date and time, then opens mainClass and finishes so Back cannot
        // return to the wizard.
        PreferencesManager.getInstance(getApplicationContext()).setInstallationDate(Util.getDatePhone() + " " + Util.getHourPhone());
        Intent intent = new Intent(getApplicationContext(), mainClass);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Method to launch an Intent to The Splash Activity
     */
    private void launchSplashActivity() {
        // Same as launchMainActivity but opens splashClass; used when a device-owner enrollment
        // completes right after the EULA step.
        PreferencesManager.getInstance(getApplicationContext()).setInstallationDate(Util.getDatePhone() + " " + Util.getHourPhone());
        Intent intent = new Intent(getApplicationContext(), splashClass);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public void clearFocus() {
        // Drops focus from whichever view holds it, so the login fields let go before the pager
        // moves on.
        View v = getCurrentFocus();
        if (v != null) {
            v.clearFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the system admin prompt, 2 is Wi-Fi settings (any result resumes), and
        // 3 is managed-profile provisioning (any result other than RESULT_OK closes the wizard).
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                sendAdministrationConfirmation(true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showAdministrationDialog();
            }
        } else if (requestCode == 2) {
            restoreEnrollmentState();
        } else if (requestCode == 3) {
            if (resultCode != Activity.RESULT_OK) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On the terms page (a code is stored but the license is not agreed), Back opens the
        // license dialog instead of leaving the activity.
        if (PreferencesManager.getInstance(getApplicationContext()).getEnrollmentCode() != null && !PreferencesManager.getInstance(getApplicationContext()).getEnrollmentCode().equals("") && !PreferencesManager.getInstance(this).getStatusAgreeLicense()) {
            showLicenseDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Must be set before onCreate, which builds mDeviceAdmin from it;
     * restoreToDefaultEnrollmentState also uses it to remove admin rights.
     */
    public void setAdministratorClass(Class<?> adminClass) {
        this.adminClass = adminClass;
    }

    public void setSplashClass(Class<?> splashClass) {
        this.splashClass = splashClass;
    }

    public void setPollingCommandProcessorClass(Class<?> pollingProcessorClass) {
        this.pollingProcessorClass = pollingProcessorClass;
    }

    public void setMainClass(Class<?> mainClass) {
        this.mainClass = mainClass;
    }

    public void setValidateServerClass(Class<?> validateServerClass) {
        this.validateServerClass = validateServerClass;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String[] getDomains() {
        return domains;
    }

    /**
     * Kept only in the field until attemptLogin copies it into the preferences.
     */
    protected void setUrl(String url) {
        mURL = url;
    }

    protected String getUrl() {
        return mURL;
    }

    public String getPasswordSelected() {
        return mPasswordSelected;
    }

    public void setPasswordSelected(String userPassword) {
        this.mPasswordSelected = userPassword;
    }

    public String getDomainSelected() {
        return mDomainSelected;
    }

    public void setDomainSelected(String domain) {
        this.mDomainSelected = domain;
    }

    public String getCompanyOwned() {
        return mCompanyOwned;
    }

    public void setCompanyOwned(String companyOwned) {
        this.mCompanyOwned = companyOwned;
    }

    /**
     * Reads the server URL and, when a domains array is present, the user, domains and
     * company-owned values, pushing them into the login page if its view exists. An intent with no
     * extras changes nothing. Domains missing while other extras are present sends the user back
     * to validateServerClass.
     */
    protected void obtainDataFromIntent(Intent fromValidateSearch) {
        if (fromValidateSearch.getExtras() != null) {
            setUrl(fromValidateSearch.getStringExtra("server"));

            //Checks if domains were sent
            if (fromValidateSearch.getStringArrayExtra("domains") != null) {
                mUserName = fromValidateSearch.getStringExtra("user");
                domains = fromValidateSearch.getStringArrayExtra("domains");
                mCompanyOwned = fromValidateSearch.getStringExtra("companyOwned");
                // Early on, the pager may not have attached its fragments yet; the values then
                // stay only in the fields.
                if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
                    LoginFragment loginFragment = wizardPage(LoginFragment.class);

                    if (loginFragment != null && loginFragment.getView() != null) {
                        loginFragment.setTxtUser(mUserName);
                        loginFragment.validateDomains(domains);
                        loginFragment.setCompanyOwned(mCompanyOwned);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.msg_error_incorrect_domains_info), Toast.LENGTH_LONG).show();
                //Go back to the server validation screen
                Intent i = new Intent(getApplicationContext(), validateServerClass);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * Tasks receive this activity as their Context through IEnrollmentTasks.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Clears the current task before moving on, so a later save does not replay a finished step.
     * The result type depends on the id: String[] for login, Boolean for the two confirmations,
     * String for the registration id. getGCMRegisterId also calls this directly when an id is
     * already cached.
     */
    @Override
    public void onEnrollmentTaskSuccessCallback(ENROLLMENT_TASK_ID taskId, Object result) {

        //Track completed task and launch next step
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mCurrentAsyncTask = null;

        //Depending on the taskId, the appropriate callback is executed
        if (taskId == ENROLLMENT_TASK_ID.USER_LOGIN) {
            // The login response array is decoded in userLoginTaskCallback.
            userLoginTaskCallback((String[]) result);
        } else if (taskId == ENROLLMENT_TASK_ID.SEND_EULA_CONFIRMATION) {
            if ((Boolean) result) {
                sendEULAConfirmationCallback();
            } else {
                restoreToDefaultEnrollmentState();
            }
        } else if (taskId == ENROLLMENT_TASK_ID.SEND_ADMIN_PERMISSIONS_CONFIRMATION) {
            if ((Boolean) result) {
                sendAdministrationPermissionsConfirmationTaskCallBack();
            } else {
                restoreToDefaultEnrollmentState();
            }
        } else if (taskId == ENROLLMENT_TASK_ID.GET_GCM_ID) {
            // storeRegistrationId saves the id and then sends it, so the next callback id here is
            // SEND_GCM_REGISTRATION_ID.
            storeRegistrationId((String) result);
        } else if (taskId == ENROLLMENT_TASK_ID.SEND_GCM_REGISTRATION_ID) {
            getRegistrationIdTaskCallback();
        }

    }

    /**
     * Does nothing beyond dismissing the dialog once the enrolled status is set. Error code 0 on
     * the admin or registration-id steps shows a retry dialog; on any other step it resumes from
     * the stored flags and shows a server-communication error.
     */
    @Override
    public void onEnrollmentTaskErrorCallback(ENROLLMENT_TASK_ID taskId, int errorCode, String errorMessage) {
        //Task has completed, dismiss progressDialog and remove callback
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mCurrentAsyncTask = null;

        //Display error alert and restore to previous enrollment step
        if (!PreferencesManager.getInstance(this).getStatusEnrolled()) {

            String title = res.getString(R.string.dialog_error);
            String buttonText = res.getString(R.string.dialog_retry);

            ArandaLog.d("TaskId: " + taskId.name() + " - ErrorCode: " + errorCode + " - ErrorMessage: " + errorMessage);
            Logger.log(this, "Error", TAG, "onEnrollmentTaskErrorCallback", "TaskId: " + taskId.name() + " - ErrorCode: " + errorCode + " - ErrorMessage: " + errorMessage);

            // Codes 1 to 9, 12 to 14 and 20 each show their own message and reset enrollment; 15
            // is treated as a finished registration; any other code only dismisses the dialog.
            switch (errorCode) {
                case 0:
                    if (taskId == ENROLLMENT_TASK_ID.SEND_ADMIN_PERMISSIONS_CONFIRMATION) {
                        showNetworkConnectionErrorDialog(res.getString(R.string.dialog_send_admin_error_msg));
                    } else if (taskId == ENROLLMENT_TASK_ID.GET_GCM_ID) {
                        showNetworkConnectionErrorDialog(res.getString(R.string.dialog_get_gcm_id_error_msg));
                    } else if (taskId == ENROLLMENT_TASK_ID.SEND_GCM_REGISTRATION_ID) {
                        showNetworkConnectionErrorDialog(res.getString(R.string.dialog_send_gcm_id_error_msg));
                    } else {
                        restoreEnrollmentState();
                        Util.showServerCommunicationErrorDialog(this);
                    }
                    break;
                case 1:
                    Util.singleButtonAlertDialog(this, title, res.getString(R.string.msg_error_unknown), buttonText);
                    restoreToDefaultEnrollmentState();
                    break;
                case 2:
                    Util.singleButtonAlertDialog(this, title, res.getString(R.string.msg_error_expired), buttonText);
                    restoreToDefaultEnrollmentState();
                    break;
                case 3:
                    Util.singleButtonAlertDialog(this, title, res.getString(R.string.msg_error_bad_cred), buttonText);
                    restoreToDefaultEnrollmentState();
                    break;
                case 4:
                    Util.singleButtonAlertDialog(this, title, res.getString(R.string.msg_error_already_enroll), buttonText);
                    restoreToDefaultEnrollmentState();
                    break;
                case 5:
                    Util.singleButtonAlertDialog(this, title, res.getString(R.string.msg_error_imei), buttonText);
                    restoreToDefaultEnrollmentState();
                    break;
                case 6:
                case 12:
                    Util.singleButtonAlertDialog(this, title, res.getString(R.string.msg_error_cancel), buttonText);
                    restoreToDefaultEnrollmentState();
                    break;
                case 7:
                    Util.singleButtonAlertDialog(this, title, res.getString(R.string.msg_error_format), buttonText);
                    restoreToDefaultEnrollmentState();
                    break;
                case 8:
                    Util.singleButtonAlertDialog(this, title, res.getString(R.string.msg_error_used), buttonText);
                    restoreToDefaultEnrollmentState();
                    break;
                case 9:
                    // Codes 9, 13, 14 and 20 label the single button with OK instead of Retry.
                    Util.singleButtonAlertDialog(this, title, res.getString(R.string.msg_error_max_attempts), res.getString(R.string.dialog_ok));
                    restoreToDefaultEnrollmentState();
                    break;
                case 13:
                    Util.singleButtonAlertDialog(this, title, res.getString(R.string.msg_error_no_pending_enrollment), res.getString(R.string.dialog_ok));
                    restoreToDefaultEnrollmentState();
                    break;
                case 14:
                    Util.singleButtonAlertDialog(this, title, res.getString(R.string.msg_error_incorrect_platform), res.getString(R.string.dialog_ok));
                    restoreToDefaultEnrollmentState();
                    break;
                case 15:
                    // Goes through the same completion path as a successful registration-id send.
                    getRegistrationIdTaskCallback();
                    break;
                case 20:
                    // getGCMRegisterId reports a failed Firebase id request with this code.
                    Util.singleButtonAlertDialog(this, title, res.getString(R.string.msg_error_register_gcm_id), res.getString(R.string.dialog_ok));
                    restoreToDefaultEnrollmentState();
                    break;
            }
        }
    }

    /**
     * Only clears the dialog and the task reference; the wizard does not move, because after
     * recreation onRestoreInstanceState starts the step again.
     */
    @Override
    public void onEnrollmentTaskCanceledCallback(ENROLLMENT_TASK_ID taskId) {
        //Task has completed, dismiss progressDialog
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mCurrentAsyncTask = null;
    }

    /*
     * Specific Callback methods
     */

    /**
     * Callback for login attempt. If login is OK, then it updates the EULA
     * information with the server information and loads the EULA text into
     * the terms fragment
     */
    private void userLoginTaskCallback(String[] response) {
        // Index 0 is the enrollment code and index 1 the terms text. Index 2, when present and not
        // empty, is parsed with Boolean.valueOf, so anything other than "true" (ignoring case)
        // counts as false. Index 3 is the enterprise name, used only on a device-owner device. For
        // example, {"c1", "terms", "true", "Org"} on a device-owner device stores server support
        // as true and shows the enterprise dialog for "Org".
        PreferencesManager.getInstance(this).setEnrollmentCode(response[0]);
        PreferencesManager.getInstance(this).setTermAndConditions(response[1]);
        if (response.length >= 3 && !response[2].equals("")) {
            PreferencesManager.getInstance(this).setFlagAndroidWSupportedServer(Boolean.valueOf(response[2]));
            if (response.length >= 4) {
                if (Util.isDeviceOwner(this)) {
                    PreferencesManager.getInstance(this).setEnterpriseName(response[3]);
                    showEnterprisePropertyDialog();
                }
            }
        } else {
            PreferencesManager.getInstance(this).setFlagAndroidWSupportedServer(false);
        }
        // The terms page must already be attached; wizardPage returns null when it is not.
        TOSFragment tos = wizardPage(TOSFragment.class);
        tos.setLicenseText();
        clearFocus();
        // Login runs from page 0, so this moves to the terms page.
        moveToNextStep();
    }

    /**
     * Callback for accepting enterprise license. If accepted then admin
     * permissions are requested, otherwise request user logoFf
     */
    private void sendEULAConfirmationCallback() {
        // Agreement is stored before anything else, so restoreEnrollmentState will not show the
        // terms page again.
        PreferencesManager.getInstance(this).setStatusAgreeLicense(true);
        mEnrollmentViewPager.setCurrentItem(2);

        // There are three cases. A non-owner device with managed-profile support on both sides
        // provisions a work profile. An inactive admin component asks for admin rights. A device
        // owner with full support is marked granted and enrolled and goes to the splash screen. If
        // none applies, the wizard stays on page 2.
        if (!Util.isDeviceOwner(this) && PreferencesManager.getInstance(this).getFlagAndroidWSupportedMobile() && PreferencesManager.getInstance(this).getFlagAndroidWSupportedServer()) {
            profileInstall();
        } else if (!DependenciesChecker.checkDeviceAdmin(this, adminClass)) {
            setActiveAdmin();
            moveToNextStep();
        } else if (Util.isDeviceOwner(this) && PreferencesManager.getInstance(this).getFlagAndroidWSupportedMobile() && PreferencesManager.getInstance(this).getFlagAndroidWSupportedServer()) {
            PreferencesManager.getInstance(getApplicationContext()).setStatusGrantedAdministratorPermissions(true);
            PreferencesManager.getInstance(this).setStatusEnrolled(true);
            launchSplashActivity();
        }
    }

    /**
     * Launches managed profile provisioning for this application; used when
     * the application is not the device owner
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void profileInstall() {
        // Builds the managed-profile provisioning intent for this package and starts it with
        // request code 3, but only when some activity can handle it; otherwise nothing happens.
        Intent provisioningIntent = new Intent(ACTION_PROVISION_MANAGED_PROFILE);
        provisioningIntent.putExtra(EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME, getApplicationContext().getPackageName());

        // The granted and enrolled flags are true only while the admin extras bundle is collected,
        // then set back to false, so the stored state after this method still shows an unfinished
        // enrollment.
        PreferencesManager.getInstance(getApplicationContext()).setStatusGrantedAdministratorPermissions(true);
        PreferencesManager.getInstance(this).setStatusEnrolled(true);
        PersistableBundle adminExtras = GetDataCollection.getApplicationConfiguration(this);
        provisioningIntent.putExtra(EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras);
        PreferencesManager.getInstance(getApplicationContext()).setStatusGrantedAdministratorPermissions(false);
        PreferencesManager.getInstance(this).setStatusEnrolled(false);

        // The skip-encryption extra is added only from Android N on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setSkipEncryption(provisioningIntent);
        }
        
        if (provisioningIntent.resolveActivity(getPackageManager()) != null) {
            // The listener hook runs only from Lollipop up to, but not including, N.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                setManagedProfileListener();
            }
            startActivityForResult(provisioningIntent, 3);
        }
    }

    /**
     * Does nothing here; since it is protected, a subclass can override it.
     */
    protected void setManagedProfileListener() {
        //empty implementation
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setSkipEncryption(Intent provisioningIntent) {
        provisioningIntent.putExtra(EXTRA_PROVISIONING_SKIP_ENCRYPTION, true);
    }

    /**
     * Callback for accepting administration permissions. Gets the registration
     * id, or validates the license first when waiting for ELM
     */
    private void sendAdministrationPermissionsConfirmationTaskCallBack() {
        // Marking admin as granted first makes restoreEnrollmentState resume at page 2 and lets
        // the admin dialog's Retry skip the admin request while waiting for ELM.
        PreferencesManager.getInstance(getApplicationContext()).setStatusGrantedAdministratorPermissions(true);
        if (!PreferencesManager.getInstance(getApplicationContext()).getWaitForELM()) {
            getGCMRegisterId();
        } else {
            BusProvider.getInstance().post(produceLicenseEvent());
        }
    }

    /**
     * Method to store the registration id used to identify devices into the
     * server
     */
    private void storeRegistrationId(String regId) {
        // The app version code is stored with the id, matching the log line.
        int appVersion = Util.getVersionCodeApp(this);
        ArandaLog.d("Saving regId on app version " + appVersion);

        PreferencesManager.getInstance(this).setRegistrationId(regId);
        PreferencesManager.getInstance(this).setVersionApp(appVersion);

        // Sending follows storing at once, so SendRegistrationIdTask reads the id that was just
        // saved.
        sendGCMRegisterId();
    }

    /**
     * Method to look for the device registration id used to identify devices
     * into the server
     */
    protected void getGCMRegisterId() {
        // A registration id already returned by GCMGetIdTask.getRegistrationId goes straight to
        // the success callback. Otherwise a Firebase instance id is requested asynchronously and
        // its listener reports success with the token, or failure with error code 20.
        createAndShowProgressDialog();
        GCMGetIdTask mGetGCMIdTask = new GCMGetIdTask(this);
        mCurrentAsyncTask = mGetGCMIdTask;
        String mRegId = mGetGCMIdTask.getRegistrationId(this);

        if (!mRegId.isEmpty()) {
            onEnrollmentTaskSuccessCallback(ENROLLMENT_TASK_ID.GET_GCM_ID, mRegId);
        } else {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {

                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        onEnrollmentTaskErrorCallback(ENROLLMENT_TASK_ID.GET_GCM_ID, 20, task.getException().toString());
                        return;
                    }

                    String token = task.getResult().getToken();
                    ArandaLog.d("-------------------------");
                    ArandaLog.d("Reg id obtained");
                    ArandaLog.d("-------------------------");
                    onEnrollmentTaskSuccessCallback(ENROLLMENT_TASK_ID.GET_GCM_ID, token);
                }
                

            });
        }
    }

    /**
     * Method to send the device registration id to the server to identify
     * devices
     */
    private void sendGCMRegisterId() {
        // Sends the stored registration id with the enrollment code; a save during the send
        // records step 4.
        createAndShowProgressDialog();
        SendRegistrationIdTask mGetRegIdTask = new SendRegistrationIdTask(this, PreferencesManager.getInstance(this).getEnrollmentCode());
        mCurrentAsyncTask = mGetRegIdTask;
        mGetRegIdTask.execute();
    }

    /**
     * Callback for sending the registration id to the server. Sets the
     * enrolled flag as true and launches the main activity
     */
    private void getRegistrationIdTaskCallback() {
        // Enrollment is marked complete before the message and the hook run, so error callbacks
        // after this point are ignored and restarts go straight to the main screen.
        PreferencesManager.getInstance(this).setStatusEnrolled(true);
        showKNOXSuccessMessage();
        activeRequestPermissionsKnox();
        launchMainActivity();
    }

    /**
     * Does nothing here; since it is public and not final, a subclass can override it.
     */
    public void activeRequestPermissionsKnox() {
        //empty implementation
    }

    /**
     * Method to trigger an ValidateLicenseEvent
     */
    @Produce
    public ValidateLicenseEvent produceLicenseEvent() {
        // The event always carries true; it is posted both when admin confirmation finishes while
        // waiting for ELM and when resuming with ELM still unauthorized.
        ValidateLicenseEvent licenseEvent = new ValidateLicenseEvent(true);
        return licenseEvent;
    }

    /**
     * Method to show KNOX success message when validation native OK
     */
    private void showKNOXSuccessMessage() {
        // Reads a package name stored under the same key in a private preferences file; three
        // specific package names select one of two toast messages, and any other value, including
        // the empty default, shows nothing.
        SharedPreferences mSharedPreferences = getContext().getSharedPreferences("PACKAGE_NAME", MODE_PRIVATE);
        String packageName = mSharedPreferences.getString("PACKAGE_NAME", "");
        String message = "";
        if (packageName.equals("com.belledor.amdm.android") || packageName.equals("com.belledor.amdm.lg")) {
            message = res.getString(R.string.msg_validation);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        } else if (packageName.equals("com.belledor.amdm.samsungnew")) {
            message = res.getString(R.string.msg_knox_validation);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only delegates to the superclass; this activity handles no permission results itself.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
