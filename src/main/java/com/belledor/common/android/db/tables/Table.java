/*
 * Builds the SQL to create, drop and empty one table from its name, an optional id column and its
 * data columns. Subclasses pass these once in their constructors, and the fields never change
 * afterwards.
 */
package com.belledor.common.android.db.tables;

/**
 * A table of the local database: its name and its columns, in the order that DataAccess.insertValues
 * fills them and that "SELECT *" returns them, so callers may read a cursor by index. Every column
 * is TEXT. Rows are told apart by SQLite's rowid unless the table declares its own id column, which
 * is then an INTEGER PRIMARY KEY (an alias of rowid) placed first and left out of getColumns().
 */
public class Table {

	private final String tableName;
	/**
	 * Null when the table relies on rowid; it can only be set through the protected constructor.
	 */
	private final String idColumn;
	private final String[] columns;

	public Table(String tableName, String... columns) {
		this(tableName, null, columns);
	}

	protected Table(String tableName, String idColumn, String[] columns) {
		this.tableName = tableName;
		this.idColumn = idColumn;
		this.columns = columns;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * @return the data columns, without the id column.
	 */
	public String[] getColumns() {
		return columns;
	}

	/**
	 * @return the id column (or "rowid") followed by the data columns.
	 */
	public String[] getColumsWithId() {
		String[] all = new String[columns.length + 1];
		// For example, NotificationsTable gives rowid, title, message, date, status, and
		// ExpensesTable gives expense_id followed by its nine columns.
		all[0] = idColumn != null ? idColumn : "rowid";
		System.arraycopy(columns, 0, all, 1, columns.length);
		return all;
	}

	public String getSQLCREATETABLE() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (");
		if (idColumn != null) {
			// AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
			sql.append(idColumn).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		}
		for (int i = 0; i < columns.length; i++) {
			// For example, ErrorsTable yields CREATE TABLE IF NOT EXISTS ERRORS (tag TEXT, message
			// TEXT, date TEXT).
			sql.append(i > 0 ? ", " : "").append(columns[i]).append(" TEXT");
		}
		return sql.append(")").toString();
	}

	public String getSQLDROPTABLE() {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	public String getSQLEMPTYTABLE() {
		// Removes every row but keeps the table. In a table with AUTOINCREMENT, new ids keep
		// counting up from the last one used.
		return "DELETE FROM " + tableName;
	}
}
