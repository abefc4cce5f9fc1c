/* Stand-in for Google Play services' CameraUpdateFactory (no registry here serves it): the stand-in map has no camera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
	/**
	 * Ignores latLng and zoom here, unlike Play services, which builds a move to them.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate();
	}
}
