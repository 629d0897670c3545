// Stand-in for Groundy's com.telly.groundy.GroundyTask (not served by any registry): the work a Groundy
// queue runs off the main thread; it may stop early when isQuitting() turns true.
package com.telly.groundy;

import android.content.Context;

public abstract class GroundyTask {

    /** Key under which a cancelled task's result carries the reason given to TaskHandler.cancel. */
    public static final String KEY_CANCEL_REASON = "com.telly.groundy.key.CANCEL_REASON";

    private Context context;
    private volatile boolean quitting;
    private volatile int cancelReason;
    private volatile boolean done;

    protected abstract TaskResult doInBackground();

    void setContext(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected boolean isQuitting() {
        return quitting;
    }

    protected TaskResult succeeded() {
        return new TaskResult(TaskResult.Type.SUCCESS);
    }

    protected TaskResult failed() {
        return new TaskResult(TaskResult.Type.FAILURE);
    }

    protected TaskResult cancelled() {
        return new TaskResult(TaskResult.Type.CANCEL);
    }

    /** Returns false when the task had already finished. */
    synchronized boolean requestCancel(int reason) {
        if (done)
            return false;
        cancelReason = reason;
        quitting = true;
        return true;
    }

    /** Runs the task on the calling thread; a task cancelled before it starts does not run. */
    TaskResult run() {
        TaskResult result;
        if (quitting) {
            result = cancelled();
        } else {
            try {
                result = doInBackground();
            } catch (RuntimeException e) {
                result = failed();
            }
        }
        synchronized (this) {
            done = true;
        }
        if (result.type == TaskResult.Type.CANCEL)
            result.data.putInt(KEY_CANCEL_REASON, cancelReason);
        return result;
    }
}
