/*
 * Stand-in for Google Play services' MapFragment (no registry here serves it): its view lists the
 * map's markers by title, and picking a row calls the info-window listener.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		map.rows = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, map.markers);
		list.setAdapter(map.rows);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (map.infoWindowClickListener != null)
					map.infoWindowClickListener.onInfoWindowClick(map.markers.get(position));
			}
		});
		return list;
	}
}
