// Stand-in for Groundy's com.telly.groundy.TaskHandler (not served by any registry): the handle of a
// queued GroundyTask, through which it is asked to stop.
package com.telly.groundy;

import android.content.Context;

public class TaskHandler {

    /** Told whether the cancel reached the task (false: the task had already finished). */
    public interface CancelListener {
        void onCancelResult(boolean cancelled);
    }

    private final GroundyTask task;

    TaskHandler(GroundyTask task) {
        this.task = task;
    }

    /**
     * Asks the task to stop; its callback's @OnCancel methods then get the reason under
     * GroundyTask.KEY_CANCEL_REASON. The listener may be null.
     */
    public void cancel(Context context, int reason, CancelListener listener) {
        boolean cancelled = task.requestCancel(reason);
        if (listener != null)
            listener.onCancelResult(cancelled);
    }
}
