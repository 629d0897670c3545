/*
 * Static access to the web clips table through one DataAccess handle built at class load: insert a
 * row of strings, read one row by id or all rows as a cursor, or empty the table.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.PolicyWebClipsTable;

public class FacadeWebClips {

	/**
	 * Made on first use of the class, so Core must be able to give its context by then.
	 */
	protected static DataAccess DacWebClips = DataAccessFactory
			.getInstaceFactory().getDataAccess(DataAccessFactory.DAC.DAC_WEB_CLIPS,
					Core.Builder.getCore().getContext(),
					new PolicyWebClipsTable());

	public static long insertValues(String... args) {
		return DacWebClips.insertValues(args);
	}

	/**
	 * The cursor comes back open for the caller to close.
	 */
	public static Cursor getEntryForRowId(int id) {
		return DacWebClips.getEntryForRowId(id);
	}

	public static Cursor getAll() {
		return DacWebClips.getAll();
	}

	public static void deleteData() {
		DacWebClips.emptyTable();
	}

}
