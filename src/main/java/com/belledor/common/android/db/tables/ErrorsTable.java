/*
 * Declares ERRORS with three TEXT columns, so even the date is stored as text.
 */
package com.belledor.common.android.db.tables;

/**
 * Errors kept by FacadeErrors.
 */
public class ErrorsTable extends Table {

	public ErrorsTable() {
		super("ERRORS", "tag", "message", "date");
	}
}
