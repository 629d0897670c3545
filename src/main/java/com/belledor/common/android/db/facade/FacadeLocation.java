package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.LocationsTable;

public class FacadeLocation {

	/**
	 * Initialised statically; Core must be built before this class is first used.
	 */
	protected static DataAccess DacLocation = DataAccessFactory.getInstaceFactory()
			.getDataAccess(
					DataAccessFactory.DAC.DAC_LOCATION,
					Core.Builder.getCore().getContext(), new LocationsTable());

	/**
	 * Inserta todos los datos enviados en la tabla de localizaciones.
	 * 
	 * @param values
	 *            Datos a insertar.
	 * @return Identificador del insert en la tabla.
	 */
	public static long insertValues(String... values) {
		return DacLocation.insertValues(values);
	}

	
	/**
	 * Obtiene la localización guardada con el identificador de fila dado.
	 * 
	 * @param id
	 *            Identificador de fila de la localización.
	 * @return Cursor con la localización.
	 */
	public static Cursor getEntryForRowId(int id) {
		// Looks up the row whose rowid equals id, not a count of entries.
		return DacLocation.getEntryForRowId(id);
	}
	

	public static Cursor getLastEntry(){
		// Returns the row with the highest rowid, or null on error. The caller closes the cursor.
		return DacLocation.getLastEntry();
	}
	
	/**
	 * Obtiene todos los datos de la tabla.
	 * 
	 * @return Cursor con todos los datos de la tabla.
	 */
	public static Cursor getAll() {
		return DacLocation.getAll();
	}
	

	/**
	 * Vacía la tabla de todos los datos que contenga.
	 */
	public static void deleteData() {
		DacLocation.emptyTable();
	}
}
