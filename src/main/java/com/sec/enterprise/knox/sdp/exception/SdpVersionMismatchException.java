/*
 * Checked exception type; its only constructor throws a RuntimeException.
 */
package com.sec.enterprise.knox.sdp.exception;

public class SdpVersionMismatchException extends Exception {
    public SdpVersionMismatchException() { throw new RuntimeException("Stub!"); }
}
