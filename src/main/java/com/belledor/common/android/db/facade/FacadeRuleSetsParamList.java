/*
 * Static wrappers over the rule set parameter list table, backed by one DataAccess handle made
 * when the class loads. Rows go in as strings, come back together as a cursor, and are all cleared
 * by deleteData.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.RuleSetsParamListTable;

public class FacadeRuleSetsParamList {
	
	/**
	 * Created during class initialization, so the core context must exist before first use.
	 */
	protected static DataAccess dataAccess = DataAccessFactory
			.getInstaceFactory().getDataAccess(DataAccessFactory.DAC.DAC_RULESETS_PARAMLIST,
					Core.Builder.getCore().getContext(),
						new RuleSetsParamListTable());

	public static long insertValues(String... args) {
		return dataAccess.insertValues(args);
	}

	/**
	 * The caller is responsible for closing this cursor.
	 */
	public static Cursor getAll() {
		return dataAccess.getAll();
	}

	public static void deleteData() {
		dataAccess.emptyTable();
	}
}
