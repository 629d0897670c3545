/*
 * Static wrappers for the mail accounts table, all going through one shared DataAccess handle made
 * at class load. Callers can insert rows, fetch one row by id or all rows as a cursor, or clear
 * the table.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.PolicyMailAccountsTable;

public class FacadePolicyMail {

	/**
	 * Set up on first use of the class, so the core context has to be ready before any method here
	 * is called.
	 */
	protected static DataAccess DacPolicyMail = DataAccessFactory
			.getInstaceFactory().getDataAccess(DataAccessFactory.DAC.DAC_MAIL_ACCOUNTS,
					Core.Builder.getCore().getContext(),
					new PolicyMailAccountsTable());

	public static long insertValues(String... args) {
		return DacPolicyMail.insertValues(args);
	}

	/**
	 * The cursor comes back open, so the caller closes it.
	 */
	public static Cursor getEntryForRowId(int id) {
		return DacPolicyMail.getEntryForRowId(id);
	}

	public static Cursor getAll() {
		return DacPolicyMail.getAll();
	}

	public static void deleteData() {
		DacPolicyMail.emptyTable();
	}

}
