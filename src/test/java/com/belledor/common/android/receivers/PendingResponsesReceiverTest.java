package com.belledor.common.android.receivers;

import android.content.ContentValues;
import android.database.Cursor;

import com.belledor.common.android.db.facade.FacadePendingResponses;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PendingResponsesReceiverTest {

	@Before
	public void emptyTable() throws Exception {
		FacadePendingResponses.deleteData();
		PendingResponsesReceiver.insertNewPendingResponse(new JSONObject().put("commandType", "Event"));
		PendingResponsesReceiver.insertNewPendingResponse(new JSONObject().put("commandType", "Policy"));
	}

	@Test
	public void unsentCommandsHoldJsonInColumn0AndIdInColumn1() throws Exception {
		// Read as CommandsManager.processUnsentCommands reads them.
		Cursor cursor = FacadePendingResponses.getUnsentCommands();
		assertEquals(2, cursor.getCount());
		assertTrue(cursor.moveToNext());
		assertEquals("Event", new JSONObject(cursor.getString(0)).getString("commandType"));
		assertEquals(1, cursor.getInt(1));
		assertTrue(cursor.moveToNext());
		assertEquals("Policy", new JSONObject(cursor.getString(0)).getString("commandType"));
		assertEquals(2, cursor.getInt(1));
		cursor.close();
	}

	@Test
	public void sentCommandIsMarkedAndPurged() {
		// CommandsManager marks a delivered row sent by its command id, then purges sent rows.
		ContentValues values = new ContentValues();
		values.put("command_sent", "1");
		FacadePendingResponses.updateCommand(values, 1);
		FacadePendingResponses.deleteSentCommands();

		Cursor cursor = FacadePendingResponses.getUnsentCommands();
		assertEquals(1, cursor.getCount());
		assertTrue(cursor.moveToNext());
		assertEquals(2, cursor.getInt(1));
		cursor.close();
		Cursor all = FacadePendingResponses.getLastEntry();
		assertEquals(1, all.getCount());
		all.close();
	}
}
