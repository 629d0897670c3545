// Stand-in for Samsung's legacy (SAFE) SDK class android.app.enterprise.EnterpriseDeviceManager, the object
// a Samsung device hands out for getSystemService("enterprise_policy"). Other devices, Robolectric among
// them, have no such service and hand out null; the callers check the Knox API level first (this stand-in
// device reports 30, so the legacy service is not asked) or handle null.
package android.app.enterprise;

public class EnterpriseDeviceManager {

    /** Legacy SDK versions, oldest first. */
    public enum EnterpriseSdkVersion {
        ENTERPRISE_SDK_VERSION_2,
        ENTERPRISE_SDK_VERSION_2_1,
        ENTERPRISE_SDK_VERSION_2_2,
        ENTERPRISE_SDK_VERSION_3,
        ENTERPRISE_SDK_VERSION_4,
        ENTERPRISE_SDK_VERSION_4_0_1,
        ENTERPRISE_SDK_VERSION_4_1,
        ENTERPRISE_SDK_VERSION_5,
        ENTERPRISE_SDK_VERSION_5_1,
        ENTERPRISE_SDK_VERSION_5_2,
        ENTERPRISE_SDK_VERSION_5_3,
        ENTERPRISE_SDK_VERSION_5_4,
        ENTERPRISE_SDK_VERSION_5_4_1,
        ENTERPRISE_SDK_VERSION_5_5,
        ENTERPRISE_SDK_VERSION_5_5_1,
        ENTERPRISE_SDK_VERSION_5_6,
        ENTERPRISE_SDK_VERSION_5_7,
        ENTERPRISE_SDK_VERSION_5_7_1,
        ENTERPRISE_SDK_VERSION_5_8,
        ENTERPRISE_SDK_VERSION_5_9
    }

    private final BasePasswordPolicy basePasswordPolicy = new BasePasswordPolicy();

    /** A current device carries the newest legacy SDK. */
    public EnterpriseSdkVersion getEnterpriseSdkVer() {
        return EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_9;
    }

    public BasePasswordPolicy getBasePasswordPolicy() {
        return basePasswordPolicy;
    }
}
