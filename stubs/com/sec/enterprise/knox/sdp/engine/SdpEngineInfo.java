// Stand-in for SdpEngineInfo of the Samsung Knox SDP API (com.sec.enterprise.knox.sdp.engine), missing from the
// vendored part of that package: what SdpUtil.getEngineInfo reports about an engine.
// The vendored SDP classes only name this type; nothing in the app reads or builds it.
package com.sec.enterprise.knox.sdp.engine;

public class SdpEngineInfo {
}
