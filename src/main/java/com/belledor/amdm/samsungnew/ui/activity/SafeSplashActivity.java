/*
 * Samsung splash screen that sets up the shared splash flow. If the profile-owner flag is set, it
 * opens a cancel/uninstall dialog instead of configuring anything. Otherwise it registers the
 * Samsung provisioning, enrollment, authentication and main screens and picks the polling class by
 * Android release. On each resume of an enrolled device it queues unsent commands and consumption
 * work, through job scheduling on Oreo and newer or through services on older releases. nextStep
 * lets the base flow continue only on Samsung hardware and shows a warning screen otherwise.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.amdm.samsungnew.app.ArandaSafeApplication;
import com.belledor.amdm.samsungnew.commandprocessor.JobSafeCommandProcessor;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessor;
import com.belledor.amdm.samsungnew.services.SafeCommandProcessorService;
import com.belledor.amdm.samsungnew.services.SafeGlobalJobService;
import com.belledor.amdm.samsungnew.services.polling.SafePollingJobScheduler;
import com.belledor.amdm.samsungnew.services.polling.SafePollingService;
import com.belledor.common.android.commands.CommandsManager;
import com.belledor.common.android.expenses.ExpenseManager;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.activity.DialogCancelActivity;
import com.belledor.common.android.ui.activity.SplashActivity;
import com.belledor.common.android.util.Util;

public class SafeSplashActivity extends SplashActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // With the profile-owner flag set, DialogCancelActivity is launched with request code 1
        // and no screen classes are registered; super.onCreate still runs afterward.
        if(PreferencesManager.getInstance(this).getFlagProfileOwner()) {
            Intent i = new Intent(this, DialogCancelActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("title" , getResources().getString(R.string.title_uninstall));
            i.putExtra("msg" , getResources().getString(R.string.msg_uninstall));
            startActivityForResult(i,1);
        } else {
            createProvisioningAfwIntent(SafeProvisioningAfwActivity.class);
            // Create enrrollment intent.
            createEnrollIntent(SafeEnrollmentActivity.class);
            // Create authentication opption intent.
            createAuthenticationOptionIntent(SafeAuthenticationOptionActivity.class);
            // Create main activity intent;
            createMainIntent(SafeMainActivity.class);

            // Only pre-Oreo devices start SafeCommandProcessorService here; Oreo and newer just
            // record the job-scheduler polling class.
            if (Util.isOreoOrHigher()) {
                setPollingCommandProcessorClass(SafePollingJobScheduler.class);
            }
            else {
                setPollingCommandProcessorClass(SafePollingService.class);
                // Start Command processor.
                startService(new Intent(getApplicationContext(), SafeCommandProcessorService.class));
            }
        }

		// Runs after either branch, so the base splash always initialises.
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onResume() {
        super.onResume();
        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);

        // Devices that are not enrolled skip all command and expense work on resume.
        if (preferencesManager.isEnrolled()) {
            CommandsManager commandsManager= new CommandsManager(this);
            if (Util.isOreoOrHigher()) {
                Util.enqueueCommandProcessorUnsentCommand(JobSafeCommandProcessor.class, this.getApplicationContext());
                // The global job is scheduled only when it is not already scheduled, so repeated
                // resumes do not add duplicates.
                if (!Util.isGlobalServiceScheduler(getApplicationContext()))
                    Util.scheduleGlobalService(SafeGlobalJobService.class, getApplicationContext());

                Util.enqueueGetConsumption(JobSafeCommandProcessor.class, this.getApplicationContext());
            }
            else {

                // The extra carries an empty value; only its key is set.
                Intent mCommandProcessorServiceIntent = new Intent(this, SafeCommandProcessor.class);
                mCommandProcessorServiceIntent.putExtra("processUnsentCommands", "");
                startService(mCommandProcessorServiceIntent);

                // Se actualizan los expentes.
                ExpenseManager eManager= new ExpenseManager(this);
                // Older releases update expenses here directly, while Oreo and newer queue
                // consumption work through the job command processor instead.
                eManager.sendEventUpdateExpense();

            }

        }
    }

    @Override
    protected void nextStep() {
        //Verificando si el dispositivo es Samsung validamos con Knox.
        if(ArandaSafeApplication.getInstance(getApplicationContext()).isSamsung()){
            super.nextStep();
        }else{
            //Lanzamos advertencia por que no es Samsung.
            Intent siguienteActivity = new Intent(this, SafeWarningActivity.class);
            startActivity(siguienteActivity);
            finish();
            // The fade transition is applied after finish so the switch to the warning screen
            // animates.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public Class<?> getDeviceAdminClass() {
        return SafeDeviceAdminReceiver.class;
    }

}
