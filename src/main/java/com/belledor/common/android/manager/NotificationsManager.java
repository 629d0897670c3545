/*
 * Lazily created singleton that gets the unread-notification count from the notifications database
 * facade; the Context passed to getInstance is not kept.
 */
package com.belledor.common.android.manager;

import android.content.Context;

import com.belledor.common.android.db.facade.FacadeNotifications;

public class NotificationsManager {

    private static NotificationsManager notificationManager;

    /**
     * Only the first call builds the instance; later calls return it and ignore their Context.
     */
    public static NotificationsManager getInstance(Context context) {
        if (notificationManager == null)
            notificationManager = new NotificationsManager(context);
        return notificationManager;
    }

    private NotificationsManager(Context context) {
    }


    public int getTotalUnreadNotifications() {
        return FacadeNotifications.getUnreadNotificationsCount();
    }


}
