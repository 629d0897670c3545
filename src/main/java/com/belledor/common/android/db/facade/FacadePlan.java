/*
 * Static calls for the plan table that forward to one shared DataAccess from the factory's
 * DAC_PLANS case. Reads return cursors the caller must close.
 */
package com.belledor.common.android.db.facade;

import android.content.ContentValues;
import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.PlanTable;

public class FacadePlan {

    /**
     * Built on first use of the class, which needs Core.Builder.getCore() ready with its context.
     */
    protected static DataAccess DacPlan = DataAccessFactory.getInstaceFactory().getDataAccess(
            DataAccessFactory.DAC.DAC_PLANS,
            Core.Builder.getCore().getContext(),
            new PlanTable()
    );


    /**
     * Values fill columns by position; -1 is returned when the insert fails.
     */
    public static long insertValues(String... values) {
        return DacPlan.insertValues(values);
    }

    public static Cursor getLastEntry() {
        return DacPlan.getLastEntry();
    }

    /**
     * An id below 1 returns null without running a query.
     */
    public static Cursor getEntryForRowId(int id) {
        return DacPlan.getEntryForRowId(id);
    }

    public static Cursor getAll() {
        return DacPlan.getAll();
    }

    public static void updatePlan(ContentValues cv, long planId) {
        // Matches the planId column against planId written as quoted text; every matching row is updated.
        DacPlan.updateValueWithId(cv, "planId", planId);
    }
    /**
     * Runs the table's own empty-table statement inside a transaction.
     */
    public static void deleteData() {
        DacPlan.emptyTable();
    }
}
