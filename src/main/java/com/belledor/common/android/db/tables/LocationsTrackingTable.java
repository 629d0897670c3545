/*
 * Declares LOCATIONS_TRACKING with the same four TEXT columns as LocationsTable, keyed by rowid.
 */
package com.belledor.common.android.db.tables;

/**
 * Tracking locations; DataAccess.deleteDataForConditionMinor filters on the date column.
 */
public class LocationsTrackingTable extends Table {

	public LocationsTrackingTable() {
		super("LOCATIONS_TRACKING", "latitude", "longitude", "altitude", "date");
	}
}
