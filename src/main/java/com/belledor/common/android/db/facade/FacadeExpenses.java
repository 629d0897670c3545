package com.belledor.common.android.db.facade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.ExpensesTable;

public class FacadeExpenses {

    /**
     * Static and tied to Core's context at class load.
     */
    protected static DataAccess DacExpenses = DataAccessFactory.getInstaceFactory()
            .getDataAccess(
                    DataAccessFactory.DAC.DAC_EXPENSES,
                    Core.Builder.getCore().getContext(),
                    new ExpensesTable());

    /**
     * Inserta todos los datos enviados en la tabla de gastos.
     *
     * @param values
     *            Datos a insertar.
     * @return Identificador del insert en la tabla.
     */
    public static long insertValues(String... values) {
        return DacExpenses.insertValues(values);
    }

    /**
     * Obtiene los últimos datos ingresados de la tabla de gastos.
     *
     * @return Cursor con el último gasto.
     */
    public static Cursor getLastEntry() {
        return DacExpenses.getLastEntry();
    }

    /**
     * condition is appended raw after WHERE, so the caller must escape any values in it.
     */
    public static Cursor getExpense(String condition) {
        return DacExpenses.getEntryWithCondition(condition);
    }

    /**
     * Obtiene los datos de gastos para el rango de fecha dado
     * @param startDate
     *      Fecha inicial del rango
     * @param endDate
     *      Fecha final del rango
     * @return Cursor con los gastos solicitados
     */
    public static Cursor getExpensesForRange(String startDate, String endDate) {
        // The range is exclusive at the start and inclusive at the end: ("a","b") matches a < date
        // <= b. The values are escaped, so quotes in the dates are safe. Comparison is textual.
        String condition = "expense_date > " + DatabaseUtils.sqlEscapeString(startDate)
                + " AND expense_date <= " + DatabaseUtils.sqlEscapeString(endDate);
        return DacExpenses.getEntryWithCondition(condition);
    }

    public static void updateExpense(ContentValues values, long rowId) {
        // rowId here is the value of expense_id, not SQLite's rowid.
        DacExpenses.updateValueWithId(values, "expense_id", rowId);
    }

    public static Cursor getUnsentExpenses() {
        // Unsent rows are those with expense_sent = 0; rows with expense_sent = 1 count as sent
        // and are removed by deleteSentExpenses.
        return DacExpenses.getEntryForId("expense_sent", 0);
    }

    public static void deleteSentExpenses() {
        DacExpenses.deleteWithId("expense_sent", 1);
    }

    /**
     * Vacía la tabla de todos los datos que contenga.
     */
    public static void deleteData() {
        DacExpenses.emptyTable();
    }


}
