/*
 * Declares BLACK_LIST_APPS with two TEXT columns, keyed by SQLite's rowid.
 */
package com.belledor.common.android.db.tables;

/**
 * Blacklisted apps; FacadePolicyBlackApps and GetDataCollection read the package at index 0.
 */
public class BlackListAppsTable extends Table {

	public BlackListAppsTable() {
		super("BLACK_LIST_APPS", "package_name", "app_name");
	}
}
