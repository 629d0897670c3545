/*
 * Immutable event holding a single start flag for token retrieval.
 */
package com.belledor.common.android.provider;

public class ObtainTokenEvent {
	public final boolean start;
	public ObtainTokenEvent(boolean start){
		this.start = start;
	}
}
