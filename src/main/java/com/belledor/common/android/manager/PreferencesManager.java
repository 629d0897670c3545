/*
 * Keeps the app's settings and state flags in one private Android SharedPreferences file, with a
 * typed getter and setter for each key. getInstance creates a single instance from the first
 * Context it receives and then reuses it, so every caller reads and writes through the same
 * SharedPreferences object. Each setter opens a fresh editor, puts one value and commits it at
 * once, then returns whether the write reached storage. Getters return a fixed default when their
 * key is absent. containKey and removeFromKey take a raw key name, so callers can test or clear
 * the same entries the typed methods use.
 */
package com.belledor.common.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no data of its own besides the preferences handle; every value lives in the file, so
 * values survive process restarts and each getter returns what the last successful commit wrote.
 */
public class PreferencesManager {

    /**
     * Filled on the first getInstance call and never reset in this class, so the same instance is
     * returned for as long as the class stays loaded.
     */
    private static PreferencesManager preferencesManager = null;
    /**
     * Assigned once in the constructor; getters read from it directly and setters change it only
     * through editors from getEditor.
     */
    private SharedPreferences sharedPreferences;

    private PreferencesManager(Context context){
        // MODE_PRIVATE limits the file to this app. Every key literal below is looked up in this
        // one file, so two methods that use the same literal share one stored value.
        sharedPreferences = context.getSharedPreferences("ARANDA_MDM", Context.MODE_PRIVATE);
    }

    /**
     * Returns the shared instance, building it on the first call. The Context passed on later
     * calls is ignored, so the file is always the one opened with the first caller's Context.
     */
    public static PreferencesManager getInstance(Context context){

        // Construction happens only while the field is still null; afterwards this branch is
        // skipped and the stored instance is returned.
        if(preferencesManager == null){
            preferencesManager = new PreferencesManager(context);
        }

        return preferencesManager;
    }

    /**
     * A new editor is made on each call, so every setter is its own one-key transaction. Two
     * setters called in a row are two separate commits, and if the second fails the first value
     * stays written.
     */
    private SharedPreferences.Editor getEditor(){
        return sharedPreferences.edit();
    }

    public boolean setUrlServer(String urlServer){
        // commit writes synchronously on the calling thread and returns false if the write to
        // storage fails; every setter in this class passes that result back unchanged except
        // setImei.
        return getEditor().putString("server", urlServer).commit();
    }

    public String getUrlServer()  throws ClassCastException, NullPointerException{
        // The declared ClassCastException comes from SharedPreferences when the key holds a value
        // of another type. An empty string is returned when no server has been saved.
        return sharedPreferences.getString("server", "");
    }

    public boolean setLastReportDate(String date){
        return getEditor().putString("KEY_LAST_REPORT_DATE", date).commit();
    }

    public String getLastReportDate()  throws ClassCastException, NullPointerException{
        // Unlike most string getters here, which default to an empty string, this one returns the
        // text N/A when no report date has been saved, so a caller testing for an empty string
        // will not detect the unset case.
        return sharedPreferences.getString("KEY_LAST_REPORT_DATE", "N/A");
    }

    /**
    * Estableces la fecha instalación del MDM en el dispositivo
    *
    * @param date fecha de instalación
    * @return True cuando la preferencia fue guardada correctamente, false cuando no.
    * */
    public boolean setInstallationDate(String date){
        // The date is kept as plain text and no format is checked, so whatever string is passed is
        // what getInstallationDate later returns.
        return getEditor().putString("KEY_INSTALLED_DATE", date).commit();
    }

    /**
    * Optiene La fecha de instalación del MDM
    *
    * @return La fecha de instalación.
    * */
    public String getInstallationDate()  throws ClassCastException, NullPointerException{
        // An empty string means no installation date has been committed.
        return sharedPreferences.getString("KEY_INSTALLED_DATE", "");
    }

    public boolean setRegistrationId(String regId){
        // The registration id is plain text and is read back by getRegistrationId, which returns
        // an empty string when none has been stored.
        return getEditor().putString("registration_id", regId).commit();
    }

    public String getRegistrationId() throws ClassCastException, NullPointerException {
        return sharedPreferences.getString("registration_id", "");
    }

    public boolean setVersionApp(int version){
        // Stored as an int under appVersion. Because getVersionApp defaults to 0, a stored 0 and a
        // never-saved version cannot be told apart.
        return getEditor().putInt("appVersion", version).commit();
    }

    public int getVersionApp() throws ClassCastException, NullPointerException {
        return sharedPreferences.getInt("appVersion", 0);
    }

    public boolean setStatusEnrolled(boolean status) {
        // KEY_IS_ENROLLED is read by both getStatusEnrolled and isEnrolled, so this single write
        // changes what both return.
        return getEditor().putBoolean("KEY_IS_ENROLLED", status).commit();
    }

    public boolean getStatusEnrolled() throws ClassCastException, NullPointerException {
        return sharedPreferences.getBoolean("KEY_IS_ENROLLED", false);
    }

    public boolean setStatusAgreeLicense(boolean isAgree) {
        return getEditor().putBoolean("KEY_LICENSE_AGREED", isAgree).commit();
    }

    public boolean getStatusAgreeLicense() throws ClassCastException, NullPointerException {
        // Returns false until setStatusAgreeLicense(true) has been committed.
        return sharedPreferences.getBoolean("KEY_LICENSE_AGREED", false);
    }

    public boolean setStatusUnenrollFromServer(boolean unenrollIsFromServer) {
        return getEditor().putBoolean("KEY_UNENROLL_FROM_SERVER", unenrollIsFromServer).commit();
    }

    public boolean getStatusUnenrollFromServer() throws ClassCastException, NullPointerException {
        // False both before any write and after an explicit false, since false is also the
        // default.
        return sharedPreferences.getBoolean("KEY_UNENROLL_FROM_SERVER", false);
    }

    public boolean setStatusGrantedAdministratorPermissions(boolean isgranted) {
        return getEditor().putBoolean("KEY_GRANTED_ADMIN_PERM", isgranted).commit();
    }

    public boolean getStatusGrantedAdministratorPermissions() throws ClassCastException, NullPointerException {
        return sharedPreferences.getBoolean("KEY_GRANTED_ADMIN_PERM", false);
    }

    public boolean setIsRemovedFromApplication(boolean isRemovedFromApplication){
        return getEditor().putBoolean("KEY_REMOVED_FROM_APPLICATION", isRemovedFromApplication).commit();
    }

    public boolean getIsRemovedFromApplicacion() throws ClassCastException, NullPointerException {
        // Pairs with setIsRemovedFromApplication through the shared key
        // KEY_REMOVED_FROM_APPLICATION; the match is by key, not by method name.
        return sharedPreferences.getBoolean("KEY_REMOVED_FROM_APPLICATION", false);
    }

    public boolean setTermAndConditions(String termsAndConditions){
        // Read back by getTermsAndConditions further down, which uses the same
        // KEY_TERMS_CONDITIONS key.
        return getEditor().putString("KEY_TERMS_CONDITIONS", termsAndConditions).commit();
    }

    public boolean setFlagAndroidWSupportedMobile(boolean AndroidWSupportedMobile){
        // The mobile and server flags use separate keys, so each can be recorded and read on its
        // own; both read false until set.
        return getEditor().putBoolean("androidFWSupportedMobile", AndroidWSupportedMobile).commit();
    }

    public boolean getFlagAndroidWSupportedMobile(){
        return sharedPreferences.getBoolean("androidFWSupportedMobile", false);
    }

    public boolean setFlagAndroidWSupportedServer(boolean AndroidWSupportedServer){
        return getEditor().putBoolean("androidFWSupportedServer", AndroidWSupportedServer).commit();
    }

    public boolean getFlagAndroidWSupportedServer(){
        return sharedPreferences.getBoolean("androidFWSupportedServer", false);
    }

    public Boolean setEnterpriseName(String EnterpriseName){
        // The commit result is boxed into a Boolean here, unlike the primitive boolean the other
        // setters return; it is never null because commit returns a primitive.
        return getEditor().putString("enterpriseName", EnterpriseName).commit();
    }

    public String getEnterpriseName(){
        return sharedPreferences.getString("enterpriseName", "");
    }

    public String getTermsAndConditions() throws ClassCastException, NullPointerException {
        // Returns an empty string when no terms have been stored.
        return sharedPreferences.getString("KEY_TERMS_CONDITIONS", "");
    }

    public boolean setEnrollmentCode(String enrollmentCode){
        return getEditor().putString("KEY_ENROLLMENT_CODE", enrollmentCode).commit();
    }

    public String getEnrollmentCode(){
        // An empty string is returned when no enrollment code has been stored.
        return sharedPreferences.getString("KEY_ENROLLMENT_CODE", "");
    }

    public boolean setELMAuthStatus(boolean isValidELM){
        return getEditor().putBoolean("KEY_ELM_AUTH_STATUS", isValidELM).commit();
    }

    public boolean getELMAuthStatus(){
        // Reads false until setELMAuthStatus(true) has been committed.
        return sharedPreferences.getBoolean("KEY_ELM_AUTH_STATUS", false);
    }

    public boolean setELMToken(String token) {
        return getEditor().putString("KEY_ELM_TOKEN", token).commit();
    }

    public String getELMToken() {
        // An empty token and a token that was never stored both come back as an empty string.
        return sharedPreferences.getString("KEY_ELM_TOKEN", "");
    }

    public boolean setForceSafeWhiteList(boolean force) {
        // The white-list and black-list force flags live under separate keys, and nothing here
        // makes them exclusive, so both can be true at once.
        return getEditor().putBoolean("KEY_FORCE_SAFE_WHITE_LIST", force).commit();
    }

    public boolean getForceSafeWhiteList() {
        return sharedPreferences.getBoolean("KEY_FORCE_SAFE_WHITE_LIST", false);
    }

    public boolean setForceSafeBlackList(boolean force) {
        return getEditor().putBoolean("KEY_FORCE_SAFE_BLACK_LIST", force).commit();
    }

    public boolean getForceSafeBlackList() {
        return sharedPreferences.getBoolean("KEY_FORCE_SAFE_BLACK_LIST", false);
    }

    public boolean setWaitForELM(boolean isWaitForELM) {
        return getEditor().putBoolean("KEY_WAIT_FOR_ELM", isWaitForELM).commit();
    }

    public boolean getWaitForELM() {
        // False by default, so the wait is off until it is set explicitly.
        return sharedPreferences.getBoolean("KEY_WAIT_FOR_ELM", false);
    }

    public boolean isEnrolled() {
        // Reads the same key with the same default as getStatusEnrolled, so the two methods always
        // return the same value.
        return sharedPreferences.getBoolean("KEY_IS_ENROLLED", false);
    }

    public String getImei() {
        return sharedPreferences.getString("imei", "");
    }

    public void setImei(String imei) {
        // The commit result is dropped, so a failed write goes unnoticed; getImei then keeps
        // returning the earlier value or an empty string.
        getEditor().putString("imei", imei).commit();
    }

    public long getLastPhoneCallLog() {
        // Kept as a long; 0 is returned when nothing has been saved.
        return sharedPreferences.getLong("KEY_LAST_PHONE_CALL_LOG", 0);
    }

    public boolean setLastPhoneCallLog(long lastPhoneCallLog) {
        return getEditor().putLong("KEY_LAST_PHONE_CALL_LOG", lastPhoneCallLog).commit();
    }

    public long getKeyLastCellRxBytes() {
        // A long holds byte counts beyond the int range. A result of 0 can mean either no saved
        // value or a saved 0.
        return sharedPreferences.getLong("KEY_LAST_CELL_RX_BYTES", 0);
    }

    public boolean setKeyLastCellRxBytes(long keyLastCellRxBytes) {
        // Overwrites the previous count in full; no adding to the existing value happens here.
        return getEditor().putLong("KEY_LAST_CELL_RX_BYTES", keyLastCellRxBytes).commit();
    }

    public long getKeyLastCellTxBytes() {
        return sharedPreferences.getLong("KEY_LAST_CELL_TX_BYTES", 0);
    }

    public boolean setKeyLastCellTxBytes(long keyLastCellTxBytes) {
        return getEditor().putLong("KEY_LAST_CELL_TX_BYTES", keyLastCellTxBytes).commit();
    }

    public boolean setKeyIsPreferenceCellConsumptionSet(boolean keyIsPreferenceCellConsumptionSet) {
        return getEditor().putBoolean("KEY_IS_PREFERENCE_CELL_CONSUMPTION_SET", keyIsPreferenceCellConsumptionSet).commit();
    }

    public boolean getKeyIsPreferenceCellConsumptionSet() {
        // Reads false until the consumption preferences flag has been committed as true.
        return sharedPreferences.getBoolean("KEY_IS_PREFERENCE_CELL_CONSUMPTION_SET", false);
    }

    public String getKeyLastDueDateValidation() {
        // Empty when no validation date has been stored; the last and next dates are kept under
        // separate keys and written by separate commits.
        return sharedPreferences.getString("KEY_LAST_DUE_DATE_VALIDATION", "");
    }

    public boolean setKeyLastDueDateValidation(String lastDueDateValidation) {
        return getEditor().putString("KEY_LAST_DUE_DATE_VALIDATION", lastDueDateValidation).commit();
    }

    public String getKeyNextDueDateValidation() {
        return sharedPreferences.getString("KEY_NEXT_DUE_DATE_VALIDATION", "");
    }

    public boolean setKeyNextDueDateValidation(String nextDueDateValidation) {
        return getEditor().putString("KEY_NEXT_DUE_DATE_VALIDATION", nextDueDateValidation).commit();
    }

    public boolean getKeyEvent50VoiceSent() {
        // The six event flags from here on are separate booleans, three for voice and three for
        // data, each under its own key and each defaulting to false. Nothing here resets them
        // together, so clearing them takes one setter call, or one removeFromKey call, per flag.
        return sharedPreferences.getBoolean("KEY_EVENT_50_VOICE_SENT", false);
    }

    public boolean setKeyEvent50VoiceSent(boolean value) {
        return getEditor().putBoolean("KEY_EVENT_50_VOICE_SENT", value).commit();
    }

    public boolean getKeyEvent80VoiceSent() {
        return sharedPreferences.getBoolean("KEY_EVENT_80_VOICE_SENT", false);
    }

    public boolean setKeyEvent80VoiceSent(boolean value) {
        return getEditor().putBoolean("KEY_EVENT_80_VOICE_SENT", value).commit();
    }

    public boolean getKeyEvent100VoiceSent() {
        return sharedPreferences.getBoolean("KEY_EVENT_100_VOICE_SENT", false);
    }

    public boolean setKeyEvent100VoiceSent(boolean value) {
        return getEditor().putBoolean("KEY_EVENT_100_VOICE_SENT", value).commit();
    }

    public boolean getKeyEvent50DataSent() {
        return sharedPreferences.getBoolean("KEY_EVENT_50_DATA_SENT", false);
    }

    public boolean setKeyEvent50DataSent(boolean value) {
        return getEditor().putBoolean("KEY_EVENT_50_DATA_SENT", value).commit();
    }

    public boolean getKeyEvent80DataSent() {
        return sharedPreferences.getBoolean("KEY_EVENT_80_DATA_SENT", false);
    }

    public boolean setKeyEvent80DataSent(boolean value) {
        return getEditor().putBoolean("KEY_EVENT_80_DATA_SENT", value).commit();
    }

    public boolean getKeyEvent100DataSent() {
        return sharedPreferences.getBoolean("KEY_EVENT_100_DATA_SENT", false);
    }

    public boolean setKeyEvent100DataSent(boolean value) {
        return getEditor().putBoolean("KEY_EVENT_100_DATA_SENT", value).commit();
    }


    /**
     * Set flag profile Android Work Profile Device Owner
     *
     * @param value
     */
    public boolean setFlagProfileOwner(boolean value) {
        // Stored under flagProfileOwner and read back by getFlagProfileOwner with a default of
        // false.
        return getEditor().putBoolean("flagProfileOwner", value).commit();
    }

    /**
     * Get flag profile Android Work Profile Device Owner
     */
    public boolean getFlagProfileOwner() {
        return sharedPreferences.getBoolean("flagProfileOwner", false);
    }

    public boolean getKeyStepOneProfileInstalled() {
        // Reads the flag that setKeyStepOneProfileInstalled writes; false until that setter
        // commits true.
        return sharedPreferences.getBoolean("stepOneProfileInstalled", false);
    }

    /**
     * Save key step one profile installed
     *
     * @param value
     */
    public boolean setKeyStepOneProfileInstalled(boolean value) {
        return getEditor().putBoolean("stepOneProfileInstalled", value).commit();
    }

    /**
     * Set Flag key step two verified environment
     *
     * @param value
     */
    public boolean setKeyStepTwoVerifiedEnvironment(boolean value) {
        // The key literal spells steptwo in lowercase. Key names are case-sensitive, so a direct
        // containKey or removeFromKey call must use exactly this spelling.
        return getEditor().putBoolean("steptwoVerifiedEnvironment", value).commit();
    }

    /**
     * Get flag key step two verified environment
     */
    public boolean getKeyStepTwoVerifiedEnvironment() {
        return sharedPreferences.getBoolean("steptwoVerifiedEnvironment", false);
    }

    /**
     * Set Flag key step three register id send
     *
     * @param value
     */
    public boolean setKeyStepThreeRegisterIdSend(boolean value) {
        // Stored under stepTwoRegisterIdSend, the same literal the getter reads. Changing it in
        // only one of the two methods would make the getter always return the default false.
        return getEditor().putBoolean("stepTwoRegisterIdSend", value).commit();
    }

    /**
     * Get flag key step three register id send
     */
    public boolean getKeyStepThreeRegisterIdSend() {
        return sharedPreferences.getBoolean("stepTwoRegisterIdSend", false);
    }

    /**
     * Set Flag key config work profile completed
     *
     * @param value
     */
    public boolean setKeyConfigWorkProfileCompleted(boolean value) {
        return getEditor().putBoolean("configWorkProfileCompleted", value).commit();
    }

    /**
     * Get flag key config work profile completed
     */
    public boolean getKeyConfigWorkProfileCompleted() {
        // False until the work profile setup has been marked complete by the setter.
        return sharedPreferences.getBoolean("configWorkProfileCompleted", false);
    }

    /**
     * get key user token after set to server
     */
    public String getKeyUserTokenAfw() {
        // Empty string when no token has been stored.
        return sharedPreferences.getString("userTokenAFW", "");
    }

    /**
     * save user token in preferences
     *
     * @param userTokenAfw
     */
    public boolean setKeyUserTokenAfw(String userTokenAfw) {
        return getEditor().putString("userTokenAFW", userTokenAfw).commit();
    }

    /**
     * Set Flag key State set user token for work profile
     *
     * @param setUserTokenAfw
     */
    public boolean setKeySetUserTokenAfw(boolean setUserTokenAfw) {
        // The token text and this flag use different keys, userTokenAFW and setUserTokenAfw, and
        // are committed separately, so one can be saved while the other keeps its old value.
        return getEditor().putBoolean("setUserTokenAfw", setUserTokenAfw).commit();
    }

    /**
     * Get flag key State set user token for work profile
     */
    public boolean getKeySetUserTokenAfw() {
        return sharedPreferences.getBoolean("setUserTokenAfw", false);
    }

    /**
     * set Block profile for work profile
     */
    public boolean setKeyProfileBlock(boolean profileBlock) {
        // The profile block and the device block are kept under separate keys and can be set on
        // their own.
        return getEditor().putBoolean("KeyProfileBlock", profileBlock).commit();
    }

    public boolean getKeyProfileBlock() {
        return sharedPreferences.getBoolean("KeyProfileBlock", false);
    }

    /**
     * set Block device for work profile
     */
    public boolean setKeyDeviceBlock(boolean deviceBlock) {
        return getEditor().putBoolean("KeyDeviceBlock", deviceBlock).commit();
    }

    public boolean getKeyDeviceBlock() {
        return sharedPreferences.getBoolean("KeyDeviceBlock", false);
    }

    //Guardar flag de estado de aplicación desactivada
    public boolean setFlagDisabledAgent(boolean disabledAgent) {
        return getEditor().putBoolean("keyFlagDisabledAgent", disabledAgent).commit();
    }

    //Obtener flag de estado de aplicación desactivada
    public boolean getFlagDisabledAgent() {
        return sharedPreferences.getBoolean("keyFlagDisabledAgent", false);
    }

    public boolean setKeyUrlServerExtraBundleAFW(String urlServerExtraBundle) {
        // Empty string when no extra-bundle URL has been stored.
        return getEditor().putString("urlServerExtraBundle", urlServerExtraBundle).commit();
    }

    public String getKeyUrlServerExtraBundleAFW() {
        return sharedPreferences.getString("urlServerExtraBundle", "");
    }

    /**
     * Save key enabled Profile Owner (Android Work Profile)
     *
     * @param enabledProfile
     */
    public boolean setKeyEnabledProfileOwnerAFW(boolean enabledProfile) {
        // Read back by getKeyEnabledProfileOwnerAFW below, which defaults to false.
        return getEditor().putBoolean("enabledProfileOwner", enabledProfile).commit();
    }

    /**
     * Get key Secure Browsing (Android Work Profile)
     */
    public String getKeySecureBrowsing() {
        return sharedPreferences.getString("KeySecureBrowsing", "");
    }

    /**
     * Set key Secure Browsing (Android Work Profile)
     *
     * @param SecureBrowsing
     */
    public boolean setKeySecureBrowsing(String SecureBrowsing) {
        // Stored as opaque text; getKeySecureBrowsing returns an empty string when nothing is
        // saved.
        return getEditor().putString("KeySecureBrowsing", SecureBrowsing).commit();
    }


    /**
     * Get key enabled Profile Owner (Android Work Profile)
     */
    public boolean getKeyEnabledProfileOwnerAFW() {
        return sharedPreferences.getBoolean("enabledProfileOwner", false);
    }

    /**
     * Save key home device package name
     *
     * @param homePackageName
     */
    public boolean setKeyHomeDevicePackage(String homePackageName) {
        return getEditor().putString("homeDevicePackageName", homePackageName).commit();
    }

    /**
     * Obtain key home device package name
     */
    public String getKeyHomeDevicePackage() {
        // An empty string means no home package name has been stored.
        return sharedPreferences.getString("homeDevicePackageName", "");
    }

    public boolean setKeyListApplicationKiosk(List<String> listApps) {
        // The list is turned into a HashSet before storing, so duplicates collapse and order is
        // lost: passing [a, b, a] stores {a, b}. A null list makes the HashSet constructor throw
        // NullPointerException before any write is made.
        return getEditor().putStringSet("kiosk_apps", new HashSet<String>(listApps)).commit();
    }

    public Set<String> getKeyListApplicationKiosk() {
        // A new empty HashSet is returned when the key is absent, so callers can iterate the
        // result without a null check.
        return sharedPreferences.getStringSet("kiosk_apps", new HashSet<String>());
    }

    public boolean setKeyPasswordKiosk(String password) {
        return getEditor().putString("passwordKiosk", password).commit();
    }

    public String getKeyPasswordKiosk() {
        // An empty string is returned when no kiosk password has been stored.
        return sharedPreferences.getString("passwordKiosk", "");
    }

    /**
     * set count of reintents on exit kiosk mode
     *
     * @param reintents
     */
    public boolean setKeyCountReintentsPasswordKiosk(int reintents) {
        // The count is an int under its own key; the matching date goes through
        // setKeyDateReintentsPasswordKiosk as a separate commit, so saving both takes two writes.
        return getEditor().putInt("countReintentsPasswordKiosk", reintents).commit();
    }

    public int getKeyCountReintentsPasswordKiosk() {
        return sharedPreferences.getInt("countReintentsPasswordKiosk", 0);
    }

    /**
     * set date of reintents on exit kiosk mode
     *
     * @param date
     */
    public boolean setKeyDateReintentsPasswordKiosk(long date) {
        // Stored as a long; the getter returns 0 until a date has been saved.
        return getEditor().putLong("dateReintentsPasswordKiosk", date).commit();
    }

    public long getKeyDateReintentsPasswordKiosk() {
        return sharedPreferences.getLong("dateReintentsPasswordKiosk", 0);
    }

    //Keys for update safe kioskmode
    public boolean setKeyStateSafeKioskMode(boolean enabledSafeKioskMode) {
        // False by default, so the safe kiosk state reads as off until it is set.
        return getEditor().putBoolean("stateSafeKioskmode", enabledSafeKioskMode).commit();
    }

    public boolean getKeyStateSafeKioskMode() {
        return sharedPreferences.getBoolean("stateSafeKioskmode", false);
    }


    /**
     * Corrobora la existencia de un valor asociado a una llave de preferencias.
     *
     * @param key Key de la preferencia.
     * @return true si existe un valor asociado, false en caso contrario
     */
    public boolean containKey(String key) {
        // True for any stored value, including one equal to the default. For example, after
        // setKeyGpsStatus(false), containKey("keyGpsStatus") is true even though getKeyGpsStatus
        // returns false exactly as it would if the key were absent.
        return sharedPreferences.contains(key);
    }
    /**
     * Elimina un valor asociado a la llave.
     *
     * @param key
     */
    public boolean removeFromKey(String key) {
        // After removal the typed getters fall back to their defaults; for example, removing
        // ALLOW_TURN_OFF_GPS makes getKeyAllowTurnOffGps return true again. The result is the
        // outcome of the commit.
        return getEditor().remove(key).commit();
    }


    public boolean setKeyDONoAdb(boolean noAdb) {
        // Stored under aprovisioningNoAdb and read back by getKeyDONoAdb with a default of false.
        return getEditor().putBoolean("aprovisioningNoAdb", noAdb).commit();
    }

    public boolean getKeyDONoAdb() {
        return sharedPreferences.getBoolean("aprovisioningNoAdb", false);
    }

    public boolean setKeyListApplicationHidden(List<String> listApps) {
        // Same list-to-set conversion as the kiosk list, under hidenApps: duplicates are dropped,
        // order is not kept, and a null list throws before writing.
        return getEditor().putStringSet("hidenApps", new HashSet<String>(listApps)).commit();
    }

    public Set<String> getKeyListApplicationHidden() {
        return sharedPreferences.getStringSet("hidenApps", new HashSet<String>());
    }

    public boolean setKeyStatusBarVisibility(boolean statusBarVisibility) {
        return getEditor().putBoolean("statusBarVisibility", statusBarVisibility).commit();
    }

    public boolean getKeyStatusBarVisibility() {
        // False until the visibility flag has been committed as true.
        return sharedPreferences.getBoolean("statusBarVisibility", false);
    }

    public boolean setKeyServerUrlParamAdb(String serverUrl) {
        // The server URL, user name and password parameters below use three keys and three
        // separate commits, so a caller saving all three makes three writes.
        return getEditor().putString("serverUrlParamAdb", serverUrl).commit();
    }

    public String getKeyServerUrlParamAdb() {
        return sharedPreferences.getString("serverUrlParamAdb", "");
    }

    public boolean setKeyUserNameParamAdb(String userName) {
        return getEditor().putString("userNameParamAdb", userName).commit();
    }

    public String getKeyUserNameParamAdb() {
        return sharedPreferences.getString("userNameParamAdb", "");
    }

    public boolean setKeyPasswordParamAdb(String password) {
        // The password is stored as plain text in the preferences file.
        return getEditor().putString("passwordParamAdb", password).commit();
    }

    public String getKeyPasswordParamAdb() {
        return sharedPreferences.getString("passwordParamAdb", "");
    }

    public boolean setKeyCopyJsonPolicy(String jsonPolicy) {
        // The policy text is stored as an opaque string and is not parsed here;
        // getKeyCopyJsonPolicy returns an empty string when none has been saved.
        return getEditor().putString("copyPolicy", jsonPolicy).commit();
    }

    public String getKeyCopyJsonPolicy() {
        return sharedPreferences.getString("copyPolicy", "");
    }

    public boolean setKeyCopyJsonPolicyInfo(String jsonPolicyInfo) {
        // Kept apart from the policy text, so the two can be updated or cleared independently.
        return getEditor().putString("copyPolicyInfo", jsonPolicyInfo).commit();
    }

    public String getKeyCopyJsonPolicyInfo() {
        return sharedPreferences.getString("copyPolicyInfo", "");
    }

    public boolean setKeyKioskRemovedFromPolicy(boolean removedFromPolicy) {
        return getEditor().putBoolean("removedFromPolicy", removedFromPolicy).commit();
    }

    public boolean getKeyKioskRemovedFromPolicy() {
        return sharedPreferences.getBoolean("removedFromPolicy", false);
    }

    public boolean setKeyRcTokenAccess(String tokenAccess) {
        // An empty string from getKeyRcTokenAccess means no token has been committed.
        return getEditor().putString("tokenAccess", tokenAccess).commit();
    }

    public String getKeyRcTokenAccess() {
        return sharedPreferences.getString("tokenAccess", "");
    }

    public boolean setKeyPasswordLostMode(String passwordLostMode) {
        // The lost-mode password, description and title each use their own key, so updating all
        // three means three separate commits.
        return getEditor().putString("passwordLostMode", passwordLostMode).commit();
    }

    public String getKeyPasswordLostMode() {
        return sharedPreferences.getString("passwordLostMode", "");
    }

    public boolean setKeyDescriptionLostMode(String descriptionLostMode) {
        return getEditor().putString("descriptionLostMode", descriptionLostMode).commit();
    }

    public String getKeyDescriptionLostMode() {
        return sharedPreferences.getString("descriptionLostMode", "");
    }

    public boolean setKeyTitleLostMode(String titleLostMode) {
        return getEditor().putString("titleLostMode", titleLostMode).commit();
    }

    public String getKeyTitleLostMode() {
        return sharedPreferences.getString("titleLostMode", "");
    }

    public boolean setKeyIsLostMode(boolean isLostMode) {
        return getEditor().putBoolean("isLostMode", isLostMode).commit();
    }

    public boolean getKeyIsLostMode() {
        // False by default, so lost mode reads as off until it is set.
        return sharedPreferences.getBoolean("isLostMode", false);
    }

    public boolean setKeyLostModeListApplicationHidden(List<String> listApps) {
        // Same conversion as the other app lists, under hidenAppsLostMode; this set is kept apart
        // from the hidenApps set used by setKeyListApplicationHidden.
        return getEditor().putStringSet("hidenAppsLostMode", new HashSet<String>(listApps)).commit();
    }

    public Set<String> getKeyLostModeListApplicationHidden() {
        return sharedPreferences.getStringSet("hidenAppsLostMode", new HashSet<String>());
    }

    public boolean setKeyCountReintentsCodeLostMode(int reintents) {
        // Count and date for lost mode use two keys written by separate calls, the same as the
        // kiosk password pair.
        return getEditor().putInt("countReintentsCodeLostMode", reintents).commit();
    }

    public int getKeyCountReintentsCodeLostMode() {
        return sharedPreferences.getInt("countReintentsCodeLostMode", 0);
    }

    public boolean setKeyDateReintentsCodeLostMode(long date) {
        return getEditor().putLong("dateReintentsCodeLostMode", date).commit();
    }

    public long getKeyDateReintentsCodeLostMode() {
        // Returns 0 when no lost-mode date has been stored.
        return sharedPreferences.getLong("dateReintentsCodeLostMode", 0);
    }

    public boolean setKeyAllowTurnOffGps(boolean allowTurnOffGps) {
        return getEditor().putBoolean("ALLOW_TURN_OFF_GPS", allowTurnOffGps).commit();
    }

    public boolean getKeyAllowTurnOffGps() {
        // This is the only boolean getter here whose default is true: if nothing has been saved,
        // turning off GPS counts as allowed.
        return sharedPreferences.getBoolean("ALLOW_TURN_OFF_GPS", true);
    }

    public boolean setKeyGpsStatus(boolean gpsStatus) {
        return getEditor().putBoolean("keyGpsStatus", gpsStatus).commit();
    }

    public boolean getKeyGpsStatus() {
        // False by default, so an unsaved GPS status reads as off.
        return sharedPreferences.getBoolean("keyGpsStatus", false);
    }

    public boolean setKeyLastUpdateConsumption(long date) {
        return getEditor().putLong("keyLastUpdateConsumption", date).commit();
    }

    public long getKeyLastUpdateConsumption() {
        return sharedPreferences.getLong("keyLastUpdateConsumption", 0);
    }

    public void removeKeyLastUpdateConsumption() {
        // Deletes the key and drops the commit result; afterwards getKeyLastUpdateConsumption
        // returns 0, the same as before the first save.
        getEditor().remove("keyLastUpdateConsumption").commit();
    }

    public boolean setKeyLastIndexPackageAdded(int secuenceNumber) {
        // Stored as an int; getKeyLastIndexPackageAdded returns 0 until a value has been
        // committed.
        return getEditor().putInt("KeyLastIndexPackageAdded", secuenceNumber).commit();
    }

    public int getKeyLastIndexPackageAdded() {
        return sharedPreferences.getInt("KeyLastIndexPackageAdded", 0);
    }

    /**
     * Save key home activity in application Kiosk mode
     *
     * @param value
     */
    public boolean setKeyHomeActivity(boolean value) {
        return getEditor().putBoolean("keyHomeActivity", value).commit();
    }

    /**
     * Obtain key home activity in application Kiosk mode
     */
    public boolean getKeyHomeActivity() {
        // False until the home activity flag has been set.
        return sharedPreferences.getBoolean("keyHomeActivity", false);
    }

    /**
     * Save key home list application
     *
     * @param listApps
     */
    public boolean setKeyHomeListApplication(String listApps) {
        return getEditor().putString("listAppsHome", listApps).commit();
    }

    /**
     * Obtain key home list application
     */
    public String getKeyHomeListApplication() {
        // The default is the text [] rather than an empty string, so a caller that parses it as a
        // JSON array gets an empty list when nothing has been saved.
        return sharedPreferences.getString("listAppsHome", "[]");
    }

    /**
     * Save key home favorite list application
     *
     * @param listApps
     */
    public boolean setKeyFavoriteHomeListApplication(String listApps) {
        return getEditor().putString("listAppFavoritesHome", listApps).commit();
    }

    /**
     * Obtain key home favorite list application
     */
    public String getKeyFavoriteHomeListApplication() {
        // Uses the same [] default as the home list, under its own key listAppFavoritesHome.
        return sharedPreferences.getString("listAppFavoritesHome", "[]");
    }

    /**
     * Save key position "x,y" of the kiosk float action button
     *
     * @param positionXY
     */
    public boolean setKeyXYFloatActionKioskPosition(String positionXY) {
        // Both coordinates are kept in one string, so they are written in a single commit and the
        // saved x and y cannot go out of step.
        return getEditor().putString("xyFloatActionKioskPosition", positionXY).commit();
    }

    /**
     * Obtain key position "x,y" of the kiosk float action button
     */
    public String getKeyXYFloatActionKioskPosition() {
        // The button starts at the top left corner until it is first dragged.
        return sharedPreferences.getString("xyFloatActionKioskPosition", "0,0");
    }

    /**
     * Obtain key comma-separated phone numbers whose outgoing calls are ended
     */
    public String getKeyCallsBlackList() {
        // This class only reads callsBlackList; an empty string is returned both when the key is
        // absent and when an empty value was stored.
        return sharedPreferences.getString("callsBlackList", "");
    }

    /**
     * Obtain key comma-separated phone numbers that are the only ones allowed to be called
     */
    public String getKeyCallsWhiteList() {
        // Read-only here like the black list; an empty string comes back when no value is present
        // under callsWhiteList.
        return sharedPreferences.getString("callsWhiteList", "");
    }

}
