/*
 * Runs three work-account jobs: preparing the device environment, adding a work account from a
 * token, and removing all work accounts. Each call starts a new HandlerThread so the caller's
 * thread is not blocked. Each public method binds a main-looper Handler and passes it to a private
 * overload. That overload wraps the caller's callback in one that posts every result to the
 * handler, so results arrive on the main thread. An uncaught exception on the worker thread is
 * logged and reported as a failure through the same handler.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;

public class AndroidForWorkAccountSupport {

    /**
     * Holding the application context instead of the one passed in avoids keeping an Activity
     * alive while background work runs.
     */
    private final Context context;

    /**
     * Device admin component passed on to EnvironmentPreparer and WorkAccountProvisioner.
     */
    private final ComponentName admin;

    public AndroidForWorkAccountSupport(Context context, ComponentName admin) {
        this.context = context.getApplicationContext();
        this.admin = admin;
        Log.i("dpcsupport", "Version: 20171023");
    }

    /**
     * Prepares the work environment on the device; the callback is notified on the main thread.
     */
    public void ensureWorkingEnvironment(final WorkingEnvironmentCallback callback) {
        ensureWorkingEnvironment(callback, new Handler(Looper.getMainLooper()));
    }

    /**
     * Order matters: the exception handler is set before start(), and getLooper() is called after
     * start(), because before start() the thread has no Looper yet.
     */
    private void ensureWorkingEnvironment(final WorkingEnvironmentCallback callback,
                                          final Handler callbackHandler) {
        HandlerThread handlerThread = new HandlerThread("ensureWorkingEnvironment-Handler");
        // An exception thrown by the preparer ends the worker thread and becomes Error.EXCEPTION,
        // delivered on callbackHandler like any other result.
        handlerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, final Throwable throwable) {
                Log.e("dpcsupport", "Failed to ensure working environment. ", throwable);
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(WorkingEnvironmentCallback.Error.EXCEPTION);
                    }
                });
            }
        });
        // Wrapper handed to the worker. Each method copies its arguments into a Runnable posted to
        // callbackHandler, so the caller's callback never runs on the worker thread. Progress
        // values reach it in the order they were posted.
        final WorkingEnvironmentCallback workingEnvironmentCallback = new WorkingEnvironmentCallback() {
            @Override
            public void onSuccess() {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(final Error error) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(error);
                    }
                });
            }

            @Override
            public void onProgressChange(final float progress) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgressChange(progress);
                    }
                });
            }
        };
        handlerThread.start();
        // backgroundHandler runs on the new thread and is also passed to EnvironmentPreparer along
        // with the flag true.
        final Handler backgroundHandler = new Handler(handlerThread.getLooper());
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // The preparer is built inside the posted Runnable, so its construction also
                // happens on the worker thread.
                new EnvironmentPreparer(context, admin, backgroundHandler, true)
                        .prepareEnvironment(workingEnvironmentCallback);
            }
        });
    }

    /**
     * Adds a work account for the given token.
     *
     * @param token Token used to add the account
     * @param callback Callback will be notified about the result of the add account operation.
     */
    public void addAndroidForWorkAccount(String token,
                                         final WorkAccountAddedCallback callback) {
        // If the client library check fails, RuntimeException is thrown on the caller's thread
        // before any thread starts, and the callback is never called.
        ensurePlayServicesClientVersion();
        addAndroidForWorkAccount(token, callback, new Handler(Looper.getMainLooper()));
    }

    /**
     * Same sequence as the environment path, but the worker is WorkAccountProvisioner and an
     * uncaught exception maps to EXCEPTION_ADDING_ACCOUNT.
     */
    private void addAndroidForWorkAccount(final String token,
                                          final WorkAccountAddedCallback callback, final Handler callbackHandler) {
        HandlerThread handlerThread = new HandlerThread("addAndroidForWorkAccount-Handler");
        handlerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, final Throwable throwable) {
                Log.e("dpcsupport", "Failed to add account. ", throwable);
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(WorkAccountAddedCallback.Error.EXCEPTION_ADDING_ACCOUNT);
                    }
                });
            }
        });
        // Passes the Account and device hint to the caller unchanged, on callbackHandler.
        final WorkAccountAddedCallback workAccountAddedCallback = new WorkAccountAddedCallback() {
            @Override
            public void onAccountReady(final Account account, final String deviceHint) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAccountReady(account, deviceHint);
                    }
                });
            }

            @Override
            public void onFailure(final Error error) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(error);
                    }
                });
            }
        };
        handlerThread.start();
        final Handler backgroundHandler = new Handler(handlerThread.getLooper());
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                new WorkAccountProvisioner(context, admin).addWorkAccount(token,
                        workAccountAddedCallback);
            }
        });
    }

    /**
     * Removes all work accounts; the callback is notified on the main thread.
     */
    public void removeAllAndroidForWorkAccounts(final WorkAccountsRemovedCallback callback) {
        // Same check as for adding, so a too-old client library throws before any removal is
        // scheduled.
        ensurePlayServicesClientVersion();
        removeAllAndroidForWorkAccounts(callback, new Handler(Looper.getMainLooper()));
    }

    /**
     * The remover receives only the context, without the admin component. An uncaught exception
     * maps to EXCEPTION_REMOVING_ACCOUNT.
     */
    private void removeAllAndroidForWorkAccounts(final WorkAccountsRemovedCallback callback, final Handler callbackHandler) {
        HandlerThread handlerThread = new HandlerThread("removeAllAndroidForWorkAccounts-Handler");
        handlerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, final Throwable throwable) {
                Log.e("dpcsupport", "Failed to remove accounts. ", throwable);
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(WorkAccountsRemovedCallback.Error.EXCEPTION_REMOVING_ACCOUNT);
                    }
                });
            }
        });
        final WorkAccountsRemovedCallback workAccountsRemovedCallback = new WorkAccountsRemovedCallback() {
            @Override
            public void onSuccess() {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(final Error error) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(error);
                    }
                });
            }
        };
        handlerThread.start();
        final Handler backgroundHandler = new Handler(handlerThread.getLooper());
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                new WorkAccountRemover(context).removeAllWorkAccounts(workAccountsRemovedCallback);
            }
        });
    }

    /**
     * Only the add and remove paths call this; ensureWorkingEnvironment runs without it.
     */
    private void ensurePlayServicesClientVersion() {
        // Compares the Play Services client library version compiled into the app, not the version
        // installed on the device. Any value below 11400000 (11.4.0) is rejected.
        if (GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE < 11400000) {
            throw new RuntimeException("Please update Google Play Services client library to 11.4.0");
        }
    }
}
