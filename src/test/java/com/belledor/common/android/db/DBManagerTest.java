package com.belledor.common.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belledor.common.android.db.facade.FacadePendingResponses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private static Set<String> tables(SQLiteDatabase db) {
		Set<String> names = new HashSet<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
				+ " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	@Test
	public void appDatabaseOpensWithEveryTable() {
		DBManager manager = DBManager.getInstance(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DBManager.getInstanceDatabase();
		assertTrue(db.getPath().endsWith(DBManager.DATABASE_NAME));
		assertEquals(DBManager.DATABASE_VERSION, db.getVersion());
		assertEquals(24, tables(db).size());

		// dropTables drops every table and builds them again, empty.
		assertTrue(FacadePendingResponses.insertValues("{}", "1", "0") != -1);
		manager.dropTables();
		assertEquals(24, tables(db).size());
		Cursor c = FacadePendingResponses.getLastEntry();
		assertEquals(0, c.getCount());
		c.close();
	}
}
