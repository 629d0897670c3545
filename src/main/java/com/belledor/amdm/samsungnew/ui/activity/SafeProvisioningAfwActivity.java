/*
 * Samsung-specific provisioning screen that plugs Samsung classes into the shared provisioning
 * flow and handles the ELM license step. onCreate registers the admin receiver, main and splash
 * screens, and either job-based (Oreo and newer) or service-based polling and command-processor
 * classes, then subscribes to the event bus before the base setup runs. getELMTokenToServer
 * fetches a token through an async task, and the success and error callbacks store it or restore
 * the provisioning state. A FinishEnrollmentELM bus event then either records acceptance and moves
 * on to the splash screen, or records rejection and offers a retry that calls
 * onStartValidateELMLicense again.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.amdm.samsungnew.commandprocessor.JobSafeCommandProcessor;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessor;
import com.belledor.amdm.samsungnew.services.polling.SafePollingJobScheduler;
import com.belledor.amdm.samsungnew.services.polling.SafePollingService;
import com.belledor.amdm.samsungnew.task.ELMAsyncAfwTask;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.FinishEnrollmentELM;
import com.belledor.common.android.ui.activity.ProvisioningAfwActivity;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Util;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.squareup.otto.Subscribe;

public class SafeProvisioningAfwActivity extends ProvisioningAfwActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {


        // All class setters run before super.onCreate below, so they are already in place when the
        // base activity's creation code executes.
        setAdministratorClass(SafeDeviceAdminReceiver.class);
        setMainClass(SafeMainActivity.class);
        setSplashClass(SafeSplashActivity.class);

        // Oreo and newer get the job-scheduler and job command processor; older releases get the
        // plain service and command processor.
        if (Util.isOreoOrHigher()) {
            setPollingProcessorClass(SafePollingJobScheduler.class);
            setComanProcessorClass(JobSafeCommandProcessor.class);
        }
        else {
            setPollingProcessorClass(SafePollingService.class);
            setComanProcessorClass(SafeCommandProcessor.class);
        }

        /* Listener el enroll.*/
        BusProvider.getInstance().register(this);
        // The bus registration made just above is undone in onDestroy, so bus events reach this
        // activity only between creation and destruction.
        super.onCreate(savedInstanceState);

    }


    @Override
    public ComponentName getComponenName() {
       return SafeDeviceAdminReceiver.getComponentName(this);
    }

    @Override
    public boolean isSamsungDevice() {
        return true;
    }




    @Override
    public void onStartValidateELMLicense() {
        ArandaLog.d("Use ELM Server sign");
        String token = PreferencesManager.getInstance(getApplicationContext()).getELMToken();

        // Knox API levels below 24 activate through the legacy EnterpriseLicenseManager using the
        // stored ELM token; level 24 and above call KnoxEnterpriseLicenseManager with a fixed key
        // string. Either way this method only requests activation and learns nothing of the
        // outcome.
        if(EnterpriseDeviceManager.getAPILevel() < 24) {
            EnterpriseLicenseManager mLicenseMgr = EnterpriseLicenseManager.getInstance(getApplicationContext());
            mLicenseMgr.activateLicense(token);
        } else {
            KnoxEnterpriseLicenseManager.getInstance(getApplicationContext()).activateLicense("KNOX_LICENSE_KEY_PLACEHOLDER");

        }
    }

    /**
     * Otto calls this when a FinishEnrollmentELM event is posted while the activity is registered;
     * result.start chooses between acceptance and rejection.
     */
    @Subscribe
    public void onFinishEnrollmentELM(FinishEnrollmentELM result) {

        if(result.start) {
            ArandaLog.d("Accept ELM permissions");
            PreferencesManager.getInstance(this).setELMAuthStatus(true);
            // Once the license is accepted, the stored token is cleared and the wait-for-ELM flag
            // is turned off.
            PreferencesManager.getInstance(this).setELMToken(null);
            PreferencesManager.getInstance(this).setWaitForELM(false);
            // The splash screen is started and this activity finished, so the flow resumes from
            // the splash's own routing.
            Intent intent  = new Intent(this, SafeSplashActivity.class);
            startActivity(intent);
            finish();
        } else {
            ArandaLog.d("Reject ELM permissions");
            PreferencesManager.getInstance(this).setELMAuthStatus(false);
            // On rejection the activity stays open and shows the retry/exit dialog.
            showAdministrationDialog();
        }

    }

    /**
     * Builds a dialog with two buttons: Retry requests license activation again, and Exit closes
     * this activity.
     */
    public void showAdministrationDialog() {

        // Launch dialog advise
        AlertDialog.Builder adminAlertBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must press Retry
        // or Exit.
        adminAlertBuilder.setCancelable(false);
        adminAlertBuilder.setTitle(getResources().getString(R.string.dialog_admin));
        adminAlertBuilder.setMessage(getResources().getString(R.string.dialog_admin_msg));
        adminAlertBuilder.setPositiveButton(getResources().getString(R.string.dialog_retry), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Activation is requested before the dialog is dismissed; a new rejection event
                // will show a fresh dialog.
                onStartValidateELMLicense();
                dialog.dismiss();
            }
        });
        adminAlertBuilder.setNegativeButton(getResources().getString(R.string.dialog_exit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog adminAlertDialog = adminAlertBuilder.create();
        adminAlertDialog.show();
    }


    @Override
    public void getELMTokenToServer() {

        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);

        // The progress dialog is indeterminate and not cancelable, and it is kept in the inherited
        // mProgressDialog field.
        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.message_dialog_elm_samsung),true,false);

        // The path is appended to the stored server URL with no separator added, so that URL must
        // already end with a slash.
        String url = preferencesManager.getUrlServer() + "WS/Mobile/SamsungELM.svc/getauth/true";
        // The running task is kept in mCurrentAsyncTask; its result comes back through the two
        // callbacks below.
        mCurrentAsyncTask = new ELMAsyncAfwTask(this).execute(url);

    }


    @Override
    public void onProvisioningAfwTaskSuccessCallback(PROVISIONING_AFW_TASK_ID taskId, Object data) {
        // Only GET_ELM_TOKEN is handled here, and its data must be a String or the cast throws;
        // every other task id goes to the base class.
        if (taskId == PROVISIONING_AFW_TASK_ID.GET_ELM_TOKEN) {
            PreferencesManager.getInstance(this).setELMToken((String) data);
            restoreProvisioningState();
        }else
            super.onProvisioningAfwTaskSuccessCallback(taskId, data);
    }

    @Override
    public void onProvisioningAfwTaskErrorCallback(PROVISIONING_AFW_TASK_ID taskId, int errorCode, String responseXML) {
        // On a token error, provisioning state is restored before the communication error dialog
        // is shown, and the stored token is left unchanged.
        if (taskId == PROVISIONING_AFW_TASK_ID.GET_ELM_TOKEN) {
            restoreProvisioningState();
            Util.showServerCommunicationErrorDialog(this);
        }else
            super.onProvisioningAfwTaskErrorCallback(taskId, errorCode, responseXML);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus before the base teardown, matching the registration in
        // onCreate.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }


}
