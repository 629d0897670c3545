/*
 * Gives every caller the same Otto bus, created once when the class loads.
 */
package com.belledor.common.android.provider;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the one event bus of the app. Events are also posted from background threads (the
 * command processor), so the bus does not enforce the main thread; subscribers that touch views
 * move to the UI thread themselves (DeviceFragment).
 */
public final class BusProvider {

	private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

	public static Bus getInstance() {
		return BUS;
	}

	/**
	 * Not instantiable; only the static accessor is used.
	 */
	private BusProvider() {
	}
}
