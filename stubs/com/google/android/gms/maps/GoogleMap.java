/*
 * Stand-in for Google Play services' GoogleMap (no registry here serves it): no tiles or camera,
 * it keeps the markers in a list that MapFragment shows by title.
 */
package com.google.android.gms.maps;

import android.widget.ArrayAdapter;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	final ArrayList<Marker> markers = new ArrayList<Marker>();
	OnInfoWindowClickListener infoWindowClickListener;
	ArrayAdapter<Marker> rows;

	/**
	 * Map type, my-location layer and camera moves are ignored here; Play services applies them.
	 */
	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * Keeps only the title.
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.title);
		markers.add(marker);
		if (rows != null)
			rows.notifyDataSetChanged();
		return marker;
	}

	public void clear() {
		markers.clear();
		if (rows != null)
			rows.notifyDataSetChanged();
	}
}
