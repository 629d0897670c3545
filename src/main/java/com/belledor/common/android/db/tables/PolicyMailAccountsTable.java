/*
 * Declares POLICY_MAIL_ACCOUNTS with fourteen TEXT columns keyed by rowid. The ports are stored as
 * text too: incoming_port at index 4 and outgoing_port at index 9.
 */
package com.belledor.common.android.db.tables;

/**
 * Mail and EAS accounts in the 14-slot layout SafePolicyManager writes; the rollback reads the
 * type at index 0, the email at 1, the protocol at 2, the host at 3 and the EAS user at 12.
 */
public class PolicyMailAccountsTable extends Table {

	public PolicyMailAccountsTable() {
		super("POLICY_MAIL_ACCOUNTS",
				"type", "email", "incoming_protocol", "incoming_host", "incoming_port",
				"incoming_username", "incoming_password", "outgoing_protocol", "outgoing_host",
				"outgoing_port", "outgoing_username", "outgoing_password", "eas_user",
				"eas_domain");
	}
}
