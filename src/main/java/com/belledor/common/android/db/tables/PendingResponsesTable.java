/*
 * Declares PENDING_RESPONSES with three TEXT columns keyed by rowid, so command_id is ordinary
 * text and may repeat.
 */
package com.belledor.common.android.db.tables;

/**
 * Responses and events waiting to be sent; CommandsManager reads the JSON at index 0 and the
 * command id at index 1, and command_sent "1" marks a row sent.
 */
public class PendingResponsesTable extends Table {

	public PendingResponsesTable() {
		super("PENDING_RESPONSES", "json", "command_id", "command_sent");
	}
}
