package com.belledor.common.android.callback;

import android.content.Context;

/**
 *
 * Interface used to return form an asynctask the results of the back process
 *
 */
public interface ILocationCallback {
    /**
     * The result is an untyped Object, so the listener must know its concrete type.
     */
    public void AsyncLocationTaskCompleted(Object result);
    public Context getContext();
}
