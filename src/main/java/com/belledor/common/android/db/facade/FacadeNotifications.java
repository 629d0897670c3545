package com.belledor.common.android.db.facade;

import android.content.ContentValues;
import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.dataaccess.DataAccessNotifications;
import com.belledor.common.android.db.tables.NotificationsTable;

public class FacadeNotifications {

	/**
	 * The cast relies on the factory returning DataAccessNotifications for DAC_NOTIFICATIONS.
	 */
	protected static DataAccessNotifications DacNotifications = (DataAccessNotifications) DataAccessFactory
			.getInstaceFactory().getDataAccess(
					DataAccessFactory.DAC.DAC_NOTIFICATIONS,
					Core.Builder.getCore().getContext(),
					new NotificationsTable());

	/**
	 * Guarda todos los parametros enviados en la tabla correspondiente. Los
	 * datos ingresan en forma de String en el mismo orden de la BD.
	 * 
	 * @param values
	 *            son los parametros que se van a ingresar a la BD.
	 * @return la posición fila en donde quedó guardado este registro.
	 */
	public static long insertValues(String... values) {
		return DacNotifications.insertValues(values);
	}

	/**
	 * Trae el registro guardado en la tabla con el identificador de fila dado.
	 * 
	 * @param rowId
	 *            identificador de fila del registro.
	 * @return los datos solicitados
	 */
	public static Cursor getEntryForRowId(int rowId) {
		// Looks up the single row whose rowid equals rowId.
		return DacNotifications.getEntryForRowId(rowId);
	}

	/**
	 * Trae todos los registros de la BD.
	 * 
	 * @return los datos solicitados
	 */
	public static Cursor getAll() {
		return DacNotifications.getAll();
	}

	/**
	 * Trae todos los registros de la BD.
	 * 
	 * @return los datos solicitados
	 */
	public static Cursor getAllForIds() {
		return DacNotifications.getAllForIds();
	}

	/**
	 * Elimina todos los registros de la tabla.
	 */
	public static void deleteData() {
		DacNotifications.emptyTable();
	}

	/**
	 * Devuelve la cantidad de notificaciones que hay por leer.
	 * 
	 * @return La cantidad de notificaciones no leídas.
	 */
	public static int getUnreadNotificationsCount() {
		// Returns 0 both when nothing is unread and when the query fails.
		return DacNotifications.unreadNotificationsCount();
	}

	/**
	 * Devuelve un Array con los títulos de las notificaciones no leidas.
	 * 
	 * @return array con los títulos de las notificaciones no leídas
	 */
	public static String[] getUnreadNotifications() {
		// c is null if the query failed, in which case c.getCount() throws NullPointerException.
		Cursor c = DacNotifications.unreadNotifications();
		String[] unreadNotifications = new String[c.getCount()];
		int aux = 0;
		// The array is sized from getCount(), so each title fills exactly one slot.
		while (c.moveToNext()) {
			unreadNotifications[aux++] = c.getString(0);
		}
		c.close();
		return unreadNotifications;
	}
	
	/**
	 * Elimina las filas de la tabla con los datos del array recibido por
	 * parametro. Las filas a borrar se identifican por su correspondiente
	 * rowid.
	 * 
	 * @param rows
	 *            los rowid de las filas a borrar.
	 * */
	public static void deleteNotification(long[] rows) {
		// Rows are identified by SQLite's rowid; all deletions run in one transaction.
		DacNotifications.deleteRows(rows);
	}

	/**
	 * Actualiza la información de una notificación ya ingresada.
	 *
	 * @param cv
	 *            los datos que se desean actualizar.
	 */
	public static void updateNotification(ContentValues cv, long id) {
		// id is matched against rowid, not against a notification id column.
		DacNotifications.updateValue(cv, id);
	}

	/**
	 * Actualiza la información de una notificación y la marca como leída.
	 * Los datos ingresan en forma de String.
	 *
	 * @param title Título de la notificación.
	 * @param message Mensaje de la notificación.
	 * @param date Fecha de la notificación.
	 * @param status No se usa; el estado siempre queda en "1".
	 * @param id Identificador de la notificación.
	 */
	public static void updateNotifications(String title, String message, String date, String status, long id) {
		// The status parameter is ignored; the row is always marked read ("1").
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("message", message);
		cv.put("date", date);
		cv.put("status", "1");
		updateNotification(cv, id);
	}
}
