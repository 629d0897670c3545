package com.belledor.common.android.db.facade;

import android.content.ContentValues;
import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.GeofenceConfigTable;

public class FacadeGeofenceConfig {

	/**
	 * Initialised statically from Core's context when the class loads.
	 */
	protected static DataAccess DacGeofenceConfig = DataAccessFactory.getInstaceFactory()
			.getDataAccess(
					DataAccessFactory.DAC.DAC_GEOFENCE_CONFIG,
					Core.Builder.getCore().getContext(), new GeofenceConfigTable());
	
	
	/**
	 * Inserta todos los datos enviados en la tabla de GeofenceConfig.
	 * 
	 * @param values
	 *            Datos a insertar.
	 * @return Identificador del insert en la tabla.
	 */
	public static long insertValues(String... values) {
		return DacGeofenceConfig.insertValues(values);
	}

	
	/**
	 * Obtiene la fila de la tabla de GeofenceConfig con el identificador de
	 * fila dado.
	 * 
	 * @param id
	 *            Identificador de fila.
	 * @return Cursor con la fila solicitada.
	 */
	public static Cursor getEntryForRowId(int id) {
		// Looks up the row whose rowid equals id.
		return DacGeofenceConfig.getEntryForRowId(id);
	}
	

	/**
	 * Obtiene todos los datos de la tabla.
	 * 
	 * @return Cursor con todos los datos de la tabla.
	 */
	public static Cursor getAll() {
		return DacGeofenceConfig.getAll();
	}
	

	/**
	 * Vacía la tabla de todos los datos que contenga.
	 */
	public static void deleteData() {
		DacGeofenceConfig.emptyTable();
	}

	/**
	 * Encuentra el nombre de una zona para un id de zona dado
	 * @param zoneId
	 * 		Identificador de zona
	 * @return Nombre de la zona
	 * 		Cadena que contiene el nombre de la zona
	 */
	public static String getZoneName(int zoneId) {
		String name;
		// Matches zone_id against the number written as quoted text.
		Cursor cursor = DacGeofenceConfig.getEntryForId("zone_id", zoneId);
		if (cursor != null && cursor.moveToFirst()) {
			// The name is read from column index 1, so it depends on the column order of
			// GeofenceConfigTable. Only the first matching row is used.
			name = cursor.getString(1);
			cursor.close();
		} else {
			if (cursor != null){
				cursor.close();
			}
			// Returns null both when there is no match and when the query failed.
			name = null;
		}
		return name;

	}

	/**
	 * Actualiza la información de una zona geográfica modificada.
	 *
	 * @param cv
	 *            Datos a actualizar.
	 * @param id
	 *            Identificador de la zona.
	 */
	public static void updateRegion(ContentValues cv, long id) {
		// Updates every row whose zone_id equals id.
		DacGeofenceConfig.updateValueWithId(cv, "zone_id", id);
	}
}
