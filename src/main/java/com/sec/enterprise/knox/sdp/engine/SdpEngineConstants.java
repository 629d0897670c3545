/*
 * Groups integer codes for engine state, engine type and creation flags into nested interfaces;
 * the constructor throws.
 */
package com.sec.enterprise.knox.sdp.engine;

public class SdpEngineConstants {
    SdpEngineConstants(){ throw new RuntimeException("Stub!"); }
    public interface State {
        public static final int LOCKED = 1;
        public static final int UNLOCKED = 2;
    }
    public interface Type {
        public static final int SDP_ENGINE_INVALID = -1;
        public static final int SDP_ENGINE_ANDROID_DEFAULT = 1;
        public static final int SDP_ENGINE_CUSTOM = 2;
    }
    /**
     * These values are 0 and 1, consecutive numbers rather than separate bits.
     */
    public interface Flags {
        public static final int SDP_MDFPP = 0;
        public static final int SDP_MINOR = 1;
    }
}
