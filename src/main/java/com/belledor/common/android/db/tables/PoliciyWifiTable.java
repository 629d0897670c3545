/*
 * Declares POLICY_WIFI with three TEXT columns keyed by rowid, so an SSID may appear more than
 * once.
 */
package com.belledor.common.android.db.tables;

/**
 * Wi-Fi configurations applied by policy; the rollback removes them by the SSID at index 0.
 */
public class PoliciyWifiTable extends Table {

	public PoliciyWifiTable() {
		super("POLICY_WIFI", "ssid", "password", "security_type");
	}
}
