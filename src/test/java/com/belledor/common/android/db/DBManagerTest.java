/*
 * Checks DBManager's database: a fresh open creates every table at the current version, and
 * dropTables rebuilds them empty. A version-7 file with an older EXPENSES layout is upgraded to
 * the current columns and tables. A failing update or query through DataAccess leaves no
 * transaction open. freshSingletons resets DBManager before each test, so each test opens the
 * database anew.
 */
package com.belledor.common.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.facade.FacadePendingResponses;
import com.belledor.common.android.db.tables.ExpensesTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private static Set<String> tables(SQLiteDatabase db) {
		Set<String> names = new HashSet<String>();
		// android_metadata and sqlite_sequence are added by Android and by AUTOINCREMENT, not by
		// DBManager, so they are left out of the count.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
				+ " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	@Before
	public void freshDatabase() {
		TestApp.freshSingletons(DBManager.class);
	}

	@Test
	public void appDatabaseOpensWithEveryTable() {
		DBManager manager = DBManager.getInstance(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DBManager.getInstanceDatabase();
		assertTrue(db.getPath().endsWith(DBManager.DATABASE_NAME));
		assertEquals(DBManager.DATABASE_VERSION, db.getVersion());
		// 24 is the number of tables the current schema creates; adding or removing a table means
		// updating both counts in this test.
		assertEquals(24, tables(db).size());

		// dropTables drops every table and builds them again, empty.
		assertTrue(FacadePendingResponses.insertValues("{}", "1", "0") != -1);
		manager.dropTables();
		assertEquals(24, tables(db).size());
		// An empty last entry shows the rebuilt table lost the row inserted before the drop.
		Cursor c = FacadePendingResponses.getLastEntry();
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void version7DatabaseIsUpgradedThroughEveryStep() {
		Context app = RuntimeEnvironment.getApplication();
		// Column 0 of getColumsWithId is the id, and the rest are the current expense columns in
		// order.
		String[] columns = new ExpensesTable().getColumsWithId();
		SQLiteDatabase old = app.openOrCreateDatabase(DBManager.DATABASE_NAME, Context.MODE_PRIVATE, null);
		// copyOfRange(columns, 1, 8) takes columns 1 to 7, since the end index is exclusive;
		// joining a, b, c gives "a TEXT, b TEXT, c" and the trailing " TEXT)" types the last one.
		old.execSQL("CREATE TABLE EXPENSES (expense_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ String.join(" TEXT, ", Arrays.copyOfRange(columns, 1, 8)) + " TEXT)");
		// Version 7 makes the next open run onUpgrade through every step from 7 up to
		// DATABASE_VERSION.
		old.setVersion(7);
		old.close();

		// Getting the instance opens the file and triggers the upgrade.
		DBManager.getInstance(app);
		SQLiteDatabase db = DBManager.getInstanceDatabase();
		assertTrue(tables(db).contains("APLICATIONS_AFW"));
		Cursor c = db.rawQuery("SELECT * FROM EXPENSES", null);
		// After the upgrade, EXPENSES must have every current column, in the same order as
		// getColumsWithId.
		assertEquals(Arrays.asList(columns), Arrays.asList(c.getColumnNames()));
		c.close();
	}

	@Test
	public void failedOperationLeavesNoTransactionOpen() {
		DataAccess expenses = new DataAccess(RuntimeEnvironment.getApplication(), new ExpensesTable());
		ContentValues unknownColumn = new ContentValues();
		unknownColumn.put("no_such_column", "1");
		// The unknown column makes the update fail inside DataAccess; the next assertion requires
		// the transaction to be ended on that failure path too.
		expenses.updateValue(unknownColumn, 1);
		assertFalse(DBManager.getInstanceDatabase().inTransaction());

		// A query on an unknown column returns null rather than throwing.
		assertNull(expenses.getEntryWithCondition("no_such_column = 1"));
		assertFalse(DBManager.getInstanceDatabase().inTransaction());
	}
}
