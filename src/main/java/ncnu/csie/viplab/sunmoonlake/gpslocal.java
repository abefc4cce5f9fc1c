/*
 * Computes the straight-line distance from the most recent device fix to a given point and leaves
 * it in the static s, which every new instance overwrites.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.location.Location;
import android.location.LocationManager;

/**
 * Distance from the user's last known location to a place.
 */
public class gpslocal {
	/** Metres from the last known location to the place last given to the constructor; 0 without a fix. */
	static double s;

	public gpslocal(LocationManager lm, double lat, double lon) {
		Location here = lastLocation(lm);
		if (here == null) {
			s = 0;
		} else {
			float[] result = new float[1];
			// distanceBetween writes the distance in metres into result[0].
			Location.distanceBetween(here.getLatitude(), here.getLongitude(), lat, lon, result);
			s = result[0];
		}
	}

	/** The newer of the GPS and network providers' last fixes, or null. */
	static Location lastLocation(LocationManager lm) {
		Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// The network fix wins only when it is strictly newer; on equal times the GPS fix is kept.
		if (gps == null || (network != null && network.getTime() > gps.getTime()))
			return network;
		return gps;
	}
}
