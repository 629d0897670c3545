/*
 * Declares REQUIRED_LIST_APPS with TEXT package and app name columns, keyed by rowid.
 */
package com.belledor.common.android.db.tables;

/**
 * Required apps; FacadePolicyRequiredApps reads the package at index 0.
 */
public class RequiredListAppsTable extends Table {

	public RequiredListAppsTable() {
		super("REQUIRED_LIST_APPS", "package_name", "app_name");
	}
}
