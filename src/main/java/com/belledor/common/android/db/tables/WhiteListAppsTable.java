package com.belledor.common.android.db.tables;

/**
 * Whitelisted apps; FacadePolicyWhiteApps reads the package at index 0.
 */
public class WhiteListAppsTable extends Table {

	/**
	 * Declares WHITE_LIST_APPS with TEXT package and app name columns, keyed by rowid.
	 */
	public WhiteListAppsTable() {
		super("WHITE_LIST_APPS", "package_name", "app_name");
	}
}
