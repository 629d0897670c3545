/*
 * Immutable message holding a single start flag, set once at construction.
 */
package com.belledor.common.android.provider;

public class FinishEnrollmentELM {
	public final boolean start;
	public FinishEnrollmentELM(boolean start){
		this.start = start;
	}
}
