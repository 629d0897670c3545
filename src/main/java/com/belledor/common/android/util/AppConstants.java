/*
 * Gathers the fixed values the app shares: request codes, job ids, relative server paths, JSON
 * field names, error numbers, stored-setting keys, command and policy names, language codes, units
 * and package ids, grouped by topic into nested interfaces. It holds no state and runs no logic;
 * callers read the fields directly, for example AppConstants.JSON.UDID. Every field is a static
 * final primitive or String with a literal initializer, so the Java compiler copies each value
 * into every class that uses it. After changing a value here, recompile each dependent class, or
 * it keeps the old value. Many strings are repeated across groups, so any change to a value should
 * be checked against every other field that holds the same text.
 */
package com.belledor.common.android.util;

/**
 * Every member is static, so an instance would carry no fields; final blocks subclassing, and the
 * nested interfaces are reached through the class name rather than through an object.
 */
public final class AppConstants {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Request codes 1, 2 and 3 must stay pairwise distinct: Android hands only this integer back
     * with an activity result, so two equal codes could not be told apart when the result arrives.
     */
    public static final int REQUEST_CODE_ENABLE_ADMIN = 1;
    public static final int REQUEST_CODE_WIFI_NETWORK = 2;
    public static final int REQUEST_PROVISION_MANAGED_PROFILE = 3;

    /**
     * Holds the key name "messageId", not an id value; whoever reads the value must look it up
     * under exactly this string.
     */
    public static final String ARG_MESSAGE_ID = "messageId";

    /**
     * The pair "name" and "value" equals JSON.NAME and JSON.VALUE (and JSON.VALUE_PLAN) character
     * for character, so a lookup with either constant finds the same field; they are still
     * separate fields, and editing one leaves the others unchanged.
     */
    public static final String KEY_NAME_JSON_PROTOCOL = "name";
    public static final String KEY_VALUE_JSON_PROTOCOL = "value";

    /**
     * Job ids run 1000 to 1003, one per job kind. A scheduler that keys jobs by integer id treats
     * equal ids as the same job, so a new entry here needs a number not already used, such as
     * 1004, the next unused value.
     */
    public static final int JOB_ID_POLLING = 1000;
    public static final int JOB_ID_TRACKING = 1001;
    public static final int JOB_ID_COMMANDPROCESSOR = 1002;
    public static final int JOB_ID_GLOBAL = 1003;

    /**
     * Relative endpoint paths, grouped by service segment (enrollment, command, token and event).
     * All ten have no leading slash and end with a slash, so joining one to a server base needs a
     * base that ends in "/", and anything appended lands directly after the trailing slash.
     */
    public interface WebOperations {
        public static final String WEB_METHOD_ADMIN_GRANTED = "WS/Mobile/AndroidEnrollmentApp.svc/admingranted/";
        public static final String WEB_METHOD_TERMS_ACCEPTED = "WS/Mobile/AndroidEnrollmentApp.svc/termsaccepted/";
        public static final String WEB_METHOD_AUTHENTICATE = "WS/Mobile/AndroidEnrollmentApp.svc/authenticate/";
        public static final String WEB_METHOD_GET_PROVIDERS = "WS/Mobile/AndroidEnrollmentApp.svc/getproviders/";
        public static final String WEB_METHOD_REGISTER_GCM = "WS/Mobile/AndroidEnrollmentApp.svc/registergcm/";
        /**
         * The send-response and get-command paths share the AndroidCommandApp.svc segment and
         * differ only in the final method segment, so a change to the service segment must be made
         * in both.
         */
        public static final String WEB_METHOD_SEND_RESPONSE= "WS/Mobile/AndroidCommandApp.svc/sendresponse/";
        public static final String WEB_METHOD_GET_COMMAND = "WS/Mobile/AndroidCommandApp.svc/getcommand/";
        public static final String WEB_METHOD_GET_TOKEN = "WS/Mobile/SamsungELM.svc/getauth/";
        public static final String WEB_METHOD_SEND_EVENT = "WS/Mobile/AndroidEventApp.svc/saveeventdata/";
        public static final String WEB_METHOD_GET_IS_KNOX = "WS/mobile/AndroidEnrollmentApp.svc/deviceisknox/";

    }

    /**
     * Web socket handler paths, one for JSON and one for binary traffic. Unlike the WebOperations
     * paths, these end in a handler file name with no trailing slash.
     */
    public interface RcWebSocketOperation {
        public static final String WEB_SOCKET_METHOD_JSON = "WS/Web/rcdevicecontrol.ashx";
        public static final String WEB_SOCKET_METHOD_BINARY = "WS/Web/rcbinaryprocessing.ashx";
    }

    /**
     * JSON field names. Keys in a JSON object match with exact case, so "Event", "Carrier" and
     * "Action" are different keys from "event", "carrier" or "action"; here ACTION holds "Action"
     * while KEYACTION holds "action". Several constants share a string with fields elsewhere in
     * this file, so check a value against every field that holds it before renaming it.
     */
    public interface JSON {
        public static final String TAG = "Json";

        // Enrollment in general
        public static final String UDID = "udid";
        /**
         * User name, domain and password travel under three separate keys; "userDomain" is a
         * different key from EnrollmentParams.DOMAIN, which holds "domain".
         */
        public static final String USER_NAME = "userName";
        public static final String USER_DOMAIN = "userDomain";
        public static final String USER_PASSWORD = "userPassword";
        public static final String OPERATOR = "operator";
        public static final String NAME = "name";
        public static final String EVENT = "Event";
        public static final String IMEI = "imei";
        public static final String TRACKING = "tracking";
        /**
         * ENROLLMENT_CODE ("enrollmentCode") and ENROLL_CODE ("enrollCode") are two different
         * keys. A lookup under the one the message was not built with finds nothing.
         */
        public static final String ENROLLMENT_CODE = "enrollmentCode";
        public static final String VERSION = "version";
        public static final String CARRIER = "Carrier";
        public static final String TERMS_CONDITIONS = "termsAndConditions";
        /**
         * Both acceptance flags use snake_case keys, unlike the camelCase keys around them; the
         * underscores are part of the key and must be kept.
         */
        public static final String IS_AGREE_ADMIN_PERMISSIONS = "is_agree_admin_permissions";
        public static final String IS_AGREE_CONDITIONS_TERMS = "is_agree_conditions_terms";

        // Device info
        public static final String DEVICENAME = "deviceName";
        public static final String MANUFACTURER = "manufacturer";
        public static final String MODEL = "model";
        public static final String OSVERSION = "osVersion";
        /**
         * Memory, internal storage and external storage each have a total key and a used key. A
         * reader that wants free space needs both keys of a pair: for example, totalMemory 4096
         * and usedMemory 1024 leave 3072, in whatever unit the sender used.
         */
        public static final String TOTALMEMORY = "totalMemory";
        public static final String USEDMEMORY = "usedMemory";
        public static final String CONSUMPTION = "consumption";
        public static final String TOTALINTERNALSTORAGE = "totalInternalStorage";
        public static final String USEDINTERNALSTORAGE = "usedInternalStorage";
        public static final String TOTALEXTERNALSTORAGE = "totalExternalStorage";
        public static final String USEDEXTERNALSTORAGE = "usedExternalStorage";
        /**
         * Field names and values do not line up letter for letter here: SERVERDETAIL holds the
         * plural "serverDetails", and SERVER_FILE holds "server_file" with an underscore. Always
         * go by the value.
         */
        public static final String SERVER_VERSION = "serverVersion";
        public static final String SERVERDETAIL = "serverDetails";
        public static final String SERVERSTATUS = "serverStatus";
        public static final String SERVER_FILE = "server_file";
        public static final String BATTERYLEVEL = "batteryLevel";
        public static final String COMPANY_OWNED = "companyOwned";
        public static final String PHONENUMBER = "phoneNumber";
        public static final String ERROR_MESSAGE = "errorMessage";
        public static final String ERROR_CODE = "errorCode";
        /**
         * IS_AFW_AVAILABLE begins with a capital ("IsAFWAvailable"), as do ISCHALLENGEREQUIRED and
         * ISCLIENTAVAILABLE, while IS_VALID and ISCONTROLALLOWED begin lowercase. Each key must be
         * used exactly as written.
         */
        public static final String IS_AFW_AVAILABLE = "IsAFWAvailable";
        public static final String TOKEN = "token";
        public static final String IS_VALID = "isValid";
        /**
         * SETFRAMEQUALITY and FRAMEQUALITY are field names, while the three FRAMEQUALITY* values
         * that follow are the lowercase words "low", "medium" and "high". String.equals compares
         * case, so "High" would match none of them.
         */
        public static final String SETFRAMEQUALITY = "setFrameQuality";
        public static final String FRAMEQUALITYLOW = "low";
        public static final String FRAMEQUALITYMEDIUM = "medium";
        public static final String FRAMEQUALITYHIGH = "high";
        public static final String FRAMEQUALITY = "frameQuality";
        public static final String QUALITY = "quality";
        /**
         * Width and height are two separate keys, so a frame size needs both read or written
         * together.
         */
        public static final String FRAMEWIDTH = "frameWidth";
        public static final String FRAMEHEIGHT = "frameHeight";
        // Messages
        public static final String COMMAND = "command";
        /**
         * COMMAND_TYPE here and COMMANDTYPE further down hold the same string, "commandType", so
         * either one finds the same field.
         */
        public static final String COMMAND_TYPE = "commandType";
        public static final String COMMAND_ID = "commandId";
        public static final String TYPE = "type";
        /**
         * TYPE ("type") and MSGTYPE ("msgType") are distinct keys. TYPE holds the same string as
         * configurationDeviceOwnerKioskMode.KEY_TYPE_KIOSK.
         */
        public static final String MSGTYPE = "msgType";
        public static final String MESSAGE = "message";
        public static final String EXECUTED = "executed";
        public static final String REASON = "reason";
        public static final String PUSH_HANDLE = "pushHandle";
        public static final String WAKEUP = "wakeUp";
        public static final String ACTION = "Action";
        /**
         * The key-action words are "back", "home", "powerOff", "recientapps", "volumeDown" and
         * "volumeUp". Their case varies (recientapps is all lowercase, the others camelCase), so a
         * match by equals must use each one exactly as stored.
         */
        public static final String KEYACTION = "action";
        public static final String KEYBACK = "back";
        public static final String KEYHOME = "home";
        public static final String KEYPOWEROFF = "powerOff";
        public static final String KEYRECIENTAPP = "recientapps";
        public static final String KEYVOLUMEDOWN = "volumeDown";
        public static final String KEYVOLUMEUP = "volumeUp";
        public static final String RESPONSE_ID = "responseId";
        public static final String KEYTOKENACCESS = "tokenAccess";

        // Token verification
        public static final String CHALLENGEREQUEST = "challengeRequest";
        public static final String GETCOMMAND = "getCommandKey";
        /**
         * ISCHALLENGEREQUIRED is PascalCase, while CHALLENGEKEY is the bare key "key" and
         * CHALLENGEANSWER is camelCase. The three spellings have to match the message exactly.
         */
        public static final String ISCHALLENGEREQUIRED = "IsChallengeRequired";
        public static final String CHALLENGEKEY = "key";
        public static final String CHALLENGEANSWER = "challengeAnswer";

        // Agent token verification
        public static final String REGISTRATION_ID = "registrationId";
        /**
         * SESSIONINFO ("sessionInfo") and SESSIONINFOOBJECT ("SessionInfo") differ only in the
         * case of the first letter, so in a JSON object they are two keys, not one.
         */
        public static final String ACCEPTSESSION = "acceptSession";
        public static final String ISCLIENTAVAILABLE = "IsClientAvailable";
        public static final String ISCONTROLALLOWED = "isControlAllowed";
        public static final String SESSIONINFO = "sessionInfo";

        // MessageKeys
        public static final String CONTENT = "Content";

        // Enrollment - Acknowledge
        public static final String ENROLL_CODE = "enrollCode";

        // Used to submit policy info
        public static final String POLICY = "Policy";
        public static final String SERVERCHECKIN = "serverCheckin";
        public static final String SENDPOLLING = "sendPolling";
        public static final String AFW_TOKEN_SET = "AFWTokenSet";
        /**
         * AFW_REQUIRED_APPS, AFW_APPS and AFW_PACKAGE_ID hold "requiredApps", "apps" and
         * "packageId". These are the same strings as Receivers.POLICY_APPLICATIONS_REQUIRED_LIST,
         * POLICY_APPLICATION_ARRAY_APPS and POLICY_APPLICATIONS_PACKAGE_ID.
         */
        public static final String AFW_REQUIRED_APPS = "requiredApps";
        public static final String AFW_APPS = "apps";
        public static final String AFW_PACKAGE_ID = "packageId";
        public static final String AFW_CONFIGURATION_PERMISSIONS = "configurationPermission";
        public static final String AFW_POLICY_PARAM_APP_PERMISSIONS = "PolicyParamAppPermissions";
        public static final String SESSIONINFOOBJECT = "SessionInfo";

        // Used in Policy application
        public static final String ACTIONS_COUNT = "actionCount";

        // Preference
        public static final String IS_KNOX = "isKnox";

        //Geofences
        public static final String ZONE_ID = "zoneid";
        /**
         * Zone keys are lowercase ("zonename", "latitude", "radius" and so on), but
         * ZONE_TYPE_STATUS is PascalCase ("GeofencingStatus"). The latitude and longitude keys
         * differ from Receivers.LOC_LATITUDE and LOC_LONGITUDE, which are capitalised.
         */
        public static final String ZONE_NAME = "zonename";
        public static final String ZONE_LATITUDE = "latitude";
        public static final String ZONE_LONGITUDE = "longitude";
        public static final String ZONE_RADIUS = "radius";
        public static final String ZONE_ENTERING = "entering";
        public static final String ZONE_TRANSITION = "transition";
        public static final String ZONE_TYPE_STATUS = "GeofencingStatus";

        // Exceptions policy
        public static final String EXCEPTIONS = "Exceptions";
        /**
         * Plan sizes use four keys: data and voice, each for home and for roaming. The unit for
         * data and for voice sits under two more keys, MEASURE_DATA and MEASURE_VOICE.
         */
        public static final String DATA_PLAN_SIZE = "DataPlanSize";
        public static final String VOICE_PLAN_SIZE = "VoicePlanSize";
        public static final String ROAMING_DATA_PLAN_SIZE = "RoamingDataPlanSize";
        public static final String ROAMING_VOICE_PLAN_SIZE = "RoamingVoicePlanSize";
        public static final String MEASURE_DATA = "MeasureDataPlanSize";
        public static final String MEASURE_VOICE = "MeasureVoicePlanSize";
        /**
         * Expense entry keys are lowercase ("date", "voice", "celldata"), with camelCase "Roaming"
         * variants. CELL_DATA_EXPENSE is "celldata" with no capital D, so "cellData" would miss
         * it.
         */
        public static final String DATE_EXPENSE = "date";
        public static final String VOICE_EXPENSE = "voice";
        public static final String VOICE_EXPENSE_ROAMING = "voiceRoaming";
        public static final String CELL_DATA_EXPENSE = "celldata";
        public static final String CELL_DATA_EXPENSE_ROAMING = "celldataRoaming";
        public static final String CORRECTION_FACTOR = "CorrectionFactor";
        /**
         * DUE_DATE holds "BillingCycleDate"; the field is found by that string, not by anything
         * resembling the constant's name.
         */
        public static final String DUE_DATE = "BillingCycleDate";
        public static final String OUTGOING_CALL_NUMBER = "outgoingCallNumber";

        //Messages
        public static final String CURRENT_EXPENSE = "currentexpense";
        public static final String EXPENSE_LIMIT = "expenselimit";
        public static final String EXPENSE_TYPE = "expensetype";
        public static final String EXPENSE_EVENT = "ExpenseEvent";
        /**
         * GUID_EXPENSE is the plain key "id" and differs from PLAN_ID, which is "Id", only by
         * case.
         */
        public static final String GUID_EXPENSE = "id";
        public static final String GETCONSUMPTION = "getConsumption";


        public static final String EXPENSE_IS_SHARED = "isShared";



        //////////////  Rule set


        public static final String RULE_SET = "RuleSet";
        /**
         * IS_SHARED ("IsShared") and EXPENSE_IS_SHARED ("isShared") differ only in the case of the
         * first letter, so they name two separate JSON keys.
         */
        public static final String IS_SHARED = "IsShared";
        /**
         * EXPENSE equals Commands.RULE_SET_EXPENSE ("Expense"), and UPDATE_EXPENSE equals
         * Commands.ACTION_UPDATE_EXPENSE ("UpdateExpense"); the two groups share these strings.
         */
        public static final String EXPENSE = "Expense";
        public static final String ITEM_ID = "itemId";
        public static final String ITEM_TYPE = "itemType";
        public static final String VALUE="value";
        public static final String UPDATE_EXPENSE = "UpdateExpense";
        public static final String RULE_SET_NAME = "ruleSetName";
        public static final String IS_ROAMING = "isRoaming";
        public static final String ITEM_LIST = "itemList";

        // plans constants
        public static final String DATA = "data";
        public static final String VALUE_PLAN = "value";
        public static final String PLAN_NAME = "PlanName";
        public static final String PLAN_DESCRIPTION = "Description";
        public static final String PLAN_ID = "Id";


        /**
         * POLICY_NAME holds "policyName", while PolicyName.POLICY_NAME holds "Name". The two
         * fields share a simple name but not a value, so the enclosing interface must be written
         * out.
         */
        public static final String POLICY_NAME = "policyName";
        public static final String PARAM_LIST = "paramList";
        /**
         * PROVIDERS_DOMAINS holds the same "domains" as EnrollmentParams.DOMAINS.
         */
        public static final String PROVIDERS_DOMAINS = "domains";
        public static final String PUSH_HANDLE_CHANGED = "PushHandleChanged";

        // Agent management
        public static final String COMMANDTYPE = "commandType";
        /**
         * DEVICE_TRACKING equals Commands.ACTION_DEVICE_TRACKING ("DeviceTracking").
         * DEVICE_FOUND_BY_USER ("DeviceFoundByUser") is a different string from
         * Commands.ACTION_DEVICE_FOUND ("DeviceFound").
         */
        public static final String DEVICE_TRACKING = "DeviceTracking";
        public static final String DEVICE_FOUND_BY_USER = "DeviceFoundByUser";
        public static final String UPDATE_TOKEN = "UpdateToken";

        //Android Fw
        public static final String ANDROID_FW_TOKEN_SET = "AndroidFWTokenSet";
        /**
         * ANDROID_FW_TOKEN_SET ("AndroidFWTokenSet") is a different key from AFW_TOKEN_SET
         * ("AFWTokenSet"). ANDROID_FW_PROFILE_READY begins with a lowercase letter while its
         * neighbour is PascalCase.
         */
        public static final String ANDROID_FW_PROFILE_READY = "androidFWProfileReady";
        public static final String UNSENTCOMMANDS = "processUnsentCommands";
        public static final String LOCATION_SENSOR_STATUS_TYPE = "LocationSensorStatus";
        public static final String IS_LOCATION_AVAILABLE = "isLocationAvailable";
        /**
         * Four lowercase words ("move", "down", "up", "end") held as plain values, matched with
         * exact case.
         */
        public static final String MOVE = "move";
        public static final String DOWN = "down";
        public static final String UP = "up";
        public static final String END = "end";

    }

    /**
     * Integer error numbers. The declared order is not numeric order (13 comes before 12, and 15
     * before 14), and no constant here holds 10, 11 or 16 through 19. A new code must avoid 0 to
     * 9, 12 to 15 and 20, or a number compared against these fields would match two meanings. Note
     * that 0 is itself a code, so an int that was never set, which Java starts at 0, reads as
     * SERVER_COMMUNICATION_ERROR.
     */
    public interface ErrorCodes {
        // server communication error
        public static final int SERVER_COMMUNICATION_ERROR = 0;
        // Unknow enrollment code
        public static final int UNKNOWN_ENROLLMENT_CODE = 1;
        // expired enrollment code
        public static final int ENROLLMENT_EXPIRED = 2;
        // invalid credentials (user and password)
        public static final int BAD_CREDENTIALS = 3;
        // the device is already enrolled in the server
        public static final int DEVICE_ALREADY_ENROLLED = 4;
        // the enrollment request belong to a different IMEI
        public static final int REQUEST_BELONG_TO_A_DIFFERENT_IMEI = 5;
        // the enrollment request was already cancelled
        public static final int ALREADY_CANCELLED = 6;
        // invalid token ID format
        public static final int INVALID_TOKEN_ID_FORMAT = 7;
        // trying to use an already used token ID
        public static final int TOKEN_ID_ALREADY_IN_USE = 8;
        // the emails reached the maximum attempts allowed
        public static final int MAX_ATTEMPTS_REACHED = 9;
        // enrollments must have a different status than 'initiated', 'sent message to client' or 'in progress'
        public static final int NO_PENDING_ENROLLMENTS = 13;
        // device has canceled enrollment
        public static final int CANCELLED_BY_ADMIN = 12;
        // enrollment is already finnished
        public static final int ENROLLMENT_ALREADY_FINISHED = 15;
        // wrong platform
        public static final int INCORRECT_PLATFORM = 14;
        // The GCM Id is null
        public static final int EMPTY_GCM_ID = 20;
    }

    /**
     * Five keys: "server", "user", "companyOwned", "domain" and "domains". COMPANY equals
     * JSON.COMPANY_OWNED, and DOMAINS equals JSON.PROVIDERS_DOMAINS. DOMAIN and DOMAINS differ by
     * one trailing s, so a slip picks the other key without any error.
     */
    public interface EnrollmentParams {
        /**
         * SERVER holds the same "server" as Preferences.KEY_SERVER.
         */
        public static final String SERVER = "server";
        public static final String USER = "user";
        public static final String COMPANY = "companyOwned";
        public static final String DOMAIN = "domain";
        public static final String DOMAINS = "domains";

    }

    /**
     * Holds restriction names, hardware, location, network and misc field names, and policy keys.
     * Each DISALLOW_, ALLOW_ and ENSURE_ constant from DISALLOW_CONFIG_WIFI through
     * ALLOW_TURN_OFF_GPS has its own field name as its value, so the string can be rebuilt from
     * the name and the reverse.
     */
    public interface Receivers {
        public static final String DISALLOW_CONFIG_WIFI = "DISALLOW_CONFIG_WIFI";
        public static final String DISALLOW_OUTGOING_BEAM = "DISALLOW_OUTGOING_BEAM";
        public static final String DISALLOW_SHARE_LOCATION = "DISALLOW_SHARE_LOCATION";
        public static final String DISALLOW_USB_FILE_TRANSFER = "DISALLOW_USB_FILE_TRANSFER";
        public static final String DISALLOW_FUN = "DISALLOW_FUN";
        public static final String DISALLOW_REMOVE_USER = "DISALLOW_REMOVE_USER";
        public static final String DISALLOW_DATA_ROAMING = "DISALLOW_DATA_ROAMING";
        public static final String DISALLOW_CONFIG_VPN = "DISALLOW_CONFIG_VPN";
        public static final String DISALLOW_MODIFY_ACCOUNTS = "DISALLOW_MODIFY_ACCOUNTS";
        public static final String DISALLOW_OUTGOING_CALLS = "DISALLOW_OUTGOING_CALLS";
        public static final String DISALLOW_CONFIG_CELL_BROADCASTS = "DISALLOW_CONFIG_CELL_BROADCASTS";
        public static final String DISALLOW_CONFIG_CREDENTIALS = "DISALLOW_CONFIG_CREDENTIALS";
        public static final String DISALLOW_ADJUST_VOLUME = "DISALLOW_ADJUST_VOLUME";
        public static final String DISALLOW_SMS = "DISALLOW_SMS";
        public static final String DISALLOW_CREATE_WINDOWS = "DISALLOW_CREATE_WINDOWS";
        public static final String DISALLOW_FACTORY_RESET = "DISALLOW_FACTORY_RESET";
        public static final String DISALLOW_SCREEN_CAPTURE = "DISALLOW_SCREEN_CAPTURE";
        public static final String DISALLOW_CONFIG_BLUETOOTH = "DISALLOW_CONFIG_BLUETOOTH";
        public static final String DISALLOW_MOUNT_PHYSICAL_MEDIA = "DISALLOW_MOUNT_PHYSICAL_MEDIA";
        public static final String DISALLOW_INSTALL_UNKNOWN_SOURCES = "DISALLOW_INSTALL_UNKNOWN_SOURCES";
        public static final String DISALLOW_UNMUTE_MICROPHONE = "DISALLOW_UNMUTE_MICROPHONE";
        public static final String DISALLOW_CONFIG_MOBILE_NETWORKS = "DISALLOW_CONFIG_MOBILE_NETWORKS";
        public static final String DISALLOW_APPS_CONTROL = "DISALLOW_APPS_CONTROL";
        public static final String DISALLOW_NETWORK_RESET = "DISALLOW_NETWORK_RESET";
        public static final String DISALLOW_ADD_USER = "DISALLOW_ADD_USER";
        public static final String DISALLOW_CONFIG_TETHERING = "DISALLOW_CONFIG_TETHERING";
        public static final String DISALLOW_SET_WALLPAPER = "DISALLOW_SET_WALLPAPER";
        public static final String ENSURE_VERIFY_APPS = "ENSURE_VERIFY_APPS";
        public static final String DISALLOW_DEBUGGING_FEATURES = "DISALLOW_DEBUGGING_FEATURES";
        public static final String DISALLOW_CAMERA = "DISALLOW_CAMERA";
        public static final String DISALLOW_INSTALL_APPS = "DISALLOW_INSTALL_APPS";
        public static final String ALLOW_PARENT_PROFILE_APP_LINKING = "ALLOW_PARENT_PROFILE_APP_LINKING";
        public static final String DISALLOW_SAFE_BOOT = "DISALLOW_SAFE_BOOT";
        public static final String DISALLOW_SET_USER_ICON = "DISALLOW_SET_USER_ICON";
        public static final String DISALLOW_UNINSTALL_APPS = "DISALLOW_UNINSTALL_APPS";
        public static final String DISALLOW_CROSS_PROFILE_COPY_PASTE = "DISALLOW_CROSS_PROFILE_COPY_PASTE";
        /**
         * ALLOW_TURN_OFF_GPS ("ALLOW_TURN_OFF_GPS") and POLICY_GPS_CHANGE_ALLOWED ("allowGPS") are
         * different strings, so a check written against one will not see the other.
         */
        public static final String ALLOW_TURN_OFF_GPS = "ALLOW_TURN_OFF_GPS";

        //hardware infromation
        public static final String HW_PHONE_NUMBER = "PhoneNumber";
        /**
         * HW_IMEI is "IMEI", in capitals, while JSON.IMEI and Preferences.KEY_IMEI are "imei". The
         * two spellings are separate keys wherever case is compared.
         */
        public static final String HW_IMEI = "IMEI";
        public static final String HW_LANGUAGE = "Language";
        public static final String HW_MANUFACTURER = "Manufacturer";
        public static final String HW_DEVICE_MODEL = "DeviceModel";
        public static final String HW_PROCESSOR_ARCH = "ProcessorArchitecture";
        public static final String HW_BUILD_VERSION = "BuildVersion";
        public static final String HW_OS_VERSION = "OSVersion";
        public static final String HW_ROOTED = "IsRooted";
        public static final String HW_TABLET = "IsTablet";
        /**
         * Capacity keys come in total/available pairs for external storage, internal storage and
         * RAM. They say Available, whereas JSON's storage and memory keys say used.
         */
        public static final String HW_TOTAL_EXTERNAL = "TotalExternalCapacity";
        public static final String HW_AVAILABLE_EXTERNAL = "AvailableExternalCapacity";
        public static final String HW_TOTAL_INTERNAL = "TotalInternalCapacity";
        public static final String HW_AVAILABLE_INTERNAL = "AvailableInternalCapacity";
        public static final String HW_BATTERY_LEVEL = "BatteryLevel";
        public static final String HW_TOTAL_RAM = "TotalRAM";
        public static final String HW_AVAILABLE_RAM = "AvailableRAM";
        public static final String HW_SENSORS = "Sensors";
        public static final String HW_LOCAL_TIME = "LocalTime";


        //location infromation
        public static final String LOC_LATITUDE = "Latitude";
        /**
         * The LOC_ keys are capitalised ("Latitude", "Longitude", "Altitude", "Date"), while
         * JSON.ZONE_LATITUDE and ZONE_LONGITUDE are lowercase, so the two sets are not
         * interchangeable.
         */
        public static final String LOC_LONGITUDE = "Longitude";
        public static final String LOC_ALTITUDE = "Altitude";
        public static final String LOC_DATE = "Date";


        //network Information


        public static final String NET_SSIDS = "SSIDList";
        /**
         * NET_SSIDS ("SSIDList") is the list key and NET_SSID ("SSID") the single one.
         * NET_BLUETOOTH ("BluetoothMAC") is separate from NET_MAC ("MAC"), and the Wi-Fi policy's
         * POLICY_WIFI_SSID ("SSID_STR") is a third, different key.
         */
        public static final String NET_LAST_CONNECTION = "LastConnectionDate";
        public static final String NET_DATA_ROAMING_STATE = "DataRoamingState";
        public static final String NET_SSID = "SSID";
        public static final String NET_MAC = "MAC";
        public static final String NET_BLUETOOTH = "BluetoothMAC";
        public static final String NET_IP = "IPAddress";
        public static final String NET_CURRENT_CARRIER = "CurrentCarrier";
        /**
         * MCC and MNC are the mobile country code and mobile network code, kept under two separate
         * keys.
         */
        public static final String NET_MCC = "MCC";
        public static final String NET_MNC = "MNC";

        //Misc information

        public static final String MISC_TITLE = "Title";
        /**
         * MISC_CONTENT holds the same "Content" as JSON.CONTENT. HW_SIM_SN sits in this block even
         * though it carries the HW_ prefix.
         */
        public static final String MISC_CONTENT = "Content";
        public static final String HW_SIM_SN = "SIMSerialNumber";

        // Policy keys

        public static final String RUNTIME_PERMISSION_POLICY = "Runtime_Permission_Policy";
        /**
         * Most policy toggles are "allow" followed by a feature word in camelCase. This block has
         * exceptions such as "encryptAndroidDevice", "forceExternalStorageEncryption" and
         * "acceptAndroidBrowserCookies", so a key cannot be formed by adding "allow" to a name.
         * POLICY_DATA_ROAMING, for instance, is "allowRoamingData", with the words in the other
         * order.
         */
        public static final String POLICY_CAMERA = "allowCamera";
        public static final String POLICY_SCREEN_CAPTURE = "allowScreenCapture";
        public static final String POLICY_BLUETOOTH = "allowBluetooth";
        public static final String POLICY_FACTORY_RESET = "allowFactoryReset";
        public static final String POLICY_OTA_UPGRADE = "allowOTAUpgrade";
        public static final String POLICY_SMS = "allowSms";
        public static final String POLICY_AIR_PLANE_MODE = "allowAirplaneMode";
        public static final String POLICY_USB_TETHERING_PORT = "allowUsbTethering";
        public static final String POLICY_USB_MEDIA_PLAYER_PORT = "allowUsbMediaPlayer";
        public static final String POLICY_USB_DEBUGING_PORT = "allowUsbDebugging";
        public static final String POLICY_USB_MASS_STORAGE_PORT = "allowUsbMassStorage";
        public static final String POLICY_VOICE_DIALING = "allowVoiceDialing";
        public static final String POLICY_VOICE_ROAMING = "allowVoiceRoaming";
        public static final String POLICY_DATA_ROAMING = "allowRoamingData";
        public static final String POLICY_CELLULAR_DATA = "allowCellularData";
        public static final String POLICY_WIFI = "allowWiFi";
        public static final String POLICY_VPN = "allowVpn";
        public static final String POLICY_NFC = "allowNfc";
        public static final String POLICY_ANDROID_BROWSER = "allowAndroidBrowser";
        public static final String POLICY_NOTIFICATION_APPS = "allowNotificationApps";
        public static final String POLICY_GOOGLE_CRASH_REPORT = "allowGoogleCrashReport";
        public static final String POLICY_GOOGLE_ACCOUNTS_AUTO_SYNC = "allowGoogleAccountsAutoSync";
        public static final String POLICY_MICROPHONE = "allowMicrophone";
        public static final String POLICY_CLIP_BOARD = "allowClipboard";
        public static final String POLICY_CLIP_BOARD_SHARE = "allowClipboardShare";
        public static final String POLICY_DEVELOPER_MODE = "allowDeveloperMode";
        /**
         * These two constants hold package names rather than policy keys; they identify apps and
         * are not looked up as fields.
         */
        public static final String POLICY_APLICATION_PLAY_STORE_ID1 = "com.android.vending";
        public static final String POLICY_APLICATION_PLAY_STORE_ID2 = "de.androidpit.app";
        public static final String POLICY_PLAY_STORE = "allowPlaystore";
        public static final String POLICY_YOUTUBE = "allowYoutube";
        public static final String POLICY_AUDIO_RECORD = "allowAudioRecord";
        public static final String POLICY_VIDEO_RECORDING = "allowVideoRecording";
        public static final String POLICY_CLOUD_BACKUP = "allowCloudBackup";
        public static final String POLICY_NON_MARKET_APPS = "allowNonMarketApps";
        public static final String POLICY_SVOICE = "allowSVoice";
        public static final String POLICY_SMART_CLIP_MODE = "allowSmartClipMode";
        public static final String POLICY_FIRMWARE_RECOVERY = "allowFirmwareRecovery";
        public static final String POLICY_SAFE_MODE = "allowSafeMode";
        public static final String POLICY_ADD_ACCOUNTS = "allowAddAccounts";
        public static final String POLICY_ENCRYPT = "encryptAndroidDevice";
        public static final String POLICY_FORCE_EXTERNAL_STORAGE_ENCRYPTION = "forceExternalStorageEncryption";
        /**
         * The mail keys come in outgoing and incoming sets (host, port, user name, password and
         * protocol). POLICY_MAIL_ADDRESS holds the same "EmailAddress" as POLICY_EAS_EMAIL.
         */
        public static final String POLICY_MAIL_ADDRESS = "EmailAddress";
        public static final String POLICY_MAIL_OUTCOMING_HOST_NAME = "OutgoingMailServerHostName";
        public static final String POLICY_MAIL_OUTCOMING_SERVER_PORT = "OutgoingMailServerPortNumber";
        public static final String POLICY_MAIL_OUTCOMING_USERNAME = "OutgoingMailServerUsername";
        public static final String POLICY_MAIL_OUTCOMING_PASSWORD = "OutgoingPassword";
        public static final String POLICY_MAIL_OUTCOMING_PROTOCOL = "OutgoingProtocol";
        public static final String POLICY_MAIL_INCOMING_PROTOCOL = "IncomingProtocol";
        public static final String POLICY_MAIL_INCOMING_HOST_NAME = "IncomingMailServerHostName";
        public static final String POLICY_MAIL_INCOMING_USERNAME = "IncomingMailServerUsername";
        public static final String POLICY_MAIL_INCOMING_PASSWORD = "IncomingPassword";
        public static final String POLICY_MAIL_INCOMING_SERVER_PORT = "IncomingMailServerPortNumber";
        /**
         * The Wi-Fi keys are "SSID_STR", "Password" and "EncryptionType". POLICY_WIFI_PASSWORD and
         * POLICY_EAS_PASSWORD both hold "Password", so in a shared map they would name the same
         * entry.
         */
        public static final String POLICY_WIFI_SSID = "SSID_STR";
        public static final String POLICY_WIFI_PASSWORD = "Password";
        public static final String POLICY_WIFI_TYPE = "EncryptionType";
        /**
         * Web clip keys "URL", "Label" and "Icon" are capitalised words.
         */
        public static final String POLICY_WEBCLIP_URL = "URL";
        public static final String POLICY_WEBCLIP_NAME = "Label";
        public static final String POLICY_WEBCLIP_ICON = "Icon";
        /**
         * EAS account keys: POLICY_EAS_EMAIL repeats "EmailAddress", and the server address is
         * stored under the key "Host".
         */
        public static final String POLICY_EAS_EMAIL = "EmailAddress";
        public static final String POLICY_EAS_DOMAIN = "Domain";
        public static final String POLICY_EAS_USER = "UserName";
        public static final String POLICY_EAS_PASSWORD = "Password";
        public static final String POLICY_EAS_SERVER_ADDRESS = "Host";
        public static final String POLICY_SHARE_LIST = "allowShareList";
        public static final String POLICY_BACKUP_GOOGLE_SERVER = "allowBackupGoogleServer";
        public static final String POLICY_UNINSTALL_APPS = "allowUninstallApps";
        public static final String POLICY_INSTALL_APPS = "allowInstallApps";
        /**
         * Application policy keys. The package id, required list and apps array hold the same
         * strings as JSON.AFW_PACKAGE_ID, AFW_REQUIRED_APPS and AFW_APPS.
         */
        public static final String POLICY_APPLICATIONS_PACKAGE_ID = "packageId";
        public static final String POLICY_APPLICATIONS_APP_NAME = "appName";
        public static final String POLICY_APPLICATIONS_REQUIRED_LIST = "requiredApps";
        public static final String POLICY_APPLICATIONS_BLACK_LIST = "blackList";
        public static final String POLICY_APPLICATIONS_WHITE_LIST = "whiteList";
        public static final String POLICY_APPLICATIONS_FORCE_SAFE = "forceSafe";
        public static final String POLICY_APPLICATION_ARRAY_APPS = "apps";
        public static final String POLICY_GPS_CHANGE_ALLOWED = "allowGPS";
        public static final String POLICY_SMS_INCOMMING_PATTERN = "";
        public static final String POLICY_SMS_OUTGOING_PATTERN = "";
        /**
         * Password rules come in triples: a base key, the same key plus "_Device", and the same
         * key plus "_Profile". For example, POLICY_MIN_LENGTH "MinLength" pairs with
         * "MinLength_Device" and "MinLength_Profile". All eight bases (PasswordQuality, MinLength,
         * MinLetters, MinLower, MinNumeric, MinNonLetter, MinUpper, MinSymbols) follow this form,
         * whichever underscore style the field names use.
         */
        public static final String POLICY_PASSWORD_QUALITY = "PasswordQuality";
        public static final String POLICY_PASSWORD_QUALITY_AFW_DEVICE = "PasswordQuality_Device";
        public static final String POLICY_PASSWORD_QUALITY__PROFILE = "PasswordQuality_Profile";
        public static final String POLICY_MIN_LENGTH = "MinLength";
        public static final String POLICY_MIN_LENGTH_AFW_DEVICE = "MinLength_Device";
        public static final String POLICY_MIN_LENGTH_AFW_PROFILE = "MinLength_Profile";
        public static final String POLICY_MIN_LETTERS = "MinLetters";
        public static final String POLICY_MIN_LETTERS_AFW_DEVICE = "MinLetters_Device";
        public static final String POLICY_MIN_LETTERS_AFW_PROFILE = "MinLetters_Profile";
        public static final String POLICY_MIN_LOWERCASE = "MinLower";
        public static final String POLICY_MIN_LOWERCASE_AFW_DEVICE = "MinLower_Device";
        public static final String POLICY_MIN_LOWERCASE__PROFILE = "MinLower_Profile";
        public static final String POLICY_MIN_NUMERIC = "MinNumeric";
        public static final String POLICY_MIN_NUMERIC_AFW_DEVICE = "MinNumeric_Device";
        public static final String POLICY_MIN_NUMERIC_PROFILE = "MinNumeric_Profile";
        public static final String POLICY_MIN_NONLETTER = "MinNonLetter";
        public static final String POLICY_MIN_NONLETTER_AFW_DEVICE = "MinNonLetter_Device";
        public static final String POLICY_MIN_NONLETTER__PROFILE = "MinNonLetter_Profile";
        public static final String POLICY_MIN_UPPERCASE = "MinUpper";
        public static final String POLICY_MIN_UPPERCASE_AFW_DEVICE = "MinUpper_Device";
        public static final String POLICY_MIN_UPPERCASE__PROFILE = "MinUpper_Profile";
        public static final String POLICY_MIN_SYMBOLS = "MinSymbols";
        public static final String POLICY_MIN_SYMBOLS_AFW_DEVICE = "MinSymbols_Device";
        public static final String POLICY_MIN_SYMBOLS_PROFILE = "MinSymbols_Profile";
        /**
         * The SD card keys are three separate toggles ("allowSdCard", "allowSDCardWrite",
         * "allowSDCardMove"). They differ in the case of "Sd" versus "SD", which equals treats as
         * different.
         */
        public static final String POLICY_SDCARD = "allowSdCard";
        public static final String POLICY_STOP_SYSTEM_APP = "allowStopSystemApp";
        public static final String POLICY_SDCARD_WRITE = "allowSDCardWrite";
        public static final String POLICY_SDCARD_MOVE = "allowSDCardMove";
        /**
         * Browser keys: the cookie key starts with "accept", while JavaScript and popups use
         * "allowAndroidBrowser" followed by the feature.
         */
        public static final String POLICY_COOKIES = "acceptAndroidBrowserCookies";
        public static final String POLICY_JAVASCRIPT = "allowAndroidBrowserJavaScript";
        public static final String POLICY_POPUPS = "allowAndroidBrowserPopups";

    }

    /**
     * The only key here, "Name", is capitalised and differs from JSON.POLICY_NAME ("policyName").
     */
    public interface PolicyName {
        public static final String POLICY_NAME = "Name";


    }

    /**
     * Command action names, unenroll events, rule set names and policy package names.
     * ACTION_UNENROLL and RULE_SET_UNENROLL both hold "Unenroll", so a string alone cannot tell an
     * action from a rule set. ACTION_GET_LOCATION ("GetLocationInfo") and ACTION_LOCATION
     * ("LocationInfo") are different values.
     */
    public interface Commands {
        public static final String ACTION_DEPLOY_APP = "DeployApp";
        public static final String ACTION_UNENROLL = "Unenroll";
        public static final String ACTION_UNINSTALL_APPLICATION = "UnInstallApplication";
        public static final String ACTION_INSTALL_APPLICATION = "InstallApplication";
        public static final String ACTION_REMOVE_POLICY = "RemovePolicy";
        public static final String ACTION_CONFIGURATION = "Configuration";
        public static final String ACTION_MESSAGE ="SendTextMessage";
        public static final String ACTION_TRIGGER_SOUND ="TriggerSound";
        public static final String ACTION_LOCK ="LockDevice";
        public static final String ACTION_WIPE ="WipeDevice";
        public static final String ACTION_INSTALLED_APPS="InstalledApps";
        public static final String ACTION_DEVICE_INFO = "GetDeviceInfo";
        public static final String ACTION_POLICY_INFO="PolicyInfo";
        public static final String ACTION_HARDWARE="HardwareInfo";
        public static final String ACTION_GET_LOCATION ="GetLocationInfo";
        public static final String ACTION_LOCATION ="LocationInfo";
        public static final String ACTION_NETWORK="NetworkInfo";
        public static final String ACTION_CHANGE_PASS="ChangePassword";
        /**
         * The profile password change is its own action string ("ChangePasswordProfileAFW"),
         * separate from ACTION_CHANGE_PASS ("ChangePassword"), so each needs its own match.
         */
        public static final String ACTION_CHANGE_PASS_PROFILE_AFW="ChangePasswordProfileAFW";

        public static final String ACTION_CLEAR_PASS="ClearPassword";
        public static final String ACTION_DEVICE_LOST="DeviceLost";
        public static final String ACTION_DEVICE_FOUND="DeviceFound";
        public static final String ACTION_REMOTE_CONTROL = "RequestRemoteControl";
        public static final String ACTION_DEVICE_TRACKING ="DeviceTracking";
        public static final String ACTION_UPDATE_EXPENSE = "UpdateExpense";
        public static final String ACTION_FW_USER_TOKEN = "SetAndroidFWUserToken";

        // Unenroll events
        public static final String EVENT_UNENROLL_USER = "UnenrollByApp";
        /**
         * The two unenroll event names ("UnenrollByApp", "UnenrollByOSPrivileges") are distinct
         * from the ACTION_UNENROLL command string.
         */
        public static final String EVENT_UNENROLL_ADMIN = "UnenrollByOSPrivileges";

        public static final String POLICY_KIOSK_MODE = "kioskModeKnox";

        // Rule set names
        public static final String RULE_SET_POLICY_FULIFILLEMNT = "PolicyFulfillment";
        /**
         * RULE_SET_EXPENSE equals JSON.EXPENSE ("Expense"). The rule set names are PascalCase
         * words compared as written.
         */
        public static final String RULE_SET_UNENROLL = "Unenroll";
        public static final String RULE_SET_NEW_INVENTORY = "NewInventory";
        public static final String RULE_SET_EXPENSE = "Expense";
        public static final String RULE_SET_JAILBREAK_ROOT = "JailbreakRoot";
        public static final String RULE_SET_TIMEFENCING = "Timefencing";
        public static final String RULE_SET_WORK_HORARY = "WorkHorary";
        public static final String RULE_SET_GEOFENCING = "Geofencing";

        //policy packages

        public static final String POLICY_RESTRICTIONS = "Restrictions";
        /**
         * Commands.POLICY_WIFI holds "WifiConfiguration", while Receivers.POLICY_WIFI holds
         * "allowWiFi". The simple name is the same but the values differ, so the enclosing
         * interface must always be written out.
         */
        public static final String POLICY_WIFI = "WifiConfiguration";
        public static final String POLICY_MAIL_CONFIGURATION = "MailConfiguration";
        public static final String POLICY_EAS_ACCOUNT = "EASConfiguration";
        public static final String POLICY_APPLICATIONS = "Applications";
        public static final String POLICY_WEB_CLIPS = "ConfigureWebClips";
        public static final String POLICY_SECURE_BROWSING = "SecureBrowsing";
        public static final String POLICY_PASSWORD_RESTRICTIONS = "PolicyPasswordRestriction";


        // policy restrictions names (AFW)

        public static final String AFW_POLICY_RESTRICTIONS = "AFW_Restrictions";
        /**
         * Most AFW package names are "AFW_" plus the plain name: for example, "AFW_" +
         * POLICY_RESTRICTIONS gives "AFW_Restrictions", which is AFW_POLICY_RESTRICTIONS. The same
         * holds for secure browsing, Wi-Fi, web clips and applications. AFW_Kiosk has no plain
         * counterpart here.
         */
        public static final String AFW_POLICY_SECURE_BROWSING = "AFW_SecureBrowsing";
        public static final String AFW_POLICY_WIFI = "AFW_WifiConfiguration";
        public static final String AFW_POLICY_WEB_CLIPS = "AFW_ConfigureWebClips";
        public static final String AFW_POLICY_KIOSK = "AFW_Kiosk";
        public static final String AFW_APLICATIONS = "AFW_Applications";
        /**
         * The password policy splits into device and profile names: "AFW_" +
         * POLICY_PASSWORD_RESTRICTIONS + "_Device" or "_Profile".
         */
        public static final String AFW_POLICY_PASSWORD_RESTRICTIONS_DEVICE="AFW_PolicyPasswordRestriction_Device";
        public static final String AFW_POLICY_PASSWORD_RESTRICTIONS_PROFILE="AFW_PolicyPasswordRestriction_Profile";


    }

    /**
     * Setting keys, plus PREFERENCES_NAME as the store name. Within one store, two keys holding
     * the same string would read and write one entry; every value in this interface is unique. If
     * entries are already saved under a key, changing its string leaves those entries behind under
     * the old name.
     */
    public interface Preferences {
        public static final String PREFERENCES_NAME = "ARANDA_MDM";
        public static final String KEY_SERVER = "server";
        public static final String KEY_REG_ID = "registration_id";
        public static final String KEY_APP_VERSION = "appVersion";
        public static final String KEY_ENROLLMENT_CODE = "KEY_ENROLLMENT_CODE";
        public static final String KEY_ELM_TOKEN = "KEY_ELM_TOKEN";
        /**
         * KEY_ELM_AUTH holds "KEY_ELM_AUTH_STATUS", so the stored key is longer than the field
         * name suggests.
         */
        public static final String KEY_ELM_AUTH = "KEY_ELM_AUTH_STATUS";
        public static final String KEY_REMOVED_FROM_APPLICATION = "KEY_REMOVED_FROM_APPLICATION";
        public static final String KEY_LICENSE_AGREED = "KEY_LICENSE_AGREED";
        public static final String KEY_IS_ENROLLED = "KEY_IS_ENROLLED";
        public static final String KEY_LAST_CONNECTION = "KEY_LAST_CONNECTION";
        public static final String KEY_LAST_REPORT_DATE = "KEY_LAST_REPORT_DATE";
        public static final String KEY_GRANTED_ADMIN_PERM = "KEY_GRANTED_ADMIN_PERM";
        public static final String KEY_TERMS_CONDITIONS = "KEY_TERMS_CONDITIONS";
        /**
         * KEY_IMEI holds the lowercase "imei", unlike the KEY_ uppercase values around it.
         */
        public static final String KEY_IMEI = "imei";
        public static final String KEY_HOME_ACTIVITY = "keyHomeActivity";
        public static final String KEY_INSTALLED_DATE = "KEY_INSTALLED_DATE";
        public static final String KEY_UNENROLL_FROM_SERVER = "KEY_UNENROLL_FROM_SERVER";
        public static final String KEY_FORCE_SAFE_BLACK_LIST = "KEY_FORCE_SAFE_BLACK_LIST";
        public static final String KEY_FORCE_SAFE_WHITE_LIST = "KEY_FORCE_SAFE_WHITE_LIST";
        /**
         * Six flag keys, one for each pairing of 50, 80 or 100 with data or voice, each spelled
         * out in full.
         */
        public static final String KEY_EVENT_50_DATA_SENT = "KEY_EVENT_50_DATA_SENT";
        public static final String KEY_EVENT_50_VOICE_SENT = "KEY_EVENT_50_VOICE_SENT";
        public static final String KEY_EVENT_80_DATA_SENT = "KEY_EVENT_80_DATA_SENT";
        public static final String KEY_EVENT_80_VOICE_SENT = "KEY_EVENT_80_VOICE_SENT";
        public static final String KEY_EVENT_100_DATA_SENT = "KEY_EVENT_100_DATA_SENT";
        public static final String KEY_EVENT_100_VOICE_SENT = "KEY_EVENT_100_VOICE_SENT";
        public static final String KEY_NEXT_DUE_DATE_VALIDATION = "KEY_NEXT_DUE_DATE_VALIDATION";
        public static final String KEY_LAST_DUE_DATE_VALIDATION = "KEY_LAST_DUE_DATE_VALIDATION";
        public static final String KEY_IS_PREFERENCE_CELL_CONSUMPTION_SET = "KEY_IS_PREFERENCE_CELL_CONSUMPTION_SET";
        public static final String KEY_LAST_PHONE_CALL_LOG = "KEY_LAST_PHONE_CALL_LOG";
        /**
         * Received and transmitted cellular byte counters have separate keys and are read and
         * written independently.
         */
        public static final String KEY_LAST_CELL_RX_BYTES = "KEY_LAST_CELL_RX_BYTES";
        public static final String KEY_LAST_CELL_TX_BYTES = "KEY_LAST_CELL_TX_BYTES";
        /**
         * These two values use camelCase starting "Key" or "key", unlike most of this interface.
         */
        public static final String KEY_LAST_INDEX_PACKAGEADDED = "KeyLastIndexPackageAdded";
        public static final String KEY_LAST_UPDATE_CONSUMPTION = "keyLastUpdateConsumption";
        public static final String KEY_WAIT_FOR_ELM = "KEY_WAIT_FOR_ELM";
        public static final String KEY_GPS_STATUS = "keyGpsStatus";
        //Afw preferences-------------------------------
        public static final String AFW_PERMISSION_GRANT_STATE_DEFAULT = "PERMISSION_GRANT_STATE_DEFAULT";
        public static final String AFW_PERMISSION_GRANT_STATE_GRANTED = "PERMISSION_GRANT_STATE_GRANTED";
        public static final String AFW_PERMISSION_GRANT_STATE_DENIED = "PERMISSION_GRANT_STATE_DENIED";
        public static final String AFW_PERMISSION_POLICY_AUTO_DENY = "PERMISSION_POLICY_AUTO_DENY";
        public static final String AFW_PERMISSION_POLICY_PROMPT = "PERMISSION_POLICY_PROMPT";
        public static final String AFW_PERMISSION_POLICY_AUTO_GRANT = "PERMISSION_POLICY_AUTO_GRANT";
    }

    /**
     * Keys for polling: three attempt keys and three period keys, paired by ordinal (first,
     * second, third). The stored strings are exactly as written and must be used that way.
     */
    public interface PollingService {
        public static final String POLLING = "Polling";
        public static final String POLLING_CONFIG = "polling_config";
        public static final String FIRST_ATTEMPS_POLLING = "firsAttemspPolling";
        public static final String SECOND_ATTEMPS_POLLING = "SecondAttemspPolling";
        public static final String TIRD_ATTEMPS_POLLING = "tirdAttemspPolling";
        public static final String FIRST_PERIOD_TASK = "firstPeriodTask";
        public static final String SECOND_PERIOD_TASK = "secondPeriodTask";
        public static final String TIRD_PERIOD_TASK = "tirdPeriodTask";
        public static final String DATE_POLLING = "datePolling";
        public static final String COUNT_POLLING = "CountPolling";
        public static final String POLLING_DATA_REQUESTED = "pollingDataRequested";
        /**
         * TIME_TRACKIN holds "time_tracking_high", so the stored key is not the field name.
         */
        public static final String TIME_TRACKIN = "time_tracking_high";
        public static final String FLAG_TRACKING = "flag_tracking";
        public static final String DATE_TRACKING = "dateTracking";
        public static final String FLAG_EXPENSES = "flag_expenses";
        public static final String PROFILE_NAME = "profileName";
        public static final String PROFILE_ID = "profileId";


    }

    /**
     * Keys for profile and device owner setup. Values mix camelCase and PascalCase
     * ("KeyDeviceBlock", "KeyProfileBlock"), and each is compared as written.
     */
    public interface configurationProfileOwner {
        public static final String ANDROID_FW_SUPPORTED = "androidFWSupported";
        public static final String FLAG_PROFILE_OwNER = "flagProfileOwner";
        public static final String KEY_USER_TOKEN_AFW = "userTokenAFW";
        public static final String KEY_FLAG_DISABLED_AGENT="keyFlagDisabledAgent";
        public static final String KEY_FLAG_ANDROID_FW_SUPPORTED_SERVER="androidFWSupportedServer";
        public static final String KEY_FLAG_ANDROID_FW_SUPPORTED_MOBILE="androidFWSupportedMobile";
        public static final String KEY_FLAG_DEVICE_BLOCK ="KeyDeviceBlock";
        public static final String KEY_FLAG_PROFILE_BLOCK ="KeyProfileBlock";
        public static final String KEY_SET_USER_TOKEN_AFW="setUserTokenAfw";


        public static final String KEY_STEP_ONE_PROFILE_INTALLED = "stepOneProfileInstalled";
        public static final String KEY_STEP_TWO_VERIFIED_ENVIRONMENT = "steptwoVerifiedEnvironment";
        /**
         * The stored string is the value shown here, whatever the field name says. Changing it
         * would leave anything saved under the old string unread.
         */
        public static final String KEY_STEP_THREE_REGISTER_ID_SEND = "stepTwoRegisterIdSend";



        public static final String KEY_ENTERPRISE_NAME = "enterpriseName";
        public static final String KEY_ENABLED_PROFILE_OWNER = "enabledProfileOwner";
        public static final String KEY_LOCATION_TRACKING_DATA = "locationTrackingData";
        /**
         * The KEY__ fields, with two underscores, hold camelCase values ending in "Data". The
         * white and black list keys keep their own wording in the value.
         */
        public static final String KEY__NOTIFICATION_DATA = "notificationData";
        public static final String KEY__POLICYWIFI_DATA = "policyWifiData";
        public static final String KEY__EXPENSES_DATA = "expensesData";
        public static final String KEY__POLICY_WEB_CLIPS_DATA="policiyWebClipsData";
        public static final String KEY__GEOFENCES_DATA="geofencesData";
        public static final String KEY__REQUIRED_LIST_APPS_DATA="requiredListAppsData";
        public static final String KEY__PASSWORD_RESTRICTION_DATA="passwordRestrictionData";
        public static final String KEY__RULE_SET_DATA="ruleSetData";
        public static final String KEY__POLICY_SUMMARY_DATA="policiySummaryData";
        public static final String KEY__RESTRICTION_DATA="restrictionData";
        public static final String KEY__RULE_SET_ITEM_LIST_DATA="ruleSetItemListData";
        public static final String KEY__RULE_SET_PARAM_LIST_DATA="ruleSetParamListData";
        public static final String KEY__PENDING_RESPONSE_DATA="pendingResponseData";
        public static final String KEY_URL_SERVER_EXTRA_BUNDLE = "urlServerExtraBundle";
        public static final String KEY__WHITE_DATA="datosWhiteList";
        public static final String KEY__BLACK_DATA="datosBlackList";
        public static final String KEY_PLAN_DATA="planData";
        public static final String KEY_IS_DEVICE_OWNER="isDeviceOwner";
        public static final String KEY_CONFIG_WORK_PROFILE_COMPLETED="configWorkProfileCompleted";

    }

    /**
     * Lost-mode keys. A count key and a date key form a pair for tracking retries, and the title,
     * description and type keys are separate from the kiosk ones.
     */
    public interface configurationLostMode{
        public static final String KEY_LOST_MODE_RECEIVER = "lostModeReceiver";
        public static final String KEY_IS_LOST_MODE = "isLostMode";
        public static final String KEY_PASSWORD_LOST_MODE = "passwordLostMode";
        public static final String KEY_EXIT_LOST_MODE = "exitLostMode";
        public static final String KEY_LOST_MODE_HIDDEN_APPS = "hidenAppsLostMode";
        public static final String KEY_COUNT_REINTENTS_CODE = "countReintentsCodeLostMode";
        public static final String KEY__DATE_REINTENTS_CODE = "dateReintentsCodeLostMode";
        public static final String KEY_TITLE_LOST_MODE = "titleLostMode";
        public static final String KEY_DESCRIPTION_LOST_MODE = "descriptionLostMode";
        public static final String KEY_TYPE_LOST_MODE="typeLostMode";
    }

    public interface configurationSecureBrowser {
        public static final String KEY_SECURE_BROWSING = "KeySecureBrowsing";
    }

    /**
     * Kiosk keys. The retry count and retry date again form a pair. KEY_TYPE_KIOSK is the bare
     * "type", the same string as JSON.TYPE.
     */
    public interface configurationDeviceOwnerKioskMode{
        public static final String KEY_KIOSK_RECEIVER="kioskReceiver";
        public static final String KEY_KIOSK_APPS="kiosk_apps";
        public static final String KEY_PACKAGE_APP_KIOSK="packageApp";
        public static final String KEY_OPEN_APP_KIOSK="openApp";
        public static final String KEY_INSTALL_APP_KIOSK="installAppKiosk";
        public static final String KEY_PASSWORD_KIOSK="passwordKiosk";
        public static final String KEY_EXIT_KIOSK="exitKiosk";
        public static final String KEY_KIOSK_COUNT_REINTENTS_PASSWORD="countReintentsPasswordKiosk";
        public static final String KEY_KIOSK_DATE_REINTENTS_PASSWORD="dateReintentsPasswordKiosk";
        public static final String KEY_HOME_DEVICE_KIOSK_APPS ="homeDevicePackageName" ;
        public static final String KEY_STATUS_BAR_VISIBILITY_KIOSK ="statusBarVisibility" ;
        public static final String KEY_SHOW_HIDE_BATTERY_KIOSK ="showHideBatteryKiosk" ;
        public static final String KEY_TYPE_KIOSK="type";
        public static final String KEY_EXIT_KIOSK_FROM_POLICY="exitKiosFromPolicy";
    }

    /**
     * Four keys for the safe kiosk state and for a copied policy and its info.
     */
    public interface configurationSafeKioskMode{
        public static final String KEY_STATE_KIOSK_MODE="stateSafeKioskmode";
        public static final String KEY_REMOVED_FROM_POLICY="removedFromPolicy";
        public static final String KEY_COPY_POLICY="copyPolicy";
        public static final String KEY_COPY_POLICY_INFO="copyPolicyInfo";

    }

    /**
     * Two list keys, one for the home app list and one for its favourites.
     */
    public interface configurationHomeDevice{
        public static final String KEY_HOME_APPS="listAppsHome";
        public static final String KEY_FAVORITES_HOME_APPS="listAppFavoritesHome" ;
    }

    /**
     * KEY_HIDDEN_APPS ("hidenApps") is a different key from the lost-mode "hidenAppsLostMode".
     */
    public interface configurationDeviceOwner{
        public static final String KEY_HIDDEN_APPS="hidenApps";
        public static final String KEY_NO_ADB="aprovisioningNoAdb";
    }

    /**
     * Three keys, for server address, user name and password, each ending in "ParamAdb".
     */
    public interface configurationParamAdb {
        public static final String KEY_SERVER_URL_PARAM = "serverUrlParamAdb";
        public static final String KEY_USER_NAME_PARAM = "userNameParamAdb";
        public static final String KEY_PASSWORD_PARAM = "passwordParamAdb";
    }

    /**
     * Two-letter ISO 639-1 language codes in lowercase. A region-qualified tag such as "es-MX"
     * equals none of them until its region part is stripped.
     */
    public interface Languages {
        public static final String LANG_EN = "en";
        public static final String LANG_ES = "es";
        public static final String LANG_PT = "pt";
    }

    /**
     * Data units as capitalised words; a comparison against "megabytes" in lowercase would fail.
     */
    public interface DataMeasure {
        public static final String DATA_MEASURE_MEGABYTES = "Megabytes";
        public static final String DATA_MEASURE_GIGABYTES = "Gigabytes";

    }

    /**
     * Call time units, "Minutes" and "Seconds", capitalised.
     */
    public interface PhoneMeasure {
        public static final String PHONE_MEASURE_MINUTES = "Minutes";
        public static final String PHONE_MEASURE_SECONDS = "Seconds";

    }

    /**
     * PACKAGE_NAME is a key whose value is its own name. The other three are application ids that
     * share one prefix and differ only in the last segment.
     */
    public interface Packages {
        public  static final String PACKAGE_NAME = "PACKAGE_NAME";
        public static final String GENERIC_PACKAGE_NAME = "com.belledor.amdm.android";
        public static final String SAMSUNG_PACKAGE_NAME = "com.belledor.amdm.samsungnew";
        public static final String LG_PACKAGE_NAME = "com.belledor.amdm.lg";
    }
}
