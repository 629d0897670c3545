/*
 * Drives a device through work-profile provisioning as a chain of steps: enable the managed
 * profile, check the managed-account environment, obtain and send a push registration id, wait for
 * the user's account token, add the work account, then report it to the server. Completion flags
 * in PreferencesManager record which steps are done, and restoreProvisioningState reads them to
 * start the first unfinished step. Each step reports back through
 * onProvisioningAfwTaskSuccessCallback or onProvisioningAfwTaskErrorCallback, which start the next
 * step, retry, or show a dialog. mCurrentAsyncTask and mProgressDialog are shared across steps and
 * cleared or dismissed by the callbacks and lifecycle methods. The splash, main and
 * command-processor classes must be set through the setters before the steps that launch or pass
 * them run.
 */
package com.belledor.common.android.ui.activity;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.callback.IProvisioningAfwTasks;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.provider.ObtainTokenEvent;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.task.EnabledProfileWaitLaunchSplashTask;
import com.belledor.common.android.task.GCMGetIdAfwTask;
import com.belledor.common.android.task.SendAndroidFWTokenSet;
import com.belledor.common.android.task.SendRegistrationIdAfwTask;
import com.belledor.common.android.task.SendRegistrationIdTask;
import com.belledor.common.android.task.WaitUserTokenAfw;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.ManagedConfigurationsSupport;
import com.google.android.apps.work.dpcsupport.WorkAccountAddedCallback;
import com.google.android.apps.work.dpcsupport.WorkingEnvironmentCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.otto.Produce;

public class ProvisioningAfwActivity extends BaseActionBarActivity implements IProvisioningAfwTasks {
    
	/**
	 * Identifies which step is reporting to the callback methods, so one pair of callbacks can
	 * route every step's result.
	 */
	public enum PROVISIONING_AFW_TASK_ID {
        ENABLED_PROFILE, ENSURE_ENVIRONMENT, GET_GCM_ID, SEND_GCM_REGISTRATION_ID, USER_TOKEN_AFW, SET_TOKEN_AFW, SEND_SET_TOKEN_AFW, GET_ELM_TOKEN
    }

    /**
     * Bundle key for the step to resume after recreation: 0 enable profile, 1 environment, 2 get
     * id, 3 send id, 4 wait token, 5 add account, 6 send token set, as dispatched in
     * onRestoreInstanceState.
     */
    protected static final String CURRENT_STEP_KEY = "step";
    private static final String TAG = "ProvisioningAfwActivity";
    /**
     * Compared with the error text from ensureWorkingEnvironment's failure callback to choose
     * which dialog to show.
     */
    private static final String PLAY_STORE_OUTDATED = "PLAY_STORE_OUTDATED";
    private static final String PLAY_SERVICES_UPDATE_FAILED_TO_START = "PLAY_SERVICES_UPDATE_FAILED_TO_START";

    private AndroidForWorkAccountSupport androidForWorkAccountSupport;
    private ManagedConfigurationsSupport managedConfigurationsSupport;
    protected ProgressDialog mProgressDialog;
    /**
     * Task of the step now running, or null. The callbacks clear it, and onSaveInstanceState uses
     * its type to pick the step to save.
     */
    protected AsyncTask mCurrentAsyncTask;
    private Class<?> adminClass;

    private Class<?> splashClass;
    private Class<?> comandProcesorClass;
    private Class<?> mainClass;
    private AlertDialog alertDialog;
    /**
     * Set in onStop and consumed in onResume, so coming back from the background runs
     * restoreProvisioningState again.
     */
    private Boolean restaurar = false;
    /**
     * Number of step-4 retries so far. With requestMax 10, failures 1 to 10 each retry, the 11th
     * shows the retry dialog and resets this to 0.
     */
    private int requestCount = 0;
    private final int requestMax = 10; // Número maximo intentos para obtener el token del usuario de AndroidFW 
    private Class<?> pollingProcessorClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText(getResources().getString(R.string.lab_splash_afw_loading));
        textView.setVisibility(View.VISIBLE);
        getSupportActionBar().hide();
        setOrientation();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The profile is treated as fully set up only when both the installed flag and the
        // work-profile-completed flag are true.
        PreferencesManager prefInstance = PreferencesManager.getInstance(getApplicationContext());

        // Si el perfil ya quedo configurado, ir directo a la actividad principal
        if(prefInstance.getKeyStepOneProfileInstalled() && prefInstance.getKeyConfigWorkProfileCompleted()){
            launchMainActivity();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After a recreation the saved step is resumed by onRestoreInstanceState instead, which
        // runs before this method, so the flow is not started twice.
        if (savedInstanceState == null) {
            // Just started this page, so resume the provisioning flow from the saved preferences.
            restoreProvisioningState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the two task types below map to a saved step. Any other running task is cancelled
        // without a step being written.
        if (this.mCurrentAsyncTask != null) {
            if (this.mCurrentAsyncTask instanceof GCMGetIdAfwTask){
                outState.putInt(CURRENT_STEP_KEY, 2);
            }else if(this.mCurrentAsyncTask instanceof SendRegistrationIdTask) {
                outState.putInt(CURRENT_STEP_KEY, 3);
            }
            // Cancel any current task
            this.mCurrentAsyncTask.cancel(true);
            this.mCurrentAsyncTask = null;
        } else if (this.androidForWorkAccountSupport != null) {
            outState.putInt(CURRENT_STEP_KEY, 1);
        } else {
            // With no step in progress the key is dropped, so onRestoreInstanceState does nothing
            // and the activity waits for its next resume.
            if (outState.containsKey(CURRENT_STEP_KEY)) {
                outState.remove(CURRENT_STEP_KEY);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only called by the framework when a saved state exists. A missing key means no step was
        // in progress.
        if (savedInstanceState.containsKey(CURRENT_STEP_KEY)) {
            int savedStep = savedInstanceState.getInt(CURRENT_STEP_KEY);
            // Values 0 and 4 to 6 are handled even though onSaveInstanceState only writes 1 to 3.
            switch (savedStep) {
                case 1:
                    verifiedEnvironment();
                    break;
                case 2:
                    getGCMRegisterId();
                    break;
                case 3:
                    sendGCMRegisterId();
                    break;
                case 0:
                    enabledProfileOwner();
                    break;
                case 4:
                    waitForUserTokenAfw();
                    break;
                case 5:
                    setTokenUserAfw();
                    break;
                case 6:
                    sendAndroidFWTokenSet();
                    break;
            }
        }
    }

    /**
     * Sends the user to the launcher in a new task. Used after enabling the profile so
     * provisioning continues outside this screen.
     */
    private void goToHome(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * Metodo para restaurar los procesos de provisioning
     * */
    public void restoreProvisioningState() {
        PreferencesManager preferences = PreferencesManager.getInstance(this);

        // Step 0 runs only when this app is profile owner and the profile has not yet been
        // enabled. Otherwise the later steps are chosen.
        if (!Util.isProfileOwner(this) || preferences.getKeyEnabledProfileOwnerAFW()) {

            // With isSamsungDevice returning false in this class, both ELM branches are skipped
            // and control goes straight to the step ladder below.
            if(isSamsungDevice() && preferences.getWaitForELM() && preferences.getELMToken().equals("")){
                Log.i("entro","tokenEvent");
                getELMTokenToServer();
            }
            else{
                if(isSamsungDevice() && preferences.getWaitForELM()){
                    // When the ELM licence is not yet authorised, the flow stops here until
                    // onStartValidateELMLicense resumes it.
                    if(!PreferencesManager.getInstance(this).getELMAuthStatus()){
                        Log.i("entro","onStartValidateELMLicense");
                        onStartValidateELMLicense();
                        return;
                    }
                }

                // Verificacion de flujo de provisioning
                if (!preferences.getKeyStepTwoVerifiedEnvironment()) {
                    verifiedEnvironment();
                }else if (!preferences.getKeyStepThreeRegisterIdSend()) {


                    // A stored id means only the send failed earlier, so the id is resent instead
                    // of fetched again.
                    if(PreferencesManager.getInstance(this).getRegistrationId().equals("")) {
                        // obtiene un nuevo gcm id
                        Log.i("entro:", " a obtener nuevo token");
                        getGCMRegisterId();
                    } else{
                        // envia al servidor el token obtenido
                        sendGCMRegisterId();
                    }

                } else if (preferences.getKeyUserTokenAfw().equals("")) {
                    waitForUserTokenAfw();
                } else if (!preferences.getKeySetUserTokenAfw()) {
                    setTokenUserAfw();
                } else if (!preferences.getKeyConfigWorkProfileCompleted()) {
                    sendAndroidFWTokenSet();
                }
            }
        } else {
            Log.i("entro","enabledProfileOwner");
            enabledProfileOwner();
        }
    }

    /**
     * Entry point for the ELM token step. It does nothing in this class.
     */
    public void getELMTokenToServer() {}

    /**
     * Saves the registration ID and the app versionCode through
     * {@code PreferencesManager} and sends the ID to the server.
     *
     * @param regId registration ID
     */
    private void storeRegistrationId(String regId) {
        // The version code is stored next to the id. Step 3 then starts right away, so a new id is
        // always sent once it is saved.
        int appVersion = Util.getVersionCodeApp(this);
        ArandaLog.d("Saving regId on app version " + appVersion);
        PreferencesManager.getInstance(this).setRegistrationId(regId);
        PreferencesManager.getInstance(this).setVersionApp(appVersion);
        sendGCMRegisterId();
    }

    // Step 1 Metodo para validar el entorno de AndroidFW
    //Verificamos que tengamos conexion a internet, sin esto no tendremos acceso a la cuenta Alias AFW
    protected void verifiedEnvironment(){
        // Without a connection, checkNetworkConnection shows its own dialog and this step does not
        // start. The flow resumes from onActivityResult after the settings screen closes.
        if(checkNetworkConnection()){

            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                createAndShowProgressDialog();
            }

            // Both helpers are built with the same admin component, created once and reused by
            // step 5.
            ComponentName fauxAdminComponentName = getComponenName();

            if (this.managedConfigurationsSupport == null) {
                this.managedConfigurationsSupport = new ManagedConfigurationsSupport(this, fauxAdminComponentName);
            }

            if(this.androidForWorkAccountSupport == null){
                this.androidForWorkAccountSupport = new AndroidForWorkAccountSupport(this, fauxAdminComponentName);
            }

            // Basic enablement of managed configurations
            this.managedConfigurationsSupport.enableManagedConfigurations();

            ensureWorkingEnvironment();

        }
    }
    /**
     * STEP 0
     * Metodo para obtener el perfil de trabajo
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void enabledProfileOwner() {
        // The preference flag makes the profile name and enable calls run only once. The splash
        // task and the jump to the launcher below run on every call.
        if (!PreferencesManager.getInstance(this).getKeyEnabledProfileOwnerAFW()) {
            String method = "enabledProfileOwner";
            ComponentName fauxAdminComponentName = getComponenName();
            // setProfileName and setProfileEnabled need this app to be profile owner, which
            // restoreProvisioningState checks before calling this step.
            DevicePolicyManager myDevicePolicyMgr = (DevicePolicyManager) getSystemService(this.DEVICE_POLICY_SERVICE);
            myDevicePolicyMgr.setProfileName(fauxAdminComponentName, getResources().getString(R.string.managed_profile_owner));
            myDevicePolicyMgr.setProfileEnabled(fauxAdminComponentName);
            Log.i("profile", "enabled");
            Logger.log(this, "Information", TAG, method, "Profile enabled");
            PreferencesManager.getInstance(this).setKeyEnabledProfileOwnerAFW(true);
        }

        // The wait task runs in the background while the user is sent to the launcher. The
        // ENABLED_PROFILE branch of the success callback then opens splashClass.
        EnabledProfileWaitLaunchSplashTask enabledProfileWaitLaunchSplashTask = new EnabledProfileWaitLaunchSplashTask(this);
        enabledProfileWaitLaunchSplashTask.execute();
        goToHome();
    }



    // Step 5 Metodo para agregar la cuenta de AndroidFW con el token del usuario
    protected void setTokenUserAfw() {

        // Adds the managed account from the token that step 4 stored. Success goes to step 6, and
        // failure clears that token and reopens step 3.
        if (checkNetworkConnection()) {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                createAndShowProgressDialog();
            }

            ComponentName fauxAdminComponentName = getComponenName();

            // After a recreation that skipped step 1, the helper may not exist yet, so it is
            // created here as well.
            if (this.androidForWorkAccountSupport == null) {
                this.androidForWorkAccountSupport = new AndroidForWorkAccountSupport(this, fauxAdminComponentName);
            }

            // restoreProvisioningState only reaches this step once this preference is non-empty.
            String mTokenBean = PreferencesManager.getInstance(this).getKeyUserTokenAfw();
            addAndroidForWorkAccount(mTokenBean);

        }
    }

    // Step 6 Metodo llamado al servidor para enviar el token obtenido
    protected void sendAndroidFWTokenSet() {
        // Step 6 reports the added account to the server through SendAndroidFWTokenSet. Success
        // marks the work profile complete.
        if(checkNetworkConnection()){
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                createAndShowProgressDialog();
            }
            SendAndroidFWTokenSet sendAndroidFWTokenSet = new SendAndroidFWTokenSet(this);
            this.mCurrentAsyncTask = sendAndroidFWTokenSet;  // Store the running task and execute it
            sendAndroidFWTokenSet.execute();
        }
    }

    // Step 2
    protected void getGCMRegisterId() {

        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            createAndShowProgressDialog();
        }

        GCMGetIdAfwTask mGetGCMIdAfwTask = new GCMGetIdAfwTask(this); // Retrieve the GCM registration ID (wrapped in a task)
        // Storing the task lets onSaveInstanceState save step 2 while the id lookup is pending.
        this.mCurrentAsyncTask = mGetGCMIdAfwTask; // Store the running task
        String mRegId = mGetGCMIdAfwTask.getRegistrationId(this);

        // A non-empty cached id skips the Firebase request and goes straight to storing and
        // sending it.
        if (!mRegId.isEmpty()) {
            onProvisioningAfwTaskSuccessCallback(PROVISIONING_AFW_TASK_ID.GET_GCM_ID,
                    mRegId);
        } else {

            // The listener is added without an executor, so it runs on the main thread and may
            // touch dialogs directly.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        // The fixed code 20 only appears in the log line. Routing uses the task
                        // id, which shows the id error dialog.
                        onProvisioningAfwTaskErrorCallback(PROVISIONING_AFW_TASK_ID.GET_GCM_ID,
                                20, task.getException().toString());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    ArandaLog.d("-------------------------");
                    ArandaLog.d("Reg id: " + token);
                    ArandaLog.d("-------------------------");
                    onProvisioningAfwTaskSuccessCallback(PROVISIONING_AFW_TASK_ID.GET_GCM_ID,
                            token);
                }
            });

        }
    }
    
    
    
    /**
     * Step 3 sends the stored id through SendRegistrationIdAfwTask. Success sets the step-three
     * flag and moves on to step 4.
     */
    private void sendGCMRegisterId() {
        if (checkNetworkConnection()) {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                createAndShowProgressDialog();
            }
            SendRegistrationIdAfwTask mGetRegIdTask = new SendRegistrationIdAfwTask(this); // Send the GCM registration ID (wrapped in a task)
            this.mCurrentAsyncTask = mGetRegIdTask; // Store the running task and execute it
            mGetRegIdTask.execute();
        }
    }

    // Step 4 WaitUserTokenAfw
    private void waitForUserTokenAfw() {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            createAndShowProgressDialog();
        }

        Log.i("Waiting", "User token...........");
        // Takes the class passed to setComanProcessorClass, so that setter must run before this
        // step.
        WaitUserTokenAfw mWaitTaskAFW = new WaitUserTokenAfw(this, comandProcesorClass); // Wait for the user token (wrapped in a task)
        this.mCurrentAsyncTask = mWaitTaskAFW; // Store the running task and execute it
        mWaitTaskAFW.execute();

    }

    private void createAndShowProgressDialog() {
        // Indeterminate and not cancelable. The guards before each call keep a second dialog from
        // stacking on a visible one.
        mProgressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.msg_dialog_linking_android_for_work), true, false);
    }

    @Override
    protected void onResume() {
        // Runs the restore before super.onResume, and only when onStop ran first, not on the first
        // resume after creation.
        if (restaurar) {
            restaurar = false;
            restoreProvisioningState();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Dialogs are dropped on pause. After onStop, the next resume runs
        // restoreProvisioningState, which shows them again as needed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        restaurar = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here stops a showing dialog from outliving the activity's window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void setAdministratorClass(Class<?> adminClass) {
        this.adminClass = adminClass;
    }

    public void setSplashClass(Class<?> splashClass) {
        this.splashClass = splashClass;
    }

    public void setMainClass(Class<?> mainClass) {
        this.mainClass = mainClass;
    }

    public void setComanProcessorClass(Class<?> commandProcessorClass) {
        this.comandProcesorClass = commandProcessorClass;
    }

    public void setPollingProcessorClass(Class<?> pollingProcessorClass) {
        this.pollingProcessorClass = pollingProcessorClass;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onProvisioningAfwTaskSuccessCallback(PROVISIONING_AFW_TASK_ID taskId, Object result) {
       // Cleared first, so onSaveInstanceState does not save a step that has already ended.
       this.mCurrentAsyncTask=null;

        //Creamos nuestro perfil de trabajo
        if (taskId == PROVISIONING_AFW_TASK_ID.ENABLED_PROFILE) {
            // Needs splashClass to have been set, because the Intent is built from it.
            Intent mSplash = new Intent(this, splashClass);
            startActivity(mSplash);
            finish();
        }

        // Step 1 Verificamos el entorno de AndroidFW
        else if (taskId == PROVISIONING_AFW_TASK_ID.ENSURE_ENVIRONMENT) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Instead of going on to step 2 here, the activity opens the splash and finishes. The
            // saved flag makes the next restoreProvisioningState skip step 1.
            PreferencesManager.getInstance(this).setKeyStepTwoVerifiedEnvironment(true);
            Intent mSplash = new Intent(this, splashClass);
            startActivity(mSplash);
            finish();
        }

        // Step 2 Obtenemos el RegId
        else if (taskId == PROVISIONING_AFW_TASK_ID.GET_GCM_ID) {
            // The result is the id string from getGCMRegisterId. storeRegistrationId saves it and
            // starts step 3.
            storeRegistrationId((String)result);
        }

        // Step 3 Enviamos el RegId al servidor
        else if (taskId == PROVISIONING_AFW_TASK_ID.SEND_GCM_REGISTRATION_ID) {
            PreferencesManager.getInstance(this).setKeyStepThreeRegisterIdSend(true);
            waitForUserTokenAfw();
        }

        // Step 4 Wait token user AFW.
        else if (taskId == PROVISIONING_AFW_TASK_ID.USER_TOKEN_AFW) {
            // The token itself is not taken from result. setTokenUserAfw reads it from
            // preferences.
            setTokenUserAfw();
        }

        // Step 5 setTokenUserAFW.
        else if (taskId == PROVISIONING_AFW_TASK_ID.SET_TOKEN_AFW) {
            // The flag is saved before step 6 starts, so a later restore resends the token set
            // instead of adding the account again.
            PreferencesManager.getInstance(this).setKeySetUserTokenAfw(true);
            sendAndroidFWTokenSet();
        }

        // Step 6 Enviamos el token al servidor.
        else if (taskId == PROVISIONING_AFW_TASK_ID.SEND_SET_TOKEN_AFW) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Setting this flag makes onCreate skip straight to the main activity on later
            // launches, once the installed flag is also set.
            PreferencesManager.getInstance(this).setKeyConfigWorkProfileCompleted(true);
            String menssage = getResources().getString(R.string.msg_provisioning);
            Toast.makeText(getApplicationContext(), menssage, Toast.LENGTH_LONG).show();
            launchMainActivity();
        }
    }

    @Override
    public void onProvisioningAfwTaskErrorCallback(PROVISIONING_AFW_TASK_ID taskId, int errorCode, String errorMessage) {
        // The progress dialog stays up during step-4 retries and is dismissed for every other
        // failed step.
        if (taskId != PROVISIONING_AFW_TASK_ID.USER_TOKEN_AFW) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        this.mCurrentAsyncTask = null;
        ArandaLog.d("TaskId: " + taskId.name() + " - ErrorCode: " + errorCode + " - ErrorMessage: " + errorMessage);
        Logger.log(this, "Error", TAG, "onEnrollmentTaskErrorCallback",
                "TaskId: " + taskId.name() + " - ErrorCode: " + errorCode + " - ErrorMessage: " + errorMessage);

        // The id failures show a dialog whose retry opens Wi-Fi settings if still offline, and
        // otherwise restarts the flow.
        if (taskId == PROVISIONING_AFW_TASK_ID.GET_GCM_ID) {
            this.showNetworkConnectionErrorDialog(getResources().getString(R.string.dialog_get_gcm_id_error_msg));
        }

        // Step 3 Enviamos el RegId al servidor que esta configurado
        else if (taskId == PROVISIONING_AFW_TASK_ID.SEND_GCM_REGISTRATION_ID) {
            this.showNetworkConnectionErrorDialog(getResources().getString(R.string.dialog_send_gcm_id_error_msg));
        }

        // Step 1 Verificamos el entorno de AndroidFW
        else if (taskId == PROVISIONING_AFW_TASK_ID.ENSURE_ENVIRONMENT) {
            // The message is the error's toString from the working-environment callback, compared
            // with the constant names. An outdated Play Store closes the activity, while a failed
            // Play Services update offers a retry.
            if (errorMessage.equals(PLAY_STORE_OUTDATED)) {
                createdDialogInformation(getResources().getString(R.string.update_google_play));
            }  else if(errorMessage.equals(PLAY_SERVICES_UPDATE_FAILED_TO_START)) {
                    createdDialogInformationRetryButton(getResources().getString(R.string.play_service_update_failed_to_start));
            } else {
                createdDialogInformation(getResources().getString(R.string.verified_connection));
            }
        }

        // Step 4 Esperamos el token del usuario de AndroidFW, reintentando hasta requestMax veces
        else if (taskId == PROVISIONING_AFW_TASK_ID.USER_TOKEN_AFW) {
            // Retries without a dialog or delay here. Any pause between attempts comes only from
            // the WaitUserTokenAfw task.
            if (requestCount < requestMax) {
                requestCount++;
                waitForUserTokenAfw();
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                createdDialogInformationRetryButton(getResources().getString(R.string.msg_dialog_request_token_failde));
                // Reset so that pressing retry on the dialog starts a fresh run of 10 retries.
                requestCount = 0;
            }
        }

        // Step 5 Failed al agregar la cuenta de AndroidFW
        else if (taskId == PROVISIONING_AFW_TASK_ID.SET_TOKEN_AFW) {
            // Clearing the token and the step-three flag sends restoreProvisioningState back to
            // step 3. That resends the stored id, or fetches a new one if none is stored, and then
            // waits for a new token.
            PreferencesManager.getInstance(this).setKeyUserTokenAfw("");
            PreferencesManager.getInstance(this).setKeyStepThreeRegisterIdSend(false);
            restoreProvisioningState();
        }

        // Step 6 Failed enviar al servidor el token del usuario
        else if (taskId == PROVISIONING_AFW_TASK_ID.SEND_SET_TOKEN_AFW) {
            // Retry runs restoreProvisioningState, which, with the set-token flag saved, goes
            // straight back to step 6.
            createdDialogInformationRetryButton(getResources().getString(R.string.msg_dialog_request_token_failde));
        }
    }

    @Override
    public void onProvisioningAfwTaskCanceledCallback(PROVISIONING_AFW_TASK_ID taskId) {
        // A cancelled task only clears the shared state. The flow continues when
        // restoreProvisioningState next runs.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        this.mCurrentAsyncTask = null;
    }

    private void launchMainActivity() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(getApplicationContext());
        // The installation date is saved as the phone's date and hour joined by one space, each
        // time this method runs.
        preferencesManager.setInstallationDate(Util.getDatePhone() + " " + Util.getHourPhone());
        Intent mainActivityIntent = new Intent(getApplicationContext(), mainClass);
        startActivity(mainActivityIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes provisioning from the back stack, so back does not return here.
        finish();
    }

    /**
     * Every step that needs the admin component gets it from here: the profile calls in step 0 and
     * both helpers built in steps 1 and 5.
     */
    public ComponentName getComponenName() {
        return null;
    }

    /**
     * Dialog that ends provisioning: its only button closes the activity. Used when the
     * environment check fails in a way a retry can't solve.
     */
    private void createdDialogInformation(String mensaje) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.lab_log_info));
        builder.setMessage(mensaje);
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();

            }
        });
        // Kept in alertDialog so onPause can dismiss it.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same layout as createdDialogInformation, but its button restarts the flow from the saved
     * flags instead of closing the activity.
     */
    private void createdDialogInformationRetryButton(String mensaje) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.lab_log_info));
        builder.setMessage(mensaje);
        builder.setPositiveButton(getResources().getString(R.string.dialog_retry_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                restoreProvisioningState();
            }
        });
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Needs androidForWorkAccountSupport to be already built, so it is only called from
     * verifiedEnvironment after the helper is created.
     */
    private void ensureWorkingEnvironment() {
        this.androidForWorkAccountSupport.ensureWorkingEnvironment(new WorkingEnvironmentCallback() {
            @Override
            public void onSuccess() {
                onProvisioningAfwTaskSuccessCallback(PROVISIONING_AFW_TASK_ID.ENSURE_ENVIRONMENT, "OK");
            }

            @Override
            public void onFailure(Error error) {
                onProvisioningAfwTaskErrorCallback(PROVISIONING_AFW_TASK_ID.ENSURE_ENVIRONMENT, 0, error.toString());
            }

            @Override
            public void onProgressChange(float progress) {
                super.onProgressChange(progress);
                if(mProgressDialog != null){
                    // Progress arrives as a fraction and is shown as a whole percent. For example,
                    // 0.456 becomes 45.6 and is formatted as "46".
                    String mProgress = String.format("%.0f", progress * 100);
                    mProgressDialog.setMessage(getResources().getString(R.string.msg_dialog_linking_android_for_work) +
                            getResources().getString(R.string.msg_dialog_verifing) + " " + mProgress + "%");
                    Log.i("Progreso ", "WorkingEnvironmentCallback :" + mProgress + "%");
                }
            }
        });
    }

    private void addAndroidForWorkAccount(String mTokenAfw) {
        // The account-name string s becomes the callback result. The SET_TOKEN_AFW branch ignores
        // it and only saves the completion flag.
        this.androidForWorkAccountSupport.addAndroidForWorkAccount(mTokenAfw, new WorkAccountAddedCallback() {
            @Override
            public void onAccountReady(Account account, String s) {
                onProvisioningAfwTaskSuccessCallback(PROVISIONING_AFW_TASK_ID.SET_TOKEN_AFW, s);
            }

            @Override
            public void onFailure(Error error) {
                onProvisioningAfwTaskErrorCallback(PROVISIONING_AFW_TASK_ID.SET_TOKEN_AFW, 0, error.toString());
            }
        });
    }

    /**
     * Error dialog for the id steps. Retry checks the connection again before choosing where to
     * go.
     */
    private void showNetworkConnectionErrorDialog(String msg) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getResources().getString(R.string.dialog_error));
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                NetworkReceiver nr = NetworkReceiver.getInstance(getApplicationContext());
                // Still offline opens Wi-Fi settings with request code 2, so onActivityResult
                // restarts the flow when the user returns.
                if(nr.checkInternetConnectionInterface() == null){
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 2);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }else{
                    restoreProvisioningState();
                }
            }
        });
        this.alertDialog = alertDialogBuilder.create();
        this.alertDialog.show();
    }

    /**
     * Returns false when NetworkReceiver reports no connection interface. It then hides the
     * progress dialog so the no-internet dialog shows in its place.
     */
    private boolean checkNetworkConnection(){

        boolean connected = false;
        NetworkReceiver nr = NetworkReceiver.getInstance(this);
        if(nr.checkInternetConnectionInterface() == null)
        {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
            builderDialog.setCancelable(false);
            builderDialog.setTitle(getResources().getString(R.string.dialog_internet));
            builderDialog.setMessage(getResources().getString(R.string.dialog_internet_msg));
            builderDialog.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 2);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            alertDialog = builderDialog.create();
            alertDialog.show();
        }
        else
        {
            connected = true;
        }

        return connected;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is used only for the Wi-Fi settings screens. The flow restarts whatever the
        // result code, so the connection is checked again by the next step.
        if (requestCode == 2) {
            restoreProvisioningState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Controls both ELM branches in restoreProvisioningState. It returns false in this class, so
     * they never run here.
     */
    public boolean isSamsungDevice(){
        return false;
    }

    public void onStartValidateELMLicense() {

    }

    /**
     * As an Otto producer, it gives new ObtainTokenEvent subscribers the current wait-for-ELM flag
     * when this object is registered on a bus.
     */
    @Produce
    public ObtainTokenEvent tokenEvent(){
        return new ObtainTokenEvent(PreferencesManager.getInstance(getApplicationContext()).getWaitForELM());
    }

}
