/*
 * Declared by setSensitive and setPassword; constructor throws RuntimeException.
 */
package com.sec.enterprise.knox.sdp.exception;

public class SdpEngineLockedException extends Exception {
    public SdpEngineLockedException() { throw new RuntimeException("Stub!"); }
}
