/*
 * Static wrappers over the rule sets table: rows are inserted from string arguments, read back
 * together as a cursor, and cleared in one call, all through one DataAccess handle built at class
 * load.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.RuleSetsTable;

public class FacadeRuleSets {
	/**
	 * Initialized the first time the class is used, so the core context must be ready.
	 */
	protected static DataAccess dataAccess = DataAccessFactory
			.getInstaceFactory().getDataAccess(DataAccessFactory.DAC.DAC_RULESETS,
					Core.Builder.getCore().getContext(),
					new RuleSetsTable());

	public static long insertValues(String... args) {
		return dataAccess.insertValues(args);
	}

	/**
	 * The cursor stays open until the caller closes it.
	 */
	public static Cursor getAll() {
		return dataAccess.getAll();
	}

	public static void deleteData() {
		dataAccess.emptyTable();
	}
}
