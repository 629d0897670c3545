/*
 * Static wrappers over the policy summary table, all forwarding to one DataAccess handle created
 * when the class loads. Rows are written from string arguments, read back as cursors by row id or
 * in full, and removed together by deleteData.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.PolicySummaryTable;

public class FacadePolicySummary {

	/**
	 * Initialized on first use, so Core must already provide a context.
	 */
	protected static DataAccess DacSummary = DataAccessFactory
			.getInstaceFactory().getDataAccess(DataAccessFactory.DAC.DAC_SUMMARY_TABLE,
					Core.Builder.getCore().getContext(),
					new PolicySummaryTable());

	public static long insertValues(String... args) {
		return DacSummary.insertValues(args);
	}

	public static Cursor getEntryForRowId(int id) {
		return DacSummary.getEntryForRowId(id);
	}

	public static Cursor getAll() {
		return DacSummary.getAll();
	}

	public static void deleteData() {
		DacSummary.emptyTable();
	}

}
