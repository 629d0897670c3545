/*
 * Stores and reads the required-app table through static methods backed by one shared DataAccess
 * handle. getAllAppsRequiredList walks the cursor from getAll and collects the first column of
 * each row into a list of strings.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.RequiredListAppsTable;

import java.util.ArrayList;
import java.util.List;

public class FacadePolicyRequiredApps {

	/**
	 * Made once on first use of the class, so Core must be able to supply its context beforehand.
	 */
	protected static DataAccess DacRequiredListApps = DataAccessFactory
			.getInstaceFactory().getDataAccess(DataAccessFactory.DAC.DAC_REQUIRED_APPS,
					Core.Builder.getCore().getContext(),
					new RequiredListAppsTable());

	public static long insertValues(String... args) {
		return DacRequiredListApps.insertValues(args);
	}

	public static Cursor getAll() {
		return DacRequiredListApps.getAll();
	}

	public static List<String> getAllAppsRequiredList() {
		List<String> apps = new ArrayList<String>();
		Cursor cur = getAll();
		// Only column 0 is read; with no rows the loop never runs and an empty list is returned.
		while (cur.moveToNext()) {
			apps.add(cur.getString(0));
		}
		// The cursor is closed here because the caller only gets the list.
		cur.close();
		return apps;
	}

	public static void deleteData() {
		DacRequiredListApps.emptyTable();
	}

}
