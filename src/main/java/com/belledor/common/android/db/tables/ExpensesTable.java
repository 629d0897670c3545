/*
 * Declares EXPENSES through the protected constructor, so expense_id becomes an INTEGER PRIMARY
 * KEY AUTOINCREMENT placed first, followed by nine TEXT columns at indexes 1 to 9.
 */
package com.belledor.common.android.db.tables;

/**
 * Consumption records. expense_id is the row id (FacadeExpenses.updateExpense); GetDataCollection
 * reads it at index 0 and the rest in this order. DBManager's upgrades add the last three columns.
 */
public class ExpensesTable extends Table {

	public ExpensesTable() {
		super("EXPENSES", "expense_id", new String[] {
				"amount_consumed_voice", "amount_consumed_cell_data",
				"amount_consumed_voice_roaming", "amount_consumed_cell_data_roaming",
				"expense_date", "expense_sent", "expense_date_sent", "expense_number_outgoingcall",
				"expense_guid"});
	}
}
