package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.LocationsTrackingTable;

public class FacadeLocationTracking {

	/**
	 * Initialised statically with Core's context when the class loads.
	 */
	protected static DataAccess DacLocationTracking = DataAccessFactory.getInstaceFactory()
			.getDataAccess(
					DataAccessFactory.DAC.DAC_LOCATIONTRACKING,
					Core.Builder.getCore().getContext(), new LocationsTrackingTable());

	/**
	 * Inserta todos los datos enviados en la tabla de localizaciones.
	 * 
	 * @param values
	 *            Datos a insertar.
	 * @return Identificador del insert en la tabla.
	 */
	public static long insertValues(String... values) {
		return DacLocationTracking.insertValues(values);
	}

	
	/**
	 * Obtiene la localización guardada con el identificador de fila dado.
	 * 
	 * @param id
	 *            Identificador de fila de la localización.
	 * @return Cursor con la localización.
	 */
	public static Cursor getEntryForRowId(int id) {
		// Looks up the row whose rowid equals id.
		return DacLocationTracking.getEntryForRowId(id);
	}
	

	public static Cursor getLastEntry(){
		return DacLocationTracking.getLastEntry();
	}
	
	/**
	 * Obtiene todos los datos de la tabla.
	 * 
	 * @return Cursor con todos los datos de la tabla.
	 */
	public static Cursor getAll() {
		return DacLocationTracking.getAll();
	}
	
	/**
	 * Obtiene todos los datos de la tabla ordenados de forma ascendente por la
	 * columna indicada.
	 * 
	 * @return Cursor con todos los datos de la tabla.
	 */
	public static Cursor getAllOrderByAsc(String column) {
		// column is concatenated into ORDER BY unescaped.
		return DacLocationTracking.getAllOrderByAsc(column);
	}
	

	/**
	 * Vacía la tabla de todos los datos que contenga.
	 */
	public static void deleteData() {
		DacLocationTracking.emptyTable();
	}

	/**
	 * Deletes rows whose date column is less than or equal to the given string, compared as text.
	 */
	public static void deleteDataForConditionMinor(String date) {
		DacLocationTracking.deleteDataForConditionMinor(date);
	}
}
