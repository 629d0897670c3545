/*
 * Immutable event holding a single start flag for a menu update.
 */
package com.belledor.common.android.provider;

public class UpdateMenuEvent {
	public final boolean start;
	public UpdateMenuEvent(boolean start){
		this.start = start;
	}
}
