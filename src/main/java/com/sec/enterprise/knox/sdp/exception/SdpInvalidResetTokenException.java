/*
 * Declared by addEngine and resetPassword; constructor throws RuntimeException.
 */
package com.sec.enterprise.knox.sdp.exception;

public class SdpInvalidResetTokenException extends Exception {
    public SdpInvalidResetTokenException() { throw new RuntimeException("Stub!"); }
}
