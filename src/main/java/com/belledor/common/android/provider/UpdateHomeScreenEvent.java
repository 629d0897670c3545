/*
 * Immutable event holding a single start flag for a home-screen update.
 */
package com.belledor.common.android.provider;

public class UpdateHomeScreenEvent {
	public final boolean start;
	public UpdateHomeScreenEvent(boolean start){
		this.start = start;
	}
}
