package com.belledor.common.android.db.dataaccess;

import android.content.Context;
import android.database.Cursor;

import com.belledor.common.android.db.tables.NotificationsTable;
import com.belledor.common.android.db.tables.Table;
import com.belledor.common.android.util.ArandaLog;

/**
 * DataAccess that adds notification-specific queries.
 */
public class DataAccessNotifications extends DataAccess {

	private NotificationsTable table;

	/**
	 * Constructor de la clase DataAccessNotifications. Genera la instancia a la
	 * tabla asignada.
	 * 
	 * @param context
	 */
	public DataAccessNotifications(Context context, Table table) {
		super(context, table);
		// The cast fails with ClassCastException unless a NotificationsTable is passed. The
		// subclass keeps its own typed field that shadows the parent's.
		this.table = (NotificationsTable) table;
	}

	/**
	 * Lee la cantidad de notificaciones pendientes de leer.
	 * 
	 * @return int con la cantidad de notificaciones que hay sin leer.
	 */
	public int unreadNotificationsCount() {
		// Stays 0 when the query fails, so an error cannot be told apart from having no unread
		// notifications.
		int count = 0;
		try {
			open();
			getDataBase().beginTransaction();
			String SQL_STATEMENT = "SELECT * FROM "
					+ table.getTableName() + " WHERE status='0'";
			Cursor c = getDataBase().rawQuery(SQL_STATEMENT,
					null);
			// Every row is read just to count them; the cursor is closed here, unlike in the
			// methods that return cursors.
			count = c.getCount();
			c.close();
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			ArandaLog.e("Error al leer la cantidad de notificaciones pendientes",
					e);
		}
		return count;
	}

	/**
	 * Lee la el título de las notificaciones pendientes de leer.
	 * 
	 * @return cursor con los títulos de las notificaciones que hay sin leer.
	 */
	public Cursor unreadNotifications() {
		Cursor c = null;
		try {
			open();
			getDataBase().beginTransaction();
			// Only the title column is returned; FacadeNotifications reads it as column 0.
			String SQL_STATEMENT = "SELECT title FROM "
					+ table.getTableName() + " WHERE status='0'";
			c = getDataBase().rawQuery(SQL_STATEMENT, null);
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			ArandaLog.e("Error al leer las notificaciones pendientes", e);
		}
		return c;
	}

	/**
	 * Obtiene todos los datos de la tabla con las columnas que incluyen el
	 * identificador.
	 */
	public Cursor getAllForIds() {
		Cursor c = null;
		// En caso de error se devuelve null.
		try {
			open();
			getDataBase().beginTransaction();
			// Uses the column list that includes the id, unlike getAll().
			c = getDataBase().query(table.getTableName(),
					table.getColumsWithId(), null, null, null, null, null);
			getDataBase().setTransactionSuccessful();
			getDataBase().endTransaction();
		} catch (Exception e) {
			ArandaLog.e("Error al traer los datos", e);
		}
		return c;
	}

}
