/*
 * Declares a singleton-style accessor and queries for engine info, SDP support and workspace
 * membership by user id, plus registration of SdpStateListener objects per alias. Every body here
 * throws a RuntimeException.
 */
package com.sec.enterprise.knox.sdp;

import com.sec.enterprise.knox.sdp.engine.SdpEngineInfo;
import com.sec.enterprise.knox.sdp.exception.SdpEngineNotExistsException;
import com.sec.enterprise.knox.sdp.exception.SdpInternalException;
import com.sec.enterprise.knox.sdp.exception.SdpLicenseRequiredException;

public class SdpUtil  {
    public SdpUtil() { throw new RuntimeException("Stub!"); }
    public static SdpUtil getInstance() { throw new RuntimeException("Stub!"); }
    public SdpEngineInfo getEngineInfo(String alias) throws SdpLicenseRequiredException, SdpEngineNotExistsException, SdpInternalException { throw new RuntimeException("Stub!"); }
    public boolean isSdpSupported(){ throw new RuntimeException("Stub!"); }
    /**
     * Listeners are keyed by alias; unregisterListener takes the same pair.
     */
    public boolean registerListener(String alias, SdpStateListener listener){ throw new RuntimeException("Stub!"); }
    public boolean unregisterListener(String alias, SdpStateListener listener){ throw new RuntimeException("Stub!"); }
    public static boolean isKnoxWorkspace(int userId){ throw new RuntimeException("Stub!"); } 
}
