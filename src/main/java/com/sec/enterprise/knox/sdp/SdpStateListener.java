/*
 * Abstract callback for state changes and engine removal; every body throws RuntimeException.
 */
package com.sec.enterprise.knox.sdp;

public abstract class SdpStateListener {
    public SdpStateListener() { throw new RuntimeException("Stub!"); }
    public void onStateChange(int state) { throw new RuntimeException("Stub!"); }
    public void onEngineRemoved() { throw new RuntimeException("Stub!"); }
}
