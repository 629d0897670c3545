/*
 * Immutable event holding a single start flag for license validation.
 */
package com.belledor.common.android.provider;

public class ValidateLicenseEvent {
	public final boolean start;
	public ValidateLicenseEvent(boolean start){
		this.start = start;
	}
}
