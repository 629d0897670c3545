/*
 * Samsung enrollment that handles three bus events for the ELM licence. A token request's answer
 * is stored and followed by login. A licence activation is started. The activation result leads
 * either to push registration or to the administration dialog. The polling class given to the
 * parent depends on the Android version. Each waiting step shows a non-cancelable progress dialog
 * in mProgressDialog, which the result handler dismisses.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.amdm.samsungnew.services.polling.SafePollingJobScheduler;
import com.belledor.amdm.samsungnew.services.polling.SafePollingService;
import com.belledor.amdm.samsungnew.task.ELMAsyncTask;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.provider.FinishEnrollmentELM;
import com.belledor.common.android.provider.ObtainTokenEvent;
import com.belledor.common.android.provider.ValidateLicenseEvent;
import com.belledor.common.android.ui.activity.EnrollmentActivity;
import com.belledor.common.android.util.AppConstants;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Util;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.squareup.otto.Subscribe;

/**
 * Samsung variant of the enrollment wizard. It wires in the Safe receiver and activities, and
 * handles the Knox licence (ELM token and activation) through the event bus.
 */
public class SafeEnrollmentActivity extends EnrollmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These classes must be set before super.onCreate, which builds the admin component from
        // the administrator class.
        setAdministratorClass(SafeDeviceAdminReceiver.class);
        setSplashClass(SafeSplashActivity.class);
        setMainClass(SafeMainActivity.class);
        setValidateServerClass(SafeValidateServerActivity.class);

        // From Oreo on, polling runs through the job scheduler; below it, through the long-running
        // service.
        if (Util.isOreoOrHigher()) {
            setPollingCommandProcessorClass(SafePollingJobScheduler.class);
        } else {
            setPollingCommandProcessorClass(SafePollingService.class);
        }

        // The parent registers this activity on the bus, which subscribes the handlers below.
        super.onCreate(savedInstanceState);
        obtainDataFromIntent(getIntent());
    }

    /**
     * Login waits for the ELM token: it is asked from the server, and the login goes on once it
     * is stored.
     */
    @Subscribe
    public void onObtainTokenEvent(ObtainTokenEvent event) {
        // Only start events act; any other is ignored.
        if (event.start) {
            mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.message_dialog_elm_samsung), true, false);
            // The stored server URL plus the token web method path.
            String url = PreferencesManager.getInstance(this).getUrlServer() + AppConstants.WebOperations.WEB_METHOD_GET_TOKEN;
            // The task reports back through this activity's enrollment callbacks below.
            mCurrentAsyncTask = new ELMAsyncTask(this).execute(url);
        }
    }

    @Override
    public void onEnrollmentTaskSuccessCallback(ENROLLMENT_TASK_ID taskId, Object result) {
        // The parent handles the result first; only GET_ELM_TOKEN adds work here.
        super.onEnrollmentTaskSuccessCallback(taskId, result);
        if (taskId == ENROLLMENT_TASK_ID.GET_ELM_TOKEN) {
            // Stored before login, which depends on the token.
            PreferencesManager.getInstance(this).setELMToken((String) result);
            sendLogin();
        }
    }

    /**
     * Below Knox API level 24 the legacy manager activates the token stored in preferences. From
     * level 24 the newer manager is used with a fixed key. The answer arrives as a
     * FinishEnrollmentELM event from StatusLicenseReceiver.
     */
    @Subscribe
    public void onValidateLicenseEvent(ValidateLicenseEvent event) {
        if (event.start) {
            mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.message_dialog_elm_samsung), true, false);
            String token = PreferencesManager.getInstance(getApplicationContext()).getELMToken();

            // The branch follows the Knox API level, not the Android version.
            if (EnterpriseDeviceManager.getAPILevel() < 24) {
                EnterpriseLicenseManager.getInstance(getApplicationContext()).activateLicense(token);
            } else {
                KnoxEnterpriseLicenseManager.getInstance(getApplicationContext()).activateLicense("KNOX_LICENSE_KEY_PLACEHOLDER");
            }
        }
    }

    /**
     * On acceptance the token is cleared and the wait flag reset before the push id step. On
     * rejection the administration dialog offers to retry the activation or to exit.
     */
    @Subscribe
    public void onFinishEnrollmentELM(FinishEnrollmentELM result) {
        // Dismissed on both outcomes, closing the dialog the activation step opened.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (result.start) {
            ArandaLog.d("Accept ELM permissions");
            PreferencesManager.getInstance(this).setELMAuthStatus(true);
            // Cleared once the licence is accepted, along with the wait flag.
            PreferencesManager.getInstance(this).setELMToken(null);
            PreferencesManager.getInstance(this).setWaitForELM(false);
            // Push id registration is the step after an accepted licence.
            getGCMRegisterId();
        } else {
            ArandaLog.d("Reject ELM permissions");
            // Stored before the dialog, so the status is false whatever the user then chooses.
            PreferencesManager.getInstance(this).setELMAuthStatus(false);
            showAdministrationDialog();
        }
    }
}
