// Stand-in for SdpCreationParam of the Samsung Knox SDP API (com.sec.enterprise.knox.sdp.engine), missing from the
// vendored part of that package: the parameters SdpCreationParamBuilder.getParam() hands to SdpEngine.addEngine.
// The vendored SDP classes only name this type; nothing in the app reads or builds it.
package com.sec.enterprise.knox.sdp.engine;

public class SdpCreationParam {
}
