package com.bridatia.gan;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Posisi ponsel: the last known location from GPS, else from the network, or null when the
 * phone has none.
 */
public class Posisi {

	public Location getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
}
