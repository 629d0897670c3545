package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.ErrorsTable;

public class FacadeErrors {

	/**
	 * Initialised statically, so Core.Builder.getCore() must return a ready core before this class
	 * is first used.
	 */
	protected static DataAccess DacErrors = DataAccessFactory.getInstaceFactory()
			.getDataAccess(
					DataAccessFactory.DAC.DAC_ERRORS,
					Core.Builder.getCore().getContext(), new ErrorsTable());

	/**
	 * Inserta todos los datos enviados en la tabla de errores.
	 * 
	 * @param values
	 *            Datos a insertar.
	 * @return Identificador del insert en la tabla.
	 */
	public static long insertValues(String... values) {
		return DacErrors.insertValues(values);
	}

	/**
	 * Obtiene el error guardado con el identificador de fila dado.
	 * 
	 * @param id
	 *            Identificador de fila del error.
	 * @return Cursor con el error.
	 */
	public static Cursor getEntryForRowId(int id) {
		// Returns the row whose rowid equals id, not the last id rows.
		return DacErrors.getEntryForRowId(id);
	}

	/**
	 * Obtiene todos los datos de la tabla.
	 * 
	 * @return Cursor con todos los datos de la tabla.
	 */
	public static Cursor getAll() {
		return DacErrors.getAll();
	}

	/**
	 * Vacía la tabla de todos los datos que contenga.
	 */
	public static void deleteData() {
		DacErrors.emptyTable();
	}
}
