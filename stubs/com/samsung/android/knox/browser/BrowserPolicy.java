// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.browser.BrowserPolicy: keeps the browser
// settings set through it (all allowed on a fresh device).
package com.samsung.android.knox.browser;

public class BrowserPolicy {

    private boolean javaScript = true;
    private boolean cookies = true;
    private boolean popups = true;

    /**
     * Only the value is kept here; the browser itself is not configured, unlike Knox.
     */
    public synchronized boolean setJavaScriptSetting(boolean enable) {
        javaScript = enable;
        return true;
    }

    public synchronized boolean getJavaScriptSetting() {
        return javaScript;
    }

    public synchronized boolean setCookiesSetting(boolean enable) {
        cookies = enable;
        return true;
    }

    public synchronized boolean getCookiesSetting() {
        return cookies;
    }

    public synchronized boolean setPopupsSetting(boolean enable) {
        popups = enable;
        return true;
    }

    public synchronized boolean getPopupsSetting() {
        return popups;
    }
}
