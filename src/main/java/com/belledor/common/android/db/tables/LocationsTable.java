/*
 * Declares LOCATIONS with four TEXT columns, keyed by rowid.
 */
package com.belledor.common.android.db.tables;

/**
 * Locations saved by ProviderChangeBReceiver.
 */
public class LocationsTable extends Table {

	public LocationsTable() {
		super("LOCATIONS", "latitude", "longitude", "altitude", "date");
	}
}
