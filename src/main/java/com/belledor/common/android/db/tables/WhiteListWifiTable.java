package com.belledor.common.android.db.tables;

/**
 * Whitelisted Wi-Fi networks by SSID.
 */
public class WhiteListWifiTable extends Table {

	/**
	 * Declares the one-column WHITE_LIST_WIFI table, keyed by rowid.
	 */
	public WhiteListWifiTable() {
		super("WHITE_LIST_WIFI", "ssid");
	}
}
