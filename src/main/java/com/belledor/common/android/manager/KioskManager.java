/*
 * Declares kiosk-mode start, exit and policy-driven stop, each given a Context.
 */
package com.belledor.common.android.manager;

import android.content.Context;

public interface KioskManager {

    void startKioskMode(Context context);

    void exitKioskMode(Context context);

    void stopKioskModeFromPolicy(Context context);
}
