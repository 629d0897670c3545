/*
 * Static entry points to the password restrictions table, sharing one DataAccess handle made when
 * the class loads. Rows go in as string arguments and come back as cursors, either one by row id
 * or all at once; deleteData clears the table.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.PolicyPasswordRestrictions;

public class FacadePolicyPasswordRestrictions {

	/**
	 * Created during class initialization, which needs Core to already provide a context.
	 */
	protected static DataAccess DacPasswordRestrictions = DataAccessFactory
			.getInstaceFactory().getDataAccess(
					DataAccessFactory.DAC.DAC_PASSWORD_RESTRICTIONS,
					Core.Builder.getCore().getContext(),
					new PolicyPasswordRestrictions());

	public static long insertValues(String... args) {
		return DacPasswordRestrictions.insertValues(args);
	}

	public static Cursor getEntryForRowId(int id) {
		return DacPasswordRestrictions.getEntryForRowId(id);
	}

	/**
	 * The caller closes the returned cursor; nothing here does.
	 */
	public static Cursor getAll() {
		return DacPasswordRestrictions.getAll();
	}

	public static void deleteData() {
		DacPasswordRestrictions.emptyTable();
	}
}
