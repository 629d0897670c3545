package com.belledor.common.android.callback;

import android.content.Context;

/**
 *
 * Interface used to return form an asynctask the results of the back process
 *
 */
public interface ICallBack {

	 /**
	  * The callback interfaces carry no threading contract; each implementer decides which thread
	  * it expects calls on.
	  */
	 public void AsyncTaskCompleted(Object result);
     public void AsyncTaskTrackingCompleted(Object result);
	 public void AsyncTaskProgress( int progress);
	 public void AsyncTaskCancelled();
	 public void AsyncTaskStart();
	public Context getContext();
}
