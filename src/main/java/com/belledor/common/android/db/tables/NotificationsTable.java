/*
 * Declares NOTIFICATIONS with four TEXT columns and no id column, so its rowid is what tells
 * messages apart.
 */
package com.belledor.common.android.db.tables;

/**
 * Messages from the server; status "0" is unread and "1" read. NotificationsFragment reads
 * getColumsWithId() as rowid, title, message, date, status.
 */
public class NotificationsTable extends Table {

	public NotificationsTable() {
		super("NOTIFICATIONS", "title", "message", "date", "status");
	}
}
