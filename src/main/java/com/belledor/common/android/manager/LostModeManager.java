/*
 * Declares lost-mode operations: starting it with contact and display texts, ending it, notifying
 * the server, and applying or removing restrictions.
 */
package com.belledor.common.android.manager;

import android.content.Context;

public interface LostModeManager {

    void startLostMode(Context context, String message, String phone, String email, String mainTitle, String bottomTextLostMode);

    void endLostMode(Context context, boolean local);

    void notifyToServer(Context context);

    void applyRestricction(Context context);

    void removeRestricction(Context context);
}
