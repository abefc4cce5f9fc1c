/*
 * Shows places from the SML_Info table as markers on a Google map and lets the user switch which
 * category is shown. onCreate loads the default query once, then reads the "class" extra, puts
 * that category's SQL in Sql_order, and runs openDataBase, putDataToListView and
 * dbhelper.onDestroy in that order. That sequence fills the five parallel puli* arrays, and one
 * marker is drawn for each kept row. Each category button repeats the same reset, load and draw
 * steps on a cleared map. Tapping a marker's info window looks its title up in puliname and passes
 * that row's fields to Webview_activity in a Bundle.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 點下商店顯示系統
 *
 */

public class Sun_map extends Activity implements GoogleMap.OnInfoWindowClickListener,
		LocationListener {
	/**
	 * Replaced by a new DBHelper on every openDataBase call, and onDestroy is called on it right
	 * after each load, so each query needs a fresh openDataBase first.
	 */
	private DBHelper dbhelper;
	ArrayList<HashMap<String, Object>> Item;

	@SuppressWarnings("unused")
	private String hhh;
	/**
	 * Shown by putDataToListView and dismissed at the end of dataspendTime, both on the calling
	 * thread.
	 */
	private ProgressDialog pd;
	/**
	 * Set only in onCreate; onResume and onPause check it before touching lms, which stays null
	 * until locationServiceInitial runs.
	 */
	private boolean getService = false; // 是否已開啟定位服務
	private LocationManager lms;
	/**
	 * Overwritten by getBestProvider in locationServiceInitial, and onResume requests updates from
	 * whatever value it holds then.
	 */
	private String bestProvider = LocationManager.GPS_PROVIDER; // 最高精準度的定位服務
	/**
	 * The five arrays run in parallel: index i in each holds the same database row.
	 * dataspendTime() replaces them on every load.
	 */
	private String[] puliname = {};
	private String[] puliphone = {};
	private String[] pulilat = {};
	private String[] pulilon = {};
	private String[] puliweb = {};
	private int position;

	/**
	 * Row accumulators that dataspendTime appends to and then copies into the puli* arrays; the
	 * category branches clear them before a reload so the new rows start from empty.
	 */
	ArrayList<String> puliinfList = new ArrayList<String>();
	ArrayList<String> puliinfListphone = new ArrayList<String>();
	ArrayList<String> puliinfListlat = new ArrayList<String>();
	ArrayList<String> puliinfListlon = new ArrayList<String>();
	ArrayList<String> puliinfListweb = new ArrayList<String>();

	protected static final int MENU_ABOUT = Menu.FIRST;
	private Cursor data;
	/**
	 * Row count of the last cursor, including rows that are later skipped as duplicates.
	 */
	private int rows_num;
	private GoogleMap mMap;
	/**
	 * Holds only the markers from the first draw in onCreate; markers added by the category
	 * buttons are not stored here.
	 */
	private Marker[] testmark;

	// Global Order
	private String Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type>8  AND type!=12 ORDER BY type";

	Intent newAct = new Intent();
	WebView mWebView = null;

	/**
	 * The default Sql_order is loaded before the map is set up; the chosen category then sets its
	 * own query and loads again before any markers are drawn.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_map);
		setTitle("日月潭樂遊打卡");
		openDataBase();
		putDataToListView();

		// Each load ends with onDestroy on the helper, and every later load opens a new one.
		dbhelper.onDestroy();
		FragmentManager myFragmentManager = getFragmentManager();
		MapFragment myMapFragment = (MapFragment) myFragmentManager
				.findFragmentById(R.id.map);
		mMap = myMapFragment.getMap();
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		mMap.setMyLocationEnabled(true);
		mMap.setOnInfoWindowClickListener(this);
		// Starts centred on the fixed coordinates at zoom 13, before any markers are added.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				23.859956, 120.915877), 13));

		Bundle bundle = getIntent().getExtras();
		Log.v("aa", "bundle");
		// A value that matches none of the four branches keeps the field's default query: types
		// above 8 except 12, ordered by type.
		final String className = bundle.getString("class");

		// Each category branch swaps in a query for a single type value (11, 10 or 9 below), sets
		// the title and clears the row lists so the reload starts empty.
		if (className.equals("綠能")) {

			Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type=11";
			this.setTitle("綠能");
			puliinfList.clear();
			puliinfListphone.clear();
			puliinfListlat.clear();
			puliinfListlon.clear();
			puliinfListweb.clear();
			Arrays.fill(puliname, null);
			Arrays.fill(puliphone, null);
			Arrays.fill(pulilat, null);
			Arrays.fill(pulilon, null);
			Arrays.fill(puliweb, null);

		} else if (className.equals("祈福")) {

			Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type=10";
			this.setTitle("祈福");
			puliinfList.clear();
			puliinfListphone.clear();
			puliinfListlat.clear();
			puliinfListlon.clear();
			puliinfListweb.clear();
			Arrays.fill(puliname, null);
			Arrays.fill(puliphone, null);
			Arrays.fill(pulilat, null);
			Arrays.fill(pulilon, null);
			Arrays.fill(puliweb, null);

		} else if (className.equals("步道")) {

			Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type=9";
			this.setTitle("步道");
			puliinfList.clear();
			puliinfListphone.clear();
			puliinfListlat.clear();
			puliinfListlon.clear();
			puliinfListweb.clear();
			Arrays.fill(puliname, null);
			Arrays.fill(puliphone, null);
			Arrays.fill(pulilat, null);
			Arrays.fill(pulilon, null);
			Arrays.fill(puliweb, null);

		} else if (className.equals("FB上傳頁面")) {

			// This branch sets no query. finish() only marks the activity to close, so the rest of
			// onCreate, including the reload and the marker drawing, still runs after it.
			this.setTitle("FB上傳頁面");
			setContentView(R.layout.newswebview);
			finish();

			this.setTitle("FB上傳頁面");

			String facebookUrl = "https://www.facebook.com/sunmoonlaketw/?fref=ts";
			try {
				// getPackageInfo throws NameNotFoundException when the Facebook app is not
				// installed, and the catch then opens the plain page URL with ACTION_VIEW.
				int versionCode = this.getPackageManager().getPackageInfo(
						"com.facebook.katana", 0).versionCode;
				if (versionCode >= 3002850) { // newer versions of fb app
					Uri uri = Uri.parse("fb://facewebmodal/f?href="
							+ facebookUrl);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} else { // older versions of fb app
					mWebView = (WebView) findViewById(R.id.webview);

					mWebView.loadUrl("https://www.facebook.com/sunmoonlaketw/?fref=ts");
				}
			} catch (Exception e) {

				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(facebookUrl)));
			}
		}

		// 處理不進webview
		WebViewClient mWebViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		};
		// 開啟資料庫
		openDataBase();

		putDataToListView();
		// 關閉資料庫
		dbhelper.onDestroy();

		// Index i of testmark matches index i of the puli* arrays. The coordinates are stored as
		// strings and parsed here, so every kept lat and lon must be numeric text, or parseDouble
		// throws.
		testmark = new Marker[puliname.length];
		for (int i = 0; i < puliname.length; i++) {
			MarkerOptions markerOpt = new MarkerOptions();
			markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]),
					Double.parseDouble(pulilon[i])));
			// A phone of "no" is treated as no phone and shows an empty snippet instead of the
			// word.
			if (puliphone[i].equals("no")) {
				markerOpt.snippet("");
			} else {
				markerOpt.snippet(puliphone[i]);
			}
			markerOpt.title(puliname[i]);// 點下肖（infowindow）的標題名稱
			markerOpt.draggable(true);
			testmark[i] = mMap.addMarker(markerOpt);
		}

			// 綠能
			Button publiclist = (Button) findViewById(R.id.btnpublicfood);
			// Clears the map, selects type 11, reloads and redraws. The three category listeners
			// differ only in their type value and title.
			publiclist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Cleared first so markers from the previous category do not stay on the map.
					mMap.clear();

					Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type=11";
					setTitle("綠能");
					puliinfList.clear();
					puliinfListphone.clear();
					puliinfListlat.clear();
					puliinfListlon.clear();
					puliinfListweb.clear();
					Arrays.fill(puliname, null);
					Arrays.fill(puliphone, null);
					Arrays.fill(pulilat, null);
					Arrays.fill(pulilon, null);
					Arrays.fill(puliweb, null);

					// 開啟資料庫
					openDataBase();

					putDataToListView();
					// 關閉資料庫
					dbhelper.onDestroy();
					for (int i = 0; i < puliname.length; i++) {
						MarkerOptions markerOpt = new MarkerOptions();
						markerOpt.position(new LatLng(Double
								.parseDouble(pulilat[i]), Double
								.parseDouble(pulilon[i])));
						if (puliphone[i].equals("no")) {
							markerOpt.snippet("");
						} else {
							markerOpt.snippet(puliphone[i]);
						}
						markerOpt.title(puliname[i]);
						markerOpt.draggable(true);
						mMap.addMarker(markerOpt);

					}
				}
			});

			// 祈福
			Button publiclistfd = (Button) findViewById(R.id.btnpublichotel);
			// Same steps as the 綠能 button, with type 10.
			publiclistfd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mMap.clear();
					Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type=10";
					setTitle("祈福");
					puliinfList.clear();
					puliinfListphone.clear();
					puliinfListlat.clear();
					puliinfListlon.clear();
					puliinfListweb.clear();
					Arrays.fill(puliname, null);
					Arrays.fill(puliphone, null);
					Arrays.fill(pulilat, null);
					Arrays.fill(pulilon, null);
					Arrays.fill(puliweb, null);
					// 開啟資料庫
					openDataBase();

					putDataToListView();
					// 關閉資料庫
					dbhelper.onDestroy();

					for (int i = 0; i < puliname.length; i++) {
						MarkerOptions markerOpt = new MarkerOptions();
						markerOpt.position(new LatLng(Double
								.parseDouble(pulilat[i]), Double
								.parseDouble(pulilon[i])));
						if (puliphone[i].equals("no")) {
							markerOpt.snippet("");
						} else {
							markerOpt.snippet(puliphone[i]);
						}
						markerOpt.title(puliname[i]);
						markerOpt.draggable(true);
						mMap.addMarker(markerOpt);
					}
				}
			});

			// 步道
			Button publiclisthl = (Button) findViewById(R.id.btnpublicplay);
			// Same steps as the 綠能 button, with type 9.
			publiclisthl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mMap.clear();
					Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type=9";
					setTitle("步道");
					puliinfList.clear();
					puliinfListphone.clear();
					puliinfListlat.clear();
					puliinfListlon.clear();
					puliinfListweb.clear();
					Arrays.fill(puliname, null);
					Arrays.fill(puliphone, null);
					Arrays.fill(pulilat, null);
					Arrays.fill(pulilon, null);
					Arrays.fill(puliweb, null);
					// 開啟資料庫
					openDataBase();

					putDataToListView();
					// 關閉資料庫
					dbhelper.onDestroy();

					for (int i = 0; i < puliname.length; i++) {
						MarkerOptions markerOpt = new MarkerOptions();
						markerOpt.position(new LatLng(Double
								.parseDouble(pulilat[i]), Double
								.parseDouble(pulilon[i])));
						if (puliphone[i].equals("no")) {
							markerOpt.snippet("");
						} else {
							markerOpt.snippet(puliphone[i]);
						}
						markerOpt.title(puliname[i]);
						markerOpt.draggable(true);
						mMap.addMarker(markerOpt);
					}
				}
			});

			// FB
			Button publiclistpy = (Button) findViewById(R.id.tea);
			// Sets a type 5 query without loading it, then finishes the activity and opens the
			// Facebook page the same way as the FB branch in onCreate.
			publiclistpy.setOnClickListener(new View.OnClickListener() {

				// 處理不進webview
				WebViewClient mWebViewClient = new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}
				};

				@Override
				public void onClick(View v) {

					mMap.clear();
					Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type=5";
					setTitle("FB上傳頁面");
					setContentView(R.layout.newswebview);
					finish();

					setTitle("FB上傳頁面");

					String facebookUrl = "https://www.facebook.com/sunmoonlaketw/?fref=ts";
					try {
						int versionCode = getPackageManager().getPackageInfo(
								"com.facebook.katana", 0).versionCode;
						if (versionCode >= 3002850) { // newer versions of fb
														// app
							Uri uri = Uri.parse("fb://facewebmodal/f?href="
									+ facebookUrl);
							startActivity(new Intent(Intent.ACTION_VIEW, uri));
						} else { // older versions of fb app
							mWebView = (WebView) findViewById(R.id.webview);

							mWebView.loadUrl("https://www.facebook.com/sunmoonlaketw/?fref=ts");
						}
					} catch (Exception e) {

						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(facebookUrl)));
					}

				}
			});

			// 是否已開啟定位服務
			LocationManager manager = (LocationManager) this
					.getSystemService(LOCATION_SERVICE);
			// Location updates are set up only when GPS or network is enabled. Otherwise a toast
			// asks the user to turn location on, and getService stays false.
			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& !manager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Toast.makeText(this, "請開啟定位服務", Toast.LENGTH_LONG).show();

			} else {
				getService = true; // 確認開啟定位服務
				locationServiceInitial();
			}
	}

	/**
	 * An IOException from createDataBase is only printed, and the caller's query still runs on the
	 * new helper.
	 */
	private void openDataBase() {
		dbhelper = new DBHelper(this);
		try {
			dbhelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the dialog and then runs dataspendTime on the same thread, which dismisses it before
	 * returning.
	 */
	protected void putDataToListView() {
		// 取得資料庫查詢內容
		pd = ProgressDialog.show(this, "等待中", "資料搜尋中請稍後...");
		dataspendTime();

	}

	/**
	 * Runs Sql_order and keeps rows in query order, skipping any row whose name or phone equals
	 * "n/a" or the name of a row already kept. It then copies the kept rows into the puli* arrays.
	 */
	private void dataspendTime() {
		int cou = 0;

		// 撈資料庫
		data = dbhelper.getData(Sql_order);
		ArrayList<String> SameStr = new ArrayList<String>();
		// Seeded with "n/a", so any row whose name or phone is exactly "n/a" is skipped. Only
		// names are added after that, so each kept name is unique within one call.
		SameStr.add("n/a");
		Boolean same = false;
		Item = new ArrayList<HashMap<String, Object>>();

		rows_num = data.getCount();

		// Emptied first, so a load that keeps no rows leaves no markers.
		puliname = puliphone = pulilat = pulilon = puliweb = new String[] {};
		if (rows_num != 0) {
			// The cursor moves forward once per pass in both branches, so i counts cursor rows,
			// not kept rows.
			data.moveToFirst();
			for (int i = 0; i < rows_num; i++) {
				same = false;
				for (int j = 0; j < SameStr.size(); j++) {
					// Example: rows (A,"111"), (A,"222") and (B,"n/a"). The first is kept and A is
					// added. The second matches A by name and is skipped. The third matches the
					// "n/a" seed by phone and is skipped.
					if (SameStr.get(j).compareTo(data.getString(1)) == 0 || SameStr.get(j).compareTo(data.getString(0)) == 0) {
						same = true;
						break;
					}
				}
				if (same) {
					data.moveToNext();
				} else {

					puliinfList.add(data.getString(0));
					puliinfListphone.add(data.getString(1));// 商店電話
					puliinfListlat.add(data.getString(2));// lat
					puliinfListlon.add(data.getString(3));// lon
					puliinfListweb.add(data.getString(4));
					cou++;
					SameStr.add(data.getString(0));
					data.moveToNext();
				}
			}
			// toArray returns a new array of the list's full size whenever the array passed in is
			// smaller, and every i here is smaller. After the loop, each array therefore holds all
			// the accumulated rows, in list order.
			for (int i = 0; i < puliinfList.size(); i++) {
				puliname = puliinfList.toArray(new String[i]);
				puliphone = puliinfListphone.toArray(new String[i]);
				pulilat = puliinfListlat.toArray(new String[i]);
				pulilon = puliinfListlon.toArray(new String[i]);
				puliweb = puliinfListweb.toArray(new String[i]);
			}
		}
		// Runs on every call, including when the query returns no rows.
		data.close();
		pd.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Updates arrive at most every 1000 ms or every 1 m of movement.
		if (getService)
			lms.requestLocationUpdates(bestProvider, 1000, 1, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the updates registered in onResume, behind the same getService check.
		if (getService)
			lms.removeUpdates(this);
	}

	/**
	 * 定位服務初始化設定
	 */
	private void locationServiceInitial() {
		lms = (LocationManager) getSystemService(LOCATION_SERVICE); // 取得系統定位服務
		Criteria criteria = new Criteria(); // 資訊提供者選取標準
		// An empty Criteria with enabledOnly true picks from the enabled providers only.
		bestProvider = lms.getBestProvider(criteria, true); // 選擇精準度最高的提供者
		// getLastKnownLocation may return null; getLocation has an empty body, so that causes no
		// problem here.
		Location location = lms.getLastKnownLocation(bestProvider);
		getLocation(location);

	}

	/**
	 * Empty, so neither the first fix nor later updates have any effect.
	 */
	private void getLocation(Location location) {
	}

	/**
	 * 當地點改變時
	 */
	public void onLocationChanged(Location location) {
		getLocation(location);
	}

	/**
	 * 當GPS或網路定位功能關閉時
	 */
	public void onProviderDisabled(String provider) {
	}

	/**
	 * 當GPS或網路定位功能開啟
	 */
	public void onProviderEnabled(String provider) {

	}

	/**
	 * 定位狀態改變
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Finds the tapped marker's row by comparing its title with each name in puliname, then starts
	 * Webview_activity with that row's web, phone, lat, lon and name.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		String title = marker.getTitle();
		// The loop does not break, so every entry whose name equals the title starts its own
		// activity.
		for (int i = 0; i < puliname.length; i++) {
			if (title.equals(puliname[i])) {
				String name = puliname[i];
				String phone;
				// As with the snippets, a phone of "no" is passed on as an empty string.
				if (puliphone[i].equals("no")) {
					phone = "";
				} else {
					phone = puliphone[i];
				}

				String maplat = pulilat[i];
				String maplon = pulilon[i];
				String web = puliweb[i];

				// 建立Bundle物件
				Bundle bundle = new Bundle();

				bundle.putString("web", web);
				bundle.putString("phone", phone);
				bundle.putString("lat", maplat);
				bundle.putString("lon", maplon);
				bundle.putString("name", name);


				Intent newAct = new Intent();
				newAct.setClass(Sun_map.this, Webview_activity.class);
				newAct.putExtras(bundle);
				startActivity(newAct);

			}
		}

	}

}
