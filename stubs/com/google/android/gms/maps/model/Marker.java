/* Stand-in for Google Play services' Marker (no registry here serves it): a titled row of the stand-in map. */
package com.google.android.gms.maps.model;

/**
 * Holds only a title, unlike Play services' Marker.
 */
public class Marker {
	private final String title;

	public Marker(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** The stand-in map's row shows this. */
	@Override
	public String toString() {
		return title;
	}
}
