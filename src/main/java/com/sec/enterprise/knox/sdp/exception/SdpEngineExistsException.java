/*
 * Declared by SdpEngine.addEngine; its constructor throws a RuntimeException.
 */
package com.sec.enterprise.knox.sdp.exception;

public class SdpEngineExistsException extends Exception {
    public SdpEngineExistsException() { throw new RuntimeException("Stub!"); }
}
