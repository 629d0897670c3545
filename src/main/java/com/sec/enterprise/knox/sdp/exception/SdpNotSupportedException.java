/*
 * Declared by SdpEngine.addEngine; its constructor throws a RuntimeException.
 */
package com.sec.enterprise.knox.sdp.exception;

public class SdpNotSupportedException extends Exception {
    public SdpNotSupportedException() { throw new RuntimeException("Stub!"); }
}
