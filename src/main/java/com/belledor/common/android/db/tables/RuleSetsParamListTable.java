/*
 * Declares RULE_SETS_PARAM_LIST with three TEXT columns keyed by rowid; the join value ParamItemId
 * is plain text.
 */
package com.belledor.common.android.db.tables;

/**
 * Parameters of the rule set items, joined to RuleSetsItemListTable by ParamItemId.
 */
public class RuleSetsParamListTable extends Table {

	public RuleSetsParamListTable() {
		super("RULE_SETS_PARAM_LIST", "ParamName", "ParamValue", "ParamItemId");
	}
}
