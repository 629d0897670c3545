/*
 * Declares RULE_SETS with TEXT CommandId, RuleSetName and Version columns, keyed by rowid.
 */
package com.belledor.common.android.db.tables;

/**
 * The stored rule set, as RuleSetReceiver writes and reads it.
 */
public class RuleSetsTable extends Table {

	public RuleSetsTable() {
		super("RULE_SETS", "CommandId", "RuleSetName", "Version");
	}
}
