/*
 * Shows places from a local database as markers on a map, one category at a time, and opens a
 * detail page when a marker's info window is tapped. onCreate reads the category from the
 * launching intent's "class" extra and sets Sql_order. It then runs openDataBase,
 * putDataToListView and dbhelper.onDestroy in that order. That load fills five lists and the
 * parallel arrays that the marker loops and onInfoWindowClick read. Each category button repeats
 * that sequence after clearing the map and the lists, and location updates are requested in
 * onResume and removed in onPause only when a GPS or network provider was enabled at creation.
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
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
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

public class Newmap extends Activity implements GoogleMap.OnInfoWindowClickListener,LocationListener{

	private GoogleMap mMap;
	private ProgressDialog pd;
	protected static final int MENU_ABOUT = Menu.FIRST;
	Intent newAct = new Intent();
	
	private Cursor data;
	ArrayList<HashMap<String, Object>> Item;
	/**
	 * Holds the markers from the onCreate load only; the button handlers add markers without
	 * storing them here.
	 */
	private Marker[] testmark;

	private int rows_num, position;
	private String hhh;
	private DBHelper dbhelper;
	private LocationManager lms;
	/**
	 * Set only in onCreate when a provider is enabled; it gates both requesting and removing
	 * updates, so lms is used only after locationServiceInitial has assigned it.
	 */
	private boolean getService = false;
	/**
	 * Keeps GPS until locationServiceInitial replaces it with the provider returned by
	 * getBestProvider.
	 */
	private String bestProvider = LocationManager.GPS_PROVIDER;
	
	/**
	 * Parallel arrays: index i in each refers to the same place. Every load replaces them, so zero
	 * length means no markers are drawn.
	 */
	private String[] puliname={},puliphone={},pulilat={},pulilon={},puliweb={};
	/**
	 * Staging lists that each load appends to; callers clear them before loading so the arrays
	 * hold one category's rows.
	 */
	ArrayList<String> puliinfList = new ArrayList<String>();
	ArrayList<String> puliinfListphone = new ArrayList<String>();
	ArrayList<String> puliinfListlat = new ArrayList<String>();
	ArrayList<String> puliinfListlon = new ArrayList<String>();
	ArrayList<String> puliinfListweb = new ArrayList<String>();
	/**
	 * Read by dataspendTime, which takes columns by index 0 to 4, so the select list must stay in
	 * the order name, phone, lat, lon, url. The default takes every type below 5, ordered by type.
	 */
	private String Sql_order="SELECT name,phone,lat,lon,url FROM SML_Info where type<5 ORDER BY type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_map);
		setTitle("線上地圖");
		// The first load runs with the default query, before the category from the intent is
		// known.
		openDataBase();
		putDataToListView();
		dbhelper.onDestroy();
		FragmentManager myFragmentManager=getFragmentManager();
		MapFragment myMapFragment=(MapFragment)myFragmentManager.findFragmentById(R.id.map);
		mMap=myMapFragment.getMap();
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.setMyLocationEnabled(true);
		mMap.setOnInfoWindowClickListener(this);
		// Starts at a fixed point at zoom 13 whatever the category.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(23.859956,120.915877), 13));
		Bundle word = this.getIntent().getExtras(); 
		Log.v("aa","bundle");
		// The launching intent must carry extras with a "class" string, since neither the Bundle
		// nor the value is checked before use.
		String y = word.getString("class");
		Log.v("aa","OK2");
		
		// Each recognised category maps to one type value: 公共景點 1, 美食小吃 2, 拜訪茶香 3, 民宿飯店 4, 參觀及伴手禮
		// 5. Any other value keeps the default query and title. The lists are cleared so the
		// second load below does not append to the first load's rows.
		if (y.equals("公共景點")) 
		{
			Log.v("aa","OK3");
			Sql_order="SELECT name,phone,lat,lon,url FROM SML_Info where type=1";
			setTitle("公共景點");
			puliinfList.clear();
			puliinfListphone.clear();
			puliinfListlat.clear();
			puliinfListlon.clear();
			puliinfListweb.clear();
			Arrays.fill( puliname, null );
			Arrays.fill( puliphone, null );
			Arrays.fill( pulilat, null );
			Arrays.fill( pulilon, null );
			Arrays.fill( puliweb, null );
		}
		else if(y.equals("美食小吃")){
			Sql_order="SELECT name,phone,lat,lon,url FROM SML_Info where type=2";
			setTitle("美食小吃");
			puliinfList.clear();
			puliinfListphone.clear();
			puliinfListlat.clear();
			puliinfListlon.clear();
			puliinfListweb.clear();
			Arrays.fill( puliname, null );
			Arrays.fill( puliphone, null );
			Arrays.fill( pulilat, null );
			Arrays.fill( pulilon, null );
			Arrays.fill( puliweb, null );
		}
		else if(y.equals("民宿飯店")){
			Sql_order="SELECT name,phone,lat,lon,url FROM SML_Info where type=4";
			setTitle("民宿飯店");
			puliinfList.clear();
			puliinfListphone.clear();
			puliinfListlat.clear();
			puliinfListlon.clear();
			puliinfListweb.clear();
			Arrays.fill( puliname, null );
			Arrays.fill( puliphone, null );
			Arrays.fill( pulilat, null );
			Arrays.fill( pulilon, null );
			Arrays.fill( puliweb, null );
		}
		else if(y.equals("參觀及伴手禮")){
			Sql_order="SELECT name,phone,lat,lon,url FROM SML_Info where type=5";
			setTitle("參觀及伴手禮");
			puliinfList.clear();
			puliinfListphone.clear();
			puliinfListlat.clear();
			puliinfListlon.clear();
			puliinfListweb.clear();
			Arrays.fill( puliname, null );
			Arrays.fill( puliphone, null );
			Arrays.fill( pulilat, null );
			Arrays.fill( pulilon, null );
			Arrays.fill( puliweb, null );
		}
		else if(y.equals("拜訪茶香")){
			Sql_order="SELECT name,phone,lat,lon,url FROM SML_Info where type=3";
			setTitle("拜訪茶香");
			puliinfList.clear();
			puliinfListphone.clear();
			puliinfListlat.clear();
			puliinfListlon.clear();
			puliinfListweb.clear();
			Arrays.fill( puliname, null );
			Arrays.fill( puliphone, null );
			Arrays.fill( pulilat, null );
			Arrays.fill( pulilon, null );
			Arrays.fill( puliweb, null );
		}
		
		// The second load uses the chosen query, and its arrays drive the markers built below.
		openDataBase();
		putDataToListView();
		dbhelper.onDestroy();
		testmark = new Marker[puliname.length];
		for(int i=0;i<puliname.length;i++){
			MarkerOptions markerOpt =new MarkerOptions();
			// lat and lon are stored as text, and a value that is not a number makes parseDouble
			// throw and stops onCreate.
			markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]),Double.parseDouble(pulilon[i])));
			// A phone of "no" marks an entry without a number, shown as an empty snippet.
			if(puliphone[i].equals("no"))
				markerOpt.snippet("");
			else
				markerOpt.snippet(puliphone[i]);
			markerOpt.title(puliname[i]);
			markerOpt.draggable(true);
			testmark[i] = mMap.addMarker(markerOpt);
		}
		
		Button publiclist = (Button) findViewById(R.id.btnpublic);
		// Each button handler repeats the onCreate load for its type: clear the map, set the query
		// and title, clear the lists, load, then add one marker per kept row.
		publiclist.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				// Clearing the map first keeps the previous category's markers from staying
				// visible.
				mMap.clear();
				Sql_order="SELECT name,phone,lat,lon,url FROM SML_Info where type=1";
				setTitle("公共景點");
				puliinfList.clear();
				puliinfListphone.clear();
				puliinfListlat.clear();
				puliinfListlon.clear();
				puliinfListweb.clear();
				Arrays.fill( puliname, null );
				Arrays.fill( puliphone, null );
				Arrays.fill( pulilat, null );
				Arrays.fill( pulilon, null );
				Arrays.fill( puliweb, null );
				openDataBase();
				putDataToListView();
				dbhelper.onDestroy();
				for(int i=0;i<puliname.length;i++){
					MarkerOptions markerOpt =new MarkerOptions();
					markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]),Double.parseDouble(pulilon[i])));
					if(puliphone[i].equals("no"))
						markerOpt.snippet("");
					else
						markerOpt.snippet(puliphone[i]);
					markerOpt.title(puliname[i]);
					markerOpt.draggable(true);
					mMap.addMarker(markerOpt);
				}
			}
		});
		// Same sequence for type 2.
		Button publiclistfd = (Button) findViewById(R.id.btnpublicfood);
		publiclistfd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				mMap.clear();
				Sql_order="SELECT name,phone,lat,lon,url FROM SML_Info where type=2";
				setTitle("美食小吃");
				
				puliinfList.clear();
				puliinfListphone.clear();
				puliinfListlat.clear();
				puliinfListlon.clear();
				puliinfListweb.clear();
				Arrays.fill( puliname, null );
				Arrays.fill( puliphone, null );
				Arrays.fill( pulilat, null );
				Arrays.fill( pulilon, null );
				Arrays.fill( puliweb, null );
				openDataBase();
				putDataToListView();
				dbhelper.onDestroy();
				for(int i=0;i<puliname.length;i++){
					MarkerOptions markerOpt =new MarkerOptions();
					markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]),Double.parseDouble(pulilon[i])));
					if(puliphone[i].equals("no"))
						markerOpt.snippet("");
					else
						markerOpt.snippet(puliphone[i]);
					markerOpt.title(puliname[i]);
					markerOpt.draggable(true);
					mMap.addMarker(markerOpt);
				}
				
				
			}
		});
		
		// Same sequence for type 4.
		Button publiclisthl = (Button) findViewById(R.id.btnpublichotel);
		publiclisthl.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				mMap.clear();
				Sql_order="SELECT name,phone,lat,lon,url FROM SML_Info where type=4";
				setTitle("民宿飯店");
				puliinfList.clear();
				puliinfListphone.clear();
				puliinfListlat.clear();
				puliinfListlon.clear();
				puliinfListweb.clear();
				Arrays.fill( puliname, null );
				Arrays.fill( puliphone, null );
				Arrays.fill( pulilat, null );
				Arrays.fill( pulilon, null );
				Arrays.fill( puliweb, null );
				openDataBase();
				putDataToListView();
				dbhelper.onDestroy();
				for(int i=0;i<puliname.length;i++){
					MarkerOptions markerOpt =new MarkerOptions();
					markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]),Double.parseDouble(pulilon[i])));
					if(puliphone[i].equals("no"))
						markerOpt.snippet("");
					else
						markerOpt.snippet(puliphone[i]);
					markerOpt.title(puliname[i]);
					markerOpt.draggable(true);
					mMap.addMarker(markerOpt);
				}
				
			}
		});
		
		// Same sequence for type 5.
		Button publiclistpy = (Button) findViewById(R.id.btnpublicplay);
		publiclistpy.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				
				mMap.clear();
				setTitle("參觀及伴手禮");
				Sql_order="SELECT name,phone,lat,lon,url FROM SML_Info where type=5";
				puliinfList.clear();
				puliinfListphone.clear();
				puliinfListlat.clear();
				puliinfListlon.clear();
				puliinfListweb.clear();
				Arrays.fill( puliname, null );
				Arrays.fill( puliphone, null );
				Arrays.fill( pulilat, null );
				Arrays.fill( pulilon, null );
				Arrays.fill( puliweb, null );
				openDataBase();
				putDataToListView();
				dbhelper.onDestroy();
				for(int i=0;i<puliname.length;i++){
					MarkerOptions markerOpt =new MarkerOptions();
					markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]),Double.parseDouble(pulilon[i])));
					if(puliphone[i].equals("no"))
						markerOpt.snippet("");
					else
						markerOpt.snippet(puliphone[i]);
					markerOpt.title(puliname[i]);
					markerOpt.draggable(true);
					mMap.addMarker(markerOpt);
				}
				
			}
		});	
		
		// Same sequence for type 3.
		Button tea = (Button) findViewById(R.id.tea);
		tea.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				
				mMap.clear();
				Sql_order="SELECT name,phone,lat,lon,url FROM SML_Info where type=3";
				setTitle("拜訪茶香");
				puliinfList.clear();
				puliinfListphone.clear();
				puliinfListlat.clear();
				puliinfListlon.clear();
				puliinfListweb.clear();
				Arrays.fill( puliname, null );
				Arrays.fill( puliphone, null );
				Arrays.fill( pulilat, null );
				Arrays.fill( pulilon, null );
				Arrays.fill( puliweb, null );
				openDataBase();
				putDataToListView();
				dbhelper.onDestroy();
				for(int i=0;i<puliname.length;i++){
					MarkerOptions markerOpt =new MarkerOptions();
					markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]),Double.parseDouble(pulilon[i])));
					if(puliphone[i].equals("no"))
						markerOpt.snippet("");
					else
						markerOpt.snippet(puliphone[i]);
					markerOpt.title(puliname[i]);
					markerOpt.draggable(true);
					mMap.addMarker(markerOpt);
				}
				
			}
		});	
		
		// 檢查是否開啟GPS和網路定位服務！
		String serviceString = LOCATION_SERVICE;
		// Either provider being on is enough; locationServiceInitial then picks the best enabled
		// one.
		LocationManager status = (LocationManager) getSystemService(serviceString);
		if (status.isProviderEnabled(LocationManager.GPS_PROVIDER) 
				|| status.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			getService = true;	// 確認開啟定位服務
			locationServiceInitial();
		} else {
			Toast.makeText(this, "請開啟定位服務", Toast.LENGTH_LONG).show();	// 顯示Toast
		}
	}
	/**
	 * Creates a fresh helper for each load, which the caller closes with dbhelper.onDestroy
	 * afterwards. An IOException from createDataBase is only printed, and the load still runs on
	 * the new helper.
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
	 * Shows a progress dialog and runs the load on the calling thread, so the dialog is dismissed
	 * at the end of dataspendTime before control returns.
	 */
	protected void putDataToListView() {
		pd = ProgressDialog.show(this,"等待中","資料搜尋中請稍後...");
		dataspendTime();
		
	}
	/**
	 * Copies the query's rows into the lists and parallel arrays, skipping duplicates. A row is
	 * skipped when its phone or its name equals any entry of SameStr, which holds "n/a" plus every
	 * name kept so far in this call. Example: rows (A, 111), (A, 222), (B, n/a), (C, 333) keep
	 * only A and C.
	 */
	private void dataspendTime() {
		int cou=0;
		data = dbhelper.getData(Sql_order); 
		//連接資料庫
		ArrayList<String> SameStr = new ArrayList<String>();
		SameStr.add("n/a");
		 Boolean same = false;
		 //資料初始化
		Item = new ArrayList<HashMap<String, Object>>();
		// The arrays are emptied first, so a load that keeps no rows leaves no markers.
		puliname = puliphone = pulilat = pulilon = puliweb = new String[] {};
		rows_num = data.getCount(); 
		//取得資料表列數
		if (rows_num != 0) {
			data.moveToFirst();  //從資料庫第一筆開始
			
			for (int i = 0; i < rows_num; i++) 
			{ //從資料庫第一筆資料開始跑回圈 		
				same = false;
				for (int j = 0; j < SameStr.size(); j++) 
				{
					if(SameStr.get(j).compareTo(data.getString(1))==0 || SameStr.get(j).compareTo(data.getString(0))==0)
					{
						same = true;		
						break;
					}
				}
				// Both branches advance the cursor, so each pass of the outer loop reads the next
				// row.
				if(same)
				{
					data.moveToNext();
				}
				else
				{
					puliinfList.add(data.getString(0));
					puliinfListphone.add(data.getString(1));
					puliinfListlat.add(data.getString(2));
					puliinfListlon.add(data.getString(3));
					puliinfListweb.add(data.getString(4));
					cou++;
					// Only the name is remembered, so a later row with a repeated phone but a new
					// name is still kept.
					SameStr.add(data.getString(0));
										
					data.moveToNext();
				}
			}
			// toArray returns a new array sized to the list whenever the given array is shorter,
			// and i is always below the size. After the loop each array therefore holds every kept
			// row, and with no kept rows the loop does not run and the arrays stay empty.
			for(int i=0;i<puliinfList.size();i++){
				puliname = puliinfList.toArray(new String[i]);
				puliphone = puliinfListphone.toArray(new String[i]);
				pulilat = puliinfListlat.toArray(new String[i]);
				pulilon = puliinfListlon.toArray(new String[i]);
				puliweb = puliinfListweb.toArray(new String[i]);
			}
		}
		// Closed on both paths, including when the query returned no rows.
		data.close();
		pd.dismiss();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (getService) {
			// Asks for updates with a minimum interval of 1000 ms and a minimum distance of 1
			// metre, from the provider chosen in locationServiceInitial.
			lms.requestLocationUpdates(bestProvider, 1000, 1, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (getService) {
			// Stops updates while paused, pairing with the request in onResume.
			lms.removeUpdates(this);
		}
	}
	
	private void locationServiceInitial() {

		lms = (LocationManager) getSystemService(LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		// An empty Criteria with enabledOnly true returns the best provider that is currently
		// enabled.
		bestProvider = lms.getBestProvider(criteria, true);
		Location location = lms.getLastKnownLocation(bestProvider);
		getLocation(location);
	}
	
	private void getLocation(Location location) {
	}

	@Override
	public void onLocationChanged(Location location) {
		getLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * Finds the tapped marker's row by matching its title against puliname, then starts Webview
	 * with that row's web, phone, lat, lon and name in a Bundle. Phone "no" is sent as an empty
	 * string. The lookup uses the arrays from the latest load, which are the same rows the visible
	 * markers were built from.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		String title;String name;String phone;
		String maplat;String maplon;String web;
		title = marker.getTitle();
		// Every index whose name equals the title starts its own Webview; the load skips names
		// already kept in that pass, so one match is expected.
		for(int i=0;i<puliname.length;i++){
			if(title.equals(puliname[i])){
				name = puliname[i];
				if(puliphone[i].equals("no"))
					phone = "";
				else
					phone = puliphone[i];//抓該旅館電話
				maplat = pulilat[i];//抓該旅館緯度座標
				maplon = pulilon[i];//抓該旅館經度座標
				web = puliweb[i];
				Bundle bundle = new Bundle(); //用來儲存要傳給下一頁顯示的資料
				bundle.putString("web", web);  //屬性名稱、資料內容
				bundle.putString("phone",phone);
				bundle.putString("lat",maplat);
				bundle.putString("lon",maplon);
				bundle.putString("name",name);
				Intent newAct = new Intent();
				newAct.setClass(Newmap.this,Webview.class);
			    newAct.putExtras(bundle); 
			    startActivity(newAct); 
			}
		}
	}	
	
	
}
