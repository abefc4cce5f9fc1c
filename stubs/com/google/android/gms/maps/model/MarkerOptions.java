/* Stand-in for Google Play services' MarkerOptions (no registry here serves it). */
package com.google.android.gms.maps.model;

public class MarkerOptions {
	public String title;

	/**
	 * position, snippet and draggable are ignored here.
	 */
	public MarkerOptions position(LatLng latLng) {
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
