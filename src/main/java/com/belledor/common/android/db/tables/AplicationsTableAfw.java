/*
 * Declares APLICATIONS_AFW with three TEXT columns and no id column of its own, so its rows are
 * told apart by rowid.
 */
package com.belledor.common.android.db.tables;

/**
 * Apps set up by an Android for Work policy: package, permissions JSON and the uninstall-block state
 * ("true"/"false"), read by index 0-2 in InstallApplicationBReceiver and the policy rollback.
 */
public class AplicationsTableAfw extends Table {

	public AplicationsTableAfw() {
		super("APLICATIONS_AFW", "package_name", "permissions", "state");
	}
}
