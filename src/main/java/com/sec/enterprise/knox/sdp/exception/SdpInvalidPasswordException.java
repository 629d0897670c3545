/*
 * Declared by the password calls; its constructor throws a RuntimeException.
 */
package com.sec.enterprise.knox.sdp.exception;

public class SdpInvalidPasswordException extends Exception {
    public SdpInvalidPasswordException(){ throw new RuntimeException("Stub!"); }
}
