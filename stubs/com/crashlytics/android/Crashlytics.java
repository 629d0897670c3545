// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, Fabric's crash-report kit, not served by
// any registry): no crash reports are sent; the kit does nothing.
package com.crashlytics.android;

/**
 * Empty here, unlike the Crashlytics kit, which offers static methods such as logException and
 * log.
 */
public class Crashlytics {
}
