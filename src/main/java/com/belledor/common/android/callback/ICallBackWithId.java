package com.belledor.common.android.callback;

import android.content.Context;

/**
 *
 * Interface used to return form an asynctask the results of the back process
 *
 */
public interface ICallBackWithId {

	 /**
	  * Same as ICallBack but each result is paired with an id, so one listener can serve several
	  * tasks.
	  */
	 public void AsyncTaskCompleted(Object result,String id);
	 public void AsyncTaskProgress( int progress);
	 public void AsyncTaskCancelled();
	 public void AsyncTaskStart();
	public Context getContext();
}
