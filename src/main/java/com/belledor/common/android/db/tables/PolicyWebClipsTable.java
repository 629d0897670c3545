/*
 * Declares POLICY_WEB_CLIPS with TEXT name and url columns, keyed by rowid.
 */
package com.belledor.common.android.db.tables;

/**
 * Web clips created by policy.
 */
public class PolicyWebClipsTable extends Table {

	public PolicyWebClipsTable() {
		super("POLICY_WEB_CLIPS", "name", "url");
	}
}
