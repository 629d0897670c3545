/*
 * Declared by getInstance and constructors; its constructor throws RuntimeException.
 */
package com.sec.enterprise.knox.sdp.exception;

public class SdpLicenseRequiredException extends Exception {
    public SdpLicenseRequiredException() { throw new RuntimeException("Stub!"); }
}
