/*
 * Declares POLICY_PASSWORD_RESTRICTIONS with TEXT name and value columns, keyed by rowid.
 */
package com.belledor.common.android.db.tables;

/**
 * Applied password restrictions as name/value pairs.
 */
public class PolicyPasswordRestrictions extends Table {

	public PolicyPasswordRestrictions() {
		super("POLICY_PASSWORD_RESTRICTIONS", "name", "value");
	}
}
