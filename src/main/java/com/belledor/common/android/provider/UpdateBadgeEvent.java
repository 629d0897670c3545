/*
 * Immutable event carrying the unread-notification count; toString renders that count as plain
 * text.
 */
package com.belledor.common.android.provider;

public class UpdateBadgeEvent {
	public final int unreadNotifications;
	public UpdateBadgeEvent(int unreadNotifications){
		this.unreadNotifications = unreadNotifications;
	}

	@Override
	public String toString() {
		return unreadNotifications+"";
	}
}
