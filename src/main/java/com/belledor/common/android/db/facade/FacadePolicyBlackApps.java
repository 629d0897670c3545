/*
 * Stores and reads the black-list app table through static methods that all forward to one shared
 * DataAccess handle. getAllAppsBlackList walks the cursor from getAll and collects the first
 * column of each row into a list of strings.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.BlackListAppsTable;

import java.util.ArrayList;
import java.util.List;

public class FacadePolicyBlackApps {

	/**
	 * Built once, when the class is first touched, so Core must already be able to hand out a
	 * context by then.
	 */
	protected static DataAccess DacBlackListApps = DataAccessFactory
			.getInstaceFactory().getDataAccess(DataAccessFactory.DAC.DAC_BLACK_APPS,
					Core.Builder.getCore().getContext(),
					new BlackListAppsTable());

	public static long insertValues(String... args) {
		return DacBlackListApps.insertValues(args);
	}

	public static Cursor getAll() {
		return DacBlackListApps.getAll();
	}

	public static List<String> getAllAppsBlackList() {
		List<String> apps = new ArrayList<String>();
		Cursor cur = getAll();
		// An empty table skips the loop and returns an empty list; rows keep the cursor's order.
		while (cur.moveToNext()) {
			apps.add(cur.getString(0));
		}
		// The list is fully built before the cursor is closed.
		cur.close();
		return apps;
	}

	public static void deleteData() {
		DacBlackListApps.emptyTable();
	}

}
