/*
 * Static calls that forward to one shared DataAccess for the AplicationsTableAfw table. Each
 * method returns what DataAccess returns: a cursor, or null on error.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.AplicationsTableAfw;

public class FacadeAplicationsAfw {

	/**
	 * Built when the class initializes, so Core.Builder.getCore() must already have a context by
	 * the first call.
	 */
	protected static DataAccess DacAplicationsAfw = DataAccessFactory
			.getInstaceFactory().getDataAccess(
					DataAccessFactory.DAC.DAC_APLICATIONS_AFW,
					Core.Builder.getCore().getContext(),
					new AplicationsTableAfw());
	
	/**
	 * Values are assigned to the table's columns by position.
	 */
	public static long insertValues(String... values) {
		return DacAplicationsAfw.insertValues(values);
	}

	public static Cursor getLastEntry() {
		return DacAplicationsAfw.getLastEntry();
	}

	public static Cursor getEntryForRowId(int id) {
		return DacAplicationsAfw.getEntryForRowId(id);
	}

	public static Cursor getAll() {
		return DacAplicationsAfw.getAll();
	}

	public static void deleteData() {
		DacAplicationsAfw.emptyTable();
	}
}
