/*
 * Declares POLICY_SUMMARY keyed by rowid; its id is an ordinary TEXT column, not the key.
 */
package com.belledor.common.android.db.tables;

/**
 * Policy summaries; the description holds the es;pt;en texts (PolicySummaryManager).
 */
public class PolicySummaryTable extends Table {

	public PolicySummaryTable() {
		super("POLICY_SUMMARY", "id", "name", "description");
	}
}
