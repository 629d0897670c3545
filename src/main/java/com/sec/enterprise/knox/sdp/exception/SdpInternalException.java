/*
 * Declared by most SdpEngine methods; its constructor throws RuntimeException.
 */
package com.sec.enterprise.knox.sdp.exception;

public class SdpInternalException extends Exception {
    public SdpInternalException(){ throw new RuntimeException("Stub!"); }
}
