/*
 * Follows one notification row through the facade calls the notification screens use: insert,
 * count unread, list with ids, open by row id, mark read, then delete by id. Each step reads
 * columns by index, so the checks pin the column order those screens depend on.
 */
package com.belledor.common.android.db.facade;

import android.database.Cursor;

import com.belledor.common.android.manager.NotificationsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FacadeNotificationsTest {

	/**
	 * The date is stored as text and compared verbatim, so no parsing is involved.
	 */
	private static final String DATE = "Mon Mar 04 14:05:09 GMT 2019";

	@Before
	public void emptyTable() {
		FacadeNotifications.deleteData();
	}

	@Test
	public void messageIsListedMarkedReadAndDeleted() {
		NotificationsManager manager = NotificationsManager.getInstance(RuntimeEnvironment.getApplication());
		// Stored as MiscellaneousReceiver stores a server message: unread.
		FacadeNotifications.insertValues("Old", "First", DATE, "1");
		// Only the second insert's id is kept, because the later detail, update and delete steps
		// target that row.
		long id = FacadeNotifications.insertValues("Title", "Body", DATE, "0");
		assertEquals(1, manager.getTotalUnreadNotifications());
		// getUnreadNotifications returns titles only, which is why a plain array of strings is
		// compared.
		assertArrayEquals(new String[] {"Title"}, FacadeNotifications.getUnreadNotifications());

		// Listed as NotificationsFragment builds the adapter's items: id, title, message, date, status.
		Cursor list = FacadeNotifications.getAllForIds();
		assertEquals(2, list.getCount());
		// The second inserted row is the last row of getAllForIds.
		assertTrue(list.moveToLast());
		assertEquals(id, list.getLong(0));
		assertEquals("Title", list.getString(1));
		assertEquals("Body", list.getString(2));
		assertEquals(DATE, list.getString(3));
		assertEquals("0", list.getString(4));
		list.close();

		// Opened (title, message, date) and marked read as NotificationDetailFragment does.
		Cursor detail = FacadeNotifications.getEntryForRowId((int) id);
		assertTrue(detail.moveToFirst());
		assertEquals("Body", detail.getString(1));
		detail.close();
		FacadeNotifications.updateNotifications("Title", "Body", DATE, "0", id);
		assertEquals(0, manager.getTotalUnreadNotifications());

		// Deleted by id as NotificationsAdapter does; the other message stays.
		FacadeNotifications.deleteNotification(new long[] {id});
		Cursor rest = FacadeNotifications.getAll();
		assertEquals(1, rest.getCount());
		assertTrue(rest.moveToFirst());
		// Column 0 of getAll is the title, so the remaining row is the one inserted first.
		assertEquals("Old", rest.getString(0));
		rest.close();
	}
}
