/*
 * Declares one operation that rolls back a policy, given a Context.
 */
package com.belledor.common.android.admin;

import android.content.Context;

public interface Administrator {
	void rollbackPolicy(Context mContext);
}
