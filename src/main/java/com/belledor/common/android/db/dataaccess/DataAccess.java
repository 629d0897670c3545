package com.belledor.common.android.db.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belledor.common.android.db.AMDMAdapterDatabase;
import com.belledor.common.android.db.tables.Table;
import com.belledor.common.android.util.ArandaLog;

/**
 * Wraps one Table and runs every operation inside its own open() and transaction. Errors are
 * logged and swallowed, so callers only see -1 or null, or see nothing for void methods.
 */
public class DataAccess {

	private AMDMAdapterDatabase database;
	private Table table;

	/**
	 * Constructor de la clase DataAccess. Crea el objeto
	 * AMDMAdapterDatabase(context) para poder acceder a la base de datos.
	 * 
	 * @param context
	 * @param table
	 * */
	public DataAccess(Context context, Table table) {
		// Each instance owns its own AMDMAdapterDatabase; close() only closes the SQLiteDatabase
		// that this adapter holds.
		database = new AMDMAdapterDatabase(context);
		this.table = table;
	}

	/**
	 * Inserta unos datos en la base de datos. Para poder insertar los datos se
	 * utiliza una transaccion.
	 * 
	 * @param values
	 *            los datos que se van a insertar.
	 * @return un nuevo ID para la fila recién insertada.
	 * */
	public long insertValues(String... values) {
		// En caso de error se devuelve -1
		long rowId = -1;
		try {
			open();
			// Cada valor se asigna a la columna de la misma posición
			ContentValues cv = new ContentValues(values.length);
			// Values map to columns by position: values[0] goes to getColumns()[0], and so on.
			// Passing more values than there are columns makes the index throw, so the caller gets
			// -1.
			for (int i = 0; i < values.length; i++) {
				cv.put(table.getColumns()[i], values[i]);
			}
			getDataBase().beginTransaction();
			// SQLiteDatabase.insert also returns -1 on a constraint failure, so -1 covers both
			// that case and an exception.
			rowId = getDataBase()
					.insert(table.getTableName(), null, cv);
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al insertar dato", e);
		}
		return rowId;
	}

	/**
	 * Actualiza una fila de la tabla con los datos especificados en el
	 * ContentValues.
	 * 
	 * @param cv
	 *            la lista de columnas y los valores que se almacenaran.
	 * @param rowId
	 *            el identificador de fila
	 * */
	public void updateValue(ContentValues cv, long rowId) {
		try {
			open();
			getDataBase().beginTransaction();
			// The filter targets SQLite's implicit rowid, not an id column of the table.
			getDataBase().update(table.getTableName(), cv, "rowid="+rowId, null);
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al actualizar dato", e);
		}
	}
	
	/**
	 * Actualiza las filas de la tabla cuyo campo indicado tenga el valor dado,
	 * con los datos especificados en el ContentValues.
	 * 
	 * @param cv
	 *            la lista de columnas y los valores que se almacenaran.
	 * @param field
	 *            el campo por el que se filtra
	 * @param id
	 *            el valor del campo
	 * */
	public void updateValueWithId(ContentValues cv, String field, long id) {
		try {
			open();
			getDataBase().beginTransaction();
			// Compares field against the number written as text, e.g. id 7 gives "planId='7'".
			// SQLite's type affinity still matches a numeric column.
			getDataBase().update(table.getTableName(), cv, field+"='"+id+"'", null);
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al actualizar dato", e);
		}
	}

	/**
	 * Obtiene el último dato de la tabla con la condición de que tenga el rowid
	 * máximo. Las columnas que devuelve la consulta son las mismas que contiene
	 * la tabla.
	 * 
	 * @return el cursor con el resultado de la consulta.
	 * */
	public Cursor getLastEntry() {
		// The caller owns the returned cursor and must close it. On an empty table the subquery
		// yields NULL, so the cursor has no rows.
		Cursor c = null;
		// En caso de error se devuelve null.
		try {
			open();
			getDataBase().beginTransaction();
			c = getDataBase().rawQuery(
					"SELECT * FROM " + table.getTableName()
							+ " WHERE rowid = (SELECT MAX(rowid)  FROM "
							+ table.getTableName() + " )", null);
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al obtener el dato", e);
		}
		return c;
	}

	/**
	 * Obtiene la fila cuyo rowid es el valor recibido, siempre que sea >= 1;
	 * en otro caso devuelve null. Las columnas que devuelve la consulta son
	 * las mismas que contiene la tabla.
	 * 
	 * @return el cursor con el resultado de la consulta.
	 * */
	public Cursor getEntryForRowId(int rowId) {
		Cursor c = null;
		// En caso de error se devuelve null.
		try {
			open();
			getDataBase().beginTransaction();
			// Values below 1 return null without running a query.
			if (rowId >= 1) {
				c = getDataBase().rawQuery(
						"SELECT * FROM " + table.getTableName()
								+ " WHERE rowid = " + rowId, null);
			}

			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al obtener el dato", e);
		}
		return c;
	}

	/**
	 * Obtiene las filas cuyo campo indicado tenga el valor dado. Las columnas
	 * que devuelve la consulta son las mismas que contiene la tabla.
	 * 
	 * @return el cursor con el resultado de la consulta.
	 * */
	public Cursor getEntryForId(String fieldName, int id) {
		Cursor c = null;
		// En caso de error se devuelve null.
		try {
			open();
			getDataBase().beginTransaction();
			// The id is quoted as text, e.g. fieldName "command_sent" with id 0 gives
			// "command_sent = '0'".
			c = getDataBase().rawQuery(
								"SELECT * FROM " + table.getTableName()
										+ " WHERE "+fieldName+" = '" + id + "'", null);
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al obtener el dato", e);
		}
		return c;
	}
	
	/**
	 * Obtiene las filas que cumplen la condición recibida. Las columnas que
	 * devuelve la consulta son las mismas que contiene la tabla.
	 * 
	 * @return el cursor con el resultado de la consulta.
	 * */
	public Cursor getEntryWithCondition(String condition) {
		Cursor c = null;
		// En caso de error se devuelve null.
		try {
			open();
			getDataBase().beginTransaction();
			// condition is appended verbatim after WHERE. Callers must escape any values they put
			// into it.
			c = getDataBase().rawQuery(
					"SELECT * FROM " + table.getTableName()
							+ " WHERE "+condition, null);
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al obtener el dato", e);
		}
		return c;
	}

	/**
	 * Obtiene todos los datos de la tabla.
	 * */
	public Cursor getAll() {
		Cursor c = null;
		// En caso de error se devuelve null.
		try {
			open();
			getDataBase().beginTransaction();
			c = getDataBase().rawQuery(
					"SELECT * FROM " + table.getTableName(), null);
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al acceder a los datos", e);
		}
		return c;
	}

	/**
	 * Obtiene todos los datos de la tabla ordenados de forma ascendente por la
	 * columna indicada.
	 * */
	public Cursor getAllOrderByAsc(String column) {
		Cursor c = null;
		// En caso de error se devuelve null.
		try {
			open();
			getDataBase().beginTransaction();
			c = getDataBase().rawQuery(
					"SELECT * FROM " + table.getTableName()+ " ORDER BY " +column+" ASC", null);
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al acceder a los datos", e);
		}
		return c;
	}

	/**
	 * Borra las filas de la tabla con los datos del array recibido por
	 * parametro. Las filas a borrar se identifican por su correspondiente
	 * rowid.
	 * 
	 * @param rows
	 *            los rowid de las filas a borrar.
	 * */
	public void deleteRows(long[] rows) {
		try {
			open();
			getDataBase().beginTransaction();
			// All deletes share one transaction. An empty array commits without changes.
			for (int i = 0; i < rows.length; i++) {
				// This uses database.getDataBase() directly, which is the same object that
				// getDataBase() returns.
				database.getDataBase().delete(table.getTableName(),
						"rowid=" + rows[i], null);
			}
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al eliminar datos", e);
		}
	}

	/**
	 * Borra las filas de la tabla cuyo campo indicado tenga el valor dado.
	 * 
	 * @param field
	 *            el campo por el que se filtra.
	 * @param id
	 *            el valor del campo.
	 * */
	public void deleteWithId(String field, long id) {
		try {
			open();
			getDataBase().beginTransaction();
				database.getDataBase().delete(table.getTableName(),
						field+"='"+id+"'", null);
			
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al eliminar datos", e);
		}
	}
	
	/**
	 * Vacía o resetea la tabla con la ayuda del String obtenido de la tabla.
	 * */
	public void emptyTable() {
		try {
			open();
			getDataBase().beginTransaction();
			// The SQL statement comes entirely from the Table.
			getDataBase().execSQL(table.getSQLEMPTYTABLE());
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al vaciar tabla", e);
		}
	}

	/**
	 * Must run before getDataBase() is used, because the adapter's SQLiteDatabase is obtained by
	 * open().
	 */
	protected void open() {
			database.open();
	}

	public void close() {
		ArandaLog.d("database close");
		// Guards against close() being called before any open().
		if (database.getDataBase() != null){
			database.getDataBase().close();
		}
	}

	protected SQLiteDatabase getDataBase() {
		return database.getDataBase();
	}

	/**
	 * Ends the transaction that a failed operation left open, so its lock is released.
	 */
	private void endTransactionAfterError() {
		if (getDataBase() != null && getDataBase().inTransaction()) {
			getDataBase().endTransaction();
		}
	}

	public void deleteDataForConditionMinor(String date) {
		try {
			open();
			getDataBase().beginTransaction();
			// The comparison is textual, so date strings must sort lexically in chronological
			// order for "<=" to mean "earlier or equal".
			database.getDataBase().delete(table.getTableName(),
					"date <= ?", new String[] { date });
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			endTransactionAfterError();
			ArandaLog.e("Error al eliminar datos", e);
		}
	}

}
