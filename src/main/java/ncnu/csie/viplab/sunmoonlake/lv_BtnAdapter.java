/*
 * Adds a directions button to each row of the standard key-to-view binding. A click reads the
 * row's map, builds a maps URL and hands it to whatever activity can view it.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * List rows bound like a SimpleAdapter; the row's button (the last "to" id, bound to the
 * distance) opens map directions from the user's last known location to the row's ItemLat,ItemLon.
 */
public class lv_BtnAdapter extends SimpleAdapter {
	private final Context context;
	private final int buttonId;
	private final LocationManager lm;

	public lv_BtnAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, LocationManager lm) {
		super(context, data, resource, from, to);
		this.context = context;
		// to must be non-empty; the button's view id is its last entry.
		this.buttonId = to[to.length - 1];
		this.lm = lm;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// The listener is set again on every bind because rows are recycled and each must capture
		// its current position.
		row.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<?, ?> item = (Map<?, ?>) getItem(position);
				String url = "https://maps.google.com/maps?daddr=" + item.get("ItemLat") + "," + item.get("ItemLon");
				// The start point is looked up at click time, not bind time, so it follows the
				// newest fix; without a fix the URL carries only daddr.
				Location here = gpslocal.lastLocation(lm);
				if (here != null)
					url += "&saddr=" + here.getLatitude() + "," + here.getLongitude();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		return row;
	}
}
