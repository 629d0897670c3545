/*
 * Runs a sticky background service that, once started, polls every ten minutes on a Timer thread.
 * On each poll it checks enrollment and, if the device is enrolled, processes unsent commands with
 * the configured processor class and then sends an expense update event. Bound clients get the
 * service instance through LocalBinder so they can set that processor class. The status flag and
 * the timer field together keep a single schedule alive until onDestroy cancels it.
 */
package com.belledor.common.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.belledor.common.android.commands.CommandsManager;
import com.belledor.common.android.expenses.ExpenseManager;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.ArandaLog;

import java.util.Timer;
import java.util.TimerTask;

public class CommandProcessorService extends Service {

   
	/**
	 * Non-null only between startTask and stopTask. A Timer runs its tasks on one thread, so two
	 * polls never overlap.
	 */
	private Timer timerActivityManager = null;
	/**
	 * Set by startTask so that repeated start intents do not schedule a second polling task.
	 */
	private boolean status = false;

	// cada 10 minutos
	private static final Long DELAY_TASK_CONSULT_ACTIVITY_MANAGER = 0L;
	/**
	 * The period is in milliseconds: 600000 / 1000 / 60 = 10 minutes. The zero delay makes the
	 * first poll run as soon as it is scheduled.
	 */
	private static final Long PERIOD_TASK_CONSULT_ACTIVITY_MANAGER = 600000L;

	private final IBinder mBinder = new LocalBinder();
	private Class<?> mdmProcessorClass;

	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {        
		super.onCreate();
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(!status) {
            startTask();
        }
        // START_STICKY lets the system recreate the service after it is killed. A new instance
        // starts with status false, so polling is scheduled again.
        return START_STICKY;
    }

	@Override
	public void onDestroy() {
        stopTask();

		super.onDestroy();
	}

	public class LocalBinder extends Binder {
		CommandProcessorService getService() {
			return CommandProcessorService.this;
		}
	}

	/**
	 * Metodo encargado de iniciar las tareas
	 */
	private void startTask(){
	    ArandaLog.d("startTask() verify ActivityManager ");
		this.status = true;
		if (null == timerActivityManager) {
			timerActivityManager = new Timer();
			pollConsultActivityManager();
		}
	}

	/**
	 * Metodo encargado de detener las tareas
	 */
	private void stopTask(){
	    ArandaLog.d("stopTask() verify ActivityManager ");
		this.status = false;
		if (null != timerActivityManager) {
		    // A cancelled Timer cannot take new tasks, so the field is cleared and startTask
		    // builds a fresh one.
		    timerActivityManager.cancel();
		    timerActivityManager = null;
		}
	}
	
	/**
	 * Metodo encargado de ejecutar cada 10 minutos el procesamiento de los comandos pendientes
	 */
    private void pollConsultActivityManager() {
        timerActivityManager.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
            	// Catching here keeps the Timer thread alive. An exception escaping run would end
            	// the Timer and every later poll.
            	try {
            		processCommands();
            	} catch (Exception ex) {
            		ArandaLog.e("Error", ex);
            	}
            		
            }
        }, DELAY_TASK_CONSULT_ACTIVITY_MANAGER, PERIOD_TASK_CONSULT_ACTIVITY_MANAGER);        
    }

    private void processCommands(){
    	if (PreferencesManager.getInstance(this).isEnrolled()) {
	    	CommandsManager mdmCommandsManager = new CommandsManager(this);
	    	mdmCommandsManager.processUnsentCommands(mdmProcessorClass);
	    	
	    	ExpenseManager mdmExpenseManager = new ExpenseManager(this);
	    	mdmExpenseManager.sendEventUpdateExpense();
    	}
    }

    /**
     * Read on the Timer thread at each tick, so a new value applies from the next poll.
     */
    public void setCommandProcessorClass( Class<?> processor) {
    	this.mdmProcessorClass= processor;
    }
}
