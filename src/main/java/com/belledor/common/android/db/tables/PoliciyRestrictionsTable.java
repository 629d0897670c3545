/*
 * Declares POLICY_RESTRICTIONS with TEXT name and value columns keyed by rowid, so names may
 * repeat.
 */
package com.belledor.common.android.db.tables;

/**
 * Applied restrictions as name/value pairs (the policy name is stored under "Name").
 */
public class PoliciyRestrictionsTable extends Table {

	public PoliciyRestrictionsTable() {
		super("POLICY_RESTRICTIONS", "name", "value");
	}
}
