package com.belledor.common.android.db.facade;

import android.content.ContentValues;
import android.database.Cursor;

import com.belledor.common.android.Core;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.dataaccess.DataAccessFactory;
import com.belledor.common.android.db.tables.PendingResponsesTable;

public class FacadePendingResponses {

	/**
	 * Initialised statically from Core's context when the class loads.
	 */
	protected static DataAccess DacPendingResponses = DataAccessFactory.getInstaceFactory()
			.getDataAccess(
					DataAccessFactory.DAC.DAC_PENDING_RESPONSES,
					Core.Builder.getCore().getContext(), new PendingResponsesTable());

	/**
	 * Inserta todos los datos recibidos en la tabla de comandos respuesta.
	 * 
	 * @param values
	 *            Valores que se quiere agregar.
	 * @return Identificador de la fila insertada.
	 * */
	public static long insertValues(String... values) {
		return DacPendingResponses.insertValues(values);
	}

	/**
	 * Obtiene los últimos valores agregados a la tabla de comandos respuesta.
	 * 
	 * @return Filas y columnas de la tabla de comandos respuesta.
	 * */
	public static Cursor getLastEntry() {
		return DacPendingResponses.getLastEntry();
	}
	
	/**
	 * Obtiene los comandos no enviados al servidor.
	 * 
	 * @return El cursor con los comandos no enviados.
	 * */
	public static Cursor getUnsentCommands() {
		// Unsent commands are those with command_sent = 0; deleteSentCommands removes the ones
		// with 1.
		return DacPendingResponses.getEntryForId("command_sent", 0);
	}
	
	public static void updateCommand(ContentValues cv, long commandId) {
		// commandId is the value of command_id, not SQLite's rowid.
		DacPendingResponses.updateValueWithId(cv, "command_id", commandId);
	}
	
	public static void deleteSentCommands() {
		DacPendingResponses.deleteWithId("command_sent", 1);
	}
	
	/**
	 * Vacía la tabla de comandos respuesta.
	 * */
	public static void deleteData() {
		DacPendingResponses.emptyTable();
	}
}
