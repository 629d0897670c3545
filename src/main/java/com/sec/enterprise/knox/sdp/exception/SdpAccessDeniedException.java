/*
 * Checked exception; its no-argument constructor body throws RuntimeException.
 */
package com.sec.enterprise.knox.sdp.exception;

public class SdpAccessDeniedException extends Exception {
    public SdpAccessDeniedException(){ throw new RuntimeException("Stub!"); }
}
