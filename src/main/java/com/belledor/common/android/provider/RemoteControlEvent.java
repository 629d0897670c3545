package com.belledor.common.android.provider;

/**
 * Carries a single flag for a remote control start or stop event.
 */
public class RemoteControlEvent {

    public final boolean start;

    public RemoteControlEvent(boolean start) {
        this.start = start;
    }

}
