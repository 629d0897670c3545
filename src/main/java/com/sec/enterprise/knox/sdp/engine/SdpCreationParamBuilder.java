/*
 * Declares a builder taking an alias and flags, with setters, producing SdpCreationParam from
 * getParam; every body throws.
 */
package com.sec.enterprise.knox.sdp.engine;

public class SdpCreationParamBuilder  {
    public SdpCreationParamBuilder(String alias, int flags) { throw new RuntimeException("Stub!"); }
    public void addPrivilegedApp(SdpDomain domain) { throw new RuntimeException("Stub!"); }
    public void setMdfpp() { throw new RuntimeException("Stub!"); }
    public void setMinor() { throw new RuntimeException("Stub!"); }
    public SdpCreationParam getParam() { throw new RuntimeException("Stub!"); }
}
