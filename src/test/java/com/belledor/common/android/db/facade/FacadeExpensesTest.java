/*
 * Reads FacadeExpenses and FacadePolicyMail rows back by column index, the way their consumers
 * read them, so any change to column order breaks these tests. The expense test also checks that
 * only rows marked as sent are purged.
 */
package com.belledor.common.android.db.facade;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FacadeExpensesTest {

	@Test
	public void expenseIdIsTheRowIdAndSentRowsArePurged() {
		FacadeExpenses.deleteData();
		// The value insertValues returns is the row id, and it must equal column 0 of the unsent
		// cursor.
		long id = FacadeExpenses.insertValues("10", "20", "0", "0", "2019-03-04", "0", "0", "0", "g1");
		FacadeExpenses.insertValues("11", "21", "0", "0", "2019-03-05", "0", "0", "0", "g2");

		// GetDataCollection reads the id at index 0 and expense_sent at index 6.
		Cursor unsent = FacadeExpenses.getUnsentExpenses();
		assertEquals(2, unsent.getCount());
		assertTrue(unsent.moveToFirst());
		assertEquals(id, unsent.getLong(0));
		assertEquals("10", unsent.getString(1));
		assertEquals("0", unsent.getString(6));
		unsent.close();

		ContentValues sent = new ContentValues();
		sent.put("expense_sent", "1");
		// Only the first row is marked sent, so deleteSentExpenses must leave the second one.
		FacadeExpenses.updateExpense(sent, id);
		FacadeExpenses.deleteSentExpenses();
		// The range covers both rows' dates, so a count of 1 proves the sent row was deleted and
		// not just filtered out.
		Cursor rest = FacadeExpenses.getExpensesForRange("2019-03-01", "2019-03-31");
		assertEquals(1, rest.getCount());
		assertTrue(rest.moveToFirst());
		// Column 9 holds the ninth inserted value, because column 0 is the id.
		assertEquals("g2", rest.getString(9));
		rest.close();
	}

	@Test
	public void mailTableHoldsTheFourteenSlotRow() {
		// The row SafePolicyManager stores for a mail account, read back as the policy rollback does.
		FacadePolicyMail.deleteData();
		// Fourteen values fill every slot, and -1 would mean the insert failed.
		assertTrue(FacadePolicyMail.insertValues("MailConfiguration", "a@b.c", "IMAP", "mail.host",
				"993", "a", "p", "SMTP", "mail.host", "465", "a", "p", "", "") != -1);
		Cursor cur = FacadePolicyMail.getAll();
		assertTrue(cur.moveToFirst());
		// Column i holds the i-th inserted value counting from zero, so getAll returns no id
		// column ahead of them.
		assertEquals("a@b.c", cur.getString(1));
		assertEquals("IMAP", cur.getString(2));
		assertEquals("mail.host", cur.getString(3));
		cur.close();
	}
}
