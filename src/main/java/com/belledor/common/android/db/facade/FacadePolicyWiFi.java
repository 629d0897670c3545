/*
 * Static access to the Wi-Fi policy table through a single DataAccess handle made when the class
 * loads. Callers insert rows as strings, read one row by id or all rows as a cursor, and clear the
 * table with deleteData.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.PoliciyWifiTable;

public class FacadePolicyWiFi {

	/**
	 * Set up on first use of the class, so Core must supply a context beforehand.
	 */
	protected static DataAccess DacPoliciWiFi = DataAccessFactory
			.getInstaceFactory().getDataAccess(DataAccessFactory.DAC.DAC_WIFI,
					Core.Builder.getCore().getContext(),
					new PoliciyWifiTable());

	public static long insertValues(String... args) {
		return DacPoliciWiFi.insertValues(args);
	}

	/**
	 * The caller owns and closes the returned cursor.
	 */
	public static Cursor getEntryForRowId(int id) {
		return DacPoliciWiFi.getEntryForRowId(id);
	}

	public static Cursor getAll() {
		return DacPoliciWiFi.getAll();
	}

	public static void deleteData() {
		DacPoliciWiFi.emptyTable();
	}

}
