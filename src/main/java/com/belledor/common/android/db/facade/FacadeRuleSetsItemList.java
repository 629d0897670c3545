/*
 * Static wrappers over the rule set item list table, sharing one DataAccess handle made at class
 * load. Rows go in as strings, come back together as a cursor, and are all removed by deleteData.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.RuleSetsItemListTable;

public class FacadeRuleSetsItemList {
	
	/**
	 * Built once on first use, which requires Core to already hand out a context.
	 */
	protected static DataAccess dataAccess = DataAccessFactory
			.getInstaceFactory().getDataAccess(DataAccessFactory.DAC.DAC_RULESETS_ITEMLIST,
					Core.Builder.getCore().getContext(),
						new RuleSetsItemListTable());

	public static long insertValues(String... args) {
		return dataAccess.insertValues(args);
	}

	/**
	 * Returned open; the caller closes it.
	 */
	public static Cursor getAll() {
		return dataAccess.getAll();
	}

	public static void deleteData() {
		dataAccess.emptyTable();
	}
}
