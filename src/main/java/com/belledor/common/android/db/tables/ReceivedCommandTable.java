/*
 * Declares RECEIVED_COMMAND with TEXT command_id and json columns, keyed by rowid.
 */
package com.belledor.common.android.db.tables;

/**
 * Commands received from the server.
 */
public class ReceivedCommandTable extends Table {

	public ReceivedCommandTable() {
		super("RECEIVED_COMMAND", "command_id", "json");
	}
}
