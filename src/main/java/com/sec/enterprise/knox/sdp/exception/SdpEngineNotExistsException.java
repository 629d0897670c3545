/*
 * Declared by several SdpEngine methods; its constructor throws RuntimeException.
 */
package com.sec.enterprise.knox.sdp.exception;

public class SdpEngineNotExistsException extends Exception {
    public SdpEngineNotExistsException(){ throw new RuntimeException("Stub!"); }
}
