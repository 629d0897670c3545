/*
 * Static access to the restrictions table through one shared DataAccess handle made at class load:
 * insert a row of strings, read one row by id or all rows as a cursor, or empty the table.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.PoliciyRestrictionsTable;

public class FacadePolicyRestrictions {

	/**
	 * Built the first time the class is used, so the core context must exist by then.
	 */
	protected static DataAccess DacRestrictions = DataAccessFactory
			.getInstaceFactory().getDataAccess(DataAccessFactory.DAC.DAC_RESTRICTIONS,
					Core.Builder.getCore().getContext(),
					new PoliciyRestrictionsTable());

	public static long insertValues(String... args) {
		return DacRestrictions.insertValues(args);
	}

	/**
	 * The returned cursor is left open for the caller to close.
	 */
	public static Cursor getEntryForRowId(int id) {
		return DacRestrictions.getEntryForRowId(id);
	}

	public static Cursor getAll() {
		return DacRestrictions.getAll();
	}

	public static void deleteData() {
		DacRestrictions.emptyTable();
	}

}
