/*
 * Declares the one-column BLACK_LIST_WIFI table, keyed by rowid.
 */
package com.belledor.common.android.db.tables;

/**
 * Blacklisted Wi-Fi networks by SSID.
 */
public class BlackListWifiTable extends Table {

	public BlackListWifiTable() {
		super("BLACK_LIST_WIFI", "ssid");
	}
}
