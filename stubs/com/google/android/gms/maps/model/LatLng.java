/* Stand-in for Google Play services' LatLng (no registry here serves it): the stand-in map places nothing. */
package com.google.android.gms.maps.model;

public class LatLng {
	/**
	 * Keeps neither coordinate, unlike Play services.
	 */
	public LatLng(double latitude, double longitude) {
	}
}
