/*
 * Checked exception type; its only constructor throws a RuntimeException.
 */
package com.sec.enterprise.knox.sdp.exception;

public class SdpCompromisedException extends Exception {
    public SdpCompromisedException() { throw new RuntimeException("Stub!"); }
}
