/*
 * Declares engine management keyed by alias: creating an engine from an SdpCreationParam with a
 * password and reset token, removing it, locking and unlocking it, and changing or resetting its
 * password. getInstance is the static way to obtain the object and declares a license exception.
 * Every body here throws a RuntimeException.
 */
package com.sec.enterprise.knox.sdp.engine;

import com.sec.enterprise.knox.sdp.exception.SdpAccessDeniedException;
import com.sec.enterprise.knox.sdp.exception.SdpEngineExistsException;
import com.sec.enterprise.knox.sdp.exception.SdpEngineLockedException;
import com.sec.enterprise.knox.sdp.exception.SdpEngineNotExistsException;
import com.sec.enterprise.knox.sdp.exception.SdpInternalException;
import com.sec.enterprise.knox.sdp.exception.SdpInvalidPasswordException;
import com.sec.enterprise.knox.sdp.exception.SdpInvalidResetTokenException;
import com.sec.enterprise.knox.sdp.exception.SdpLicenseRequiredException;
import com.sec.enterprise.knox.sdp.exception.SdpNotSupportedException;

public class SdpEngine {
    public SdpEngine() { throw new RuntimeException("Stub!"); }
    public static SdpEngine getInstance() throws SdpLicenseRequiredException { throw new RuntimeException("Stub!"); }
    /**
     * The parameter object is what SdpCreationParamBuilder.getParam returns; the reset token given
     * here is the one resetPassword later takes.
     */
    public void addEngine(SdpCreationParam param, String password, String resetToken) throws SdpEngineExistsException, SdpNotSupportedException, SdpAccessDeniedException, SdpInternalException, SdpInvalidPasswordException, SdpInvalidResetTokenException { throw new RuntimeException("Stub!"); }
    public void removeEngine(String alias) throws SdpInternalException, SdpEngineNotExistsException, SdpAccessDeniedException { throw new RuntimeException("Stub!"); }
    public void unlock(String alias, String password) throws SdpInternalException, SdpEngineNotExistsException, SdpInvalidPasswordException, SdpAccessDeniedException { throw new RuntimeException("Stub!"); }
    public void lock(String alias) throws SdpInternalException, SdpEngineNotExistsException, SdpAccessDeniedException { throw new RuntimeException("Stub!"); }
    /**
     * Unlike resetPassword, this declares SdpEngineLockedException and takes no reset token.
     */
    public void setPassword(String alias, String password) throws SdpAccessDeniedException, SdpInternalException, SdpEngineNotExistsException, SdpEngineLockedException, SdpInvalidPasswordException { throw new RuntimeException("Stub!"); }
    public void resetPassword(String alias, String resetToken, String password) throws SdpInternalException, SdpEngineNotExistsException, SdpInvalidResetTokenException, SdpAccessDeniedException, SdpInvalidPasswordException { throw new RuntimeException("Stub!"); }
    /**
     * The only method here with no checked exceptions, so it can be called before the others to
     * check an alias.
     */
    public boolean exists(String alias){ throw new RuntimeException("Stub!"); }
}
