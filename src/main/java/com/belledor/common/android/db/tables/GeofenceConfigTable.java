/*
 * Declares GEOFENCE_CONFIG with seven TEXT columns keyed by rowid; zone_id is an ordinary TEXT
 * column, not the key.
 */
package com.belledor.common.android.db.tables;

/**
 * Geofence zones, in the order GeofenceReceiver.addGeofence writes them and BootBReceiver,
 * GeofenceHelper and FacadeGeofenceConfig.getZoneName (name at index 1) read them.
 */
public class GeofenceConfigTable extends Table {

	public GeofenceConfigTable() {
		super("GEOFENCE_CONFIG",
				"zone_id", "zone_name", "zone_latitude", "zone_longitude", "zone_radius",
				"zone_expiration_time", "zone_transition");
	}
}
