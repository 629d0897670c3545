/*
 * Stores and reads the white-list app table through static methods that share one DataAccess
 * handle. getAllAppsWhiteList walks the cursor from getAll and collects the first column of each
 * row into a list of strings.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.WhiteListAppsTable;

import java.util.ArrayList;
import java.util.List;

public class FacadePolicyWhiteApps {

	/**
	 * Created once during class initialization, which needs the core context to be available
	 * already.
	 */
	protected static DataAccess DacWhitekListApps = DataAccessFactory
			.getInstaceFactory().getDataAccess(DataAccessFactory.DAC.DAC_WHITE_APPS,
					Core.Builder.getCore().getContext(),
					new WhiteListAppsTable());

	public static long insertValues(String... args) {
		return DacWhitekListApps.insertValues(args);
	}

	public static Cursor getAll() {
		return DacWhitekListApps.getAll();
	}

	public static List<String> getAllAppsWhiteList() {
		List<String> apps = new ArrayList<String>();
		Cursor cur = getAll();
		// Each row adds its column 0 value; an empty table gives an empty list.
		while (cur.moveToNext()) {
			apps.add(cur.getString(0));
		}
		// Closed only after every row has been copied into the list.
		cur.close();
		return apps;
	}

	public static void deleteData() {
		DacWhitekListApps.emptyTable();
	}

}
