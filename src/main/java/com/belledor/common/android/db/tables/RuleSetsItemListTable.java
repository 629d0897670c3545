/*
 * Declares RULE_SETS_ITEM_LIST with TEXT ItemId and ItemType columns, keyed by rowid.
 */
package com.belledor.common.android.db.tables;

/**
 * Items of the stored rule set, as RuleSetReceiver writes and reads them.
 */
public class RuleSetsItemListTable extends Table {

	public RuleSetsItemListTable() {
		super("RULE_SETS_ITEM_LIST", "ItemId", "ItemType");
	}
}
