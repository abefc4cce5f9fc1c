/*
 * Shows places from a local SQLite table as markers on a Google Map. Buttons reload the markers
 * for one category at a time, and tapping a marker's info window opens a web view screen with that
 * place's details. Each load runs in the same order: set Sql_order, open a DBHelper, fill the
 * parallel name/phone/lat/lon/url arrays through putDataToListView, close the helper, then add one
 * marker per array entry. The arrays are shared by the loaders, the marker loops and
 * onInfoWindowClick, which finds a marker's row by its title. Location updates start in onResume
 * and stop in onPause only when a GPS or network provider was on at creation.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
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

public class AllMap extends Activity implements GoogleMap.OnInfoWindowClickListener, LocationListener{
	private DBHelper dbhelper;
	
	//定位
	private LocationManager lms;
	/**
	 * Set only in onCreate, and only when a provider is enabled; while false, lms is never
	 * assigned, so onResume and onPause must not touch it.
	 */
	private boolean getService = false;
	/**
	 * Starts as GPS and is replaced by whatever getBestProvider picks in locationServiceInitial.
	 */
	private String bestProvider = LocationManager.GPS_PROVIDER;

	// 上下捲動
	private Cursor data;

	// 紀錄資料的數量
	private int rows_num;

	/**
	 * Shown at the start of each load and dismissed at the end of dataspendTime, so each load
	 * shows and dismisses its own dialog.
	 */
	private ProgressDialog pd;
	
	//設定地圖
	private GoogleMap mMap;

	//為了傳送資料的
	ArrayList<HashMap<String, Object>> Item;
	/**
	 * Parallel arrays indexed by row, replaced whole by dataspendTime on every load. lat and lon
	 * must hold decimal text, since the marker loops pass them to Double.parseDouble, which
	 * throws NumberFormatException on anything else.
	 */
	private String[] puliname = new String[] {};
	private String[] puliphone = new String[] {};
	private String[] pulilat = new String[] {};
	private String[] pulilon = new String[] {};
	private String[] puliweb = new String[] {};
	/**
	 * Each list gains one entry per kept row in cursor order, so index i refers to the same row in
	 * all five lists and later in the arrays built from them.
	 */
	ArrayList<String> puliinfList = new ArrayList <String>();
	ArrayList<String> puliinfListphone = new ArrayList <String>();
	ArrayList<String> puliinfListlat = new ArrayList <String>();
	ArrayList<String> puliinfListlon = new ArrayList <String>();
	ArrayList<String> puliinfListweb = new ArrayList <String>();
	

	// 用戶選單的id
	protected static final int MENU_ABOUT = Menu.FIRST;

	// SQL指令
	private String Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type<5 ORDER BY type";
	
	Intent newAct = new Intent();
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_all_map);
	setTitle("線上地圖");
	
	// The helper must exist before putDataToListView, because dataspendTime reads its data through
	// dbhelper; it is closed only after the arrays are filled.
	openDataBase();
	putDataToListView();
	dbhelper.onDestroy();
	
	// 實作一個map fragment物件，找到map
	MapFragment myMapFragment
			= (MapFragment) getFragmentManager().findFragmentById(R.id.map);
	// 新建立一個GoogleMap物件，抓取MapFragment的地圖
	mMap = myMapFragment.getMap();
	// 設定地圖類型
	mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	// 使用我的地點的開關
	mMap.setMyLocationEnabled(true);	
	// 使用訊息視窗被點選的機制
	mMap.setOnInfoWindowClickListener(this);
	// 設定原點與移動到的原點
	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.859956, 120.915877), 13));
	

	//資料庫資料(用迴圈)
	for(int i=0; i<puliname.length; i++){
		// 設置圖釘與各項組態
		MarkerOptions markerOpt = new MarkerOptions();
		// 設置圖釘的位置
		markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]), Double.parseDouble(pulilon[i])));
		// 設置圖釘的解釋
		if (puliphone[i].equals("no")) {
			// A phone stored as the text "no" means there is no number, so the snippet stays empty
			// and the info window shows only the title.
			markerOpt.snippet("");
		}else{
			markerOpt.snippet(puliphone[i]);//on Marker
		}
		// 設置圖釘的標題 
		markerOpt.title(puliname[i]);
		// A dragged marker keeps its title, and onInfoWindowClick sends the stored lat/lon for
		// that title, not the marker's new position.
		markerOpt.draggable(true);
		mMap.addMarker(markerOpt);
	}
	
	// 公共景點
	Button publiclist = (Button) findViewById(R.id.btnpublic);
	// Each category button repeats the onCreate load with a single type filter in place of type<5.
	publiclist.setOnClickListener(new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
			
			// Removes every marker first, so only the chosen category is shown afterwards.
			mMap.clear();
			Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type=1";
			AllMap.this.setTitle("公共景點");
			
			// Emptied because dataspendTime appends; it replaces the arrays on every load.
			puliinfList.clear();
			puliinfListphone.clear();
			puliinfListlat.clear();
			puliinfListlon.clear();
			puliinfListweb.clear();
			
			// Nulls the old arrays' entries; dataspendTime then assigns new arrays, so these are
			// not read again.
			Arrays.fill(puliname, null);
			Arrays.fill(puliphone, null);
			Arrays.fill(pulilat, null);
			Arrays.fill(pulilon, null);
			Arrays.fill(puliweb, null);
			
			
			openDataBase();
			putDataToListView();
			dbhelper.onDestroy();
			
			for(int i=0; i<puliname.length; i++){
				// 設置圖釘與各項組態
				MarkerOptions markerOpt = new MarkerOptions();
				// 設置圖釘的位置
				markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]), Double.parseDouble(pulilon[i])));
				// 設置圖釘的解釋
				if (puliphone[i].equals("no")) {
					markerOpt.snippet("");
				}else{
					markerOpt.snippet(puliphone[i]);//on Marker
				}
				// 設置圖釘的標題 
				markerOpt.title(puliname[i]);
				markerOpt.draggable(true);
				mMap.addMarker(markerOpt);
			}
			
		}
	});
	
	// 美食小吃
	Button publiclistfd = (Button) findViewById(R.id.btnpublicfood);
	publiclistfd.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMap.clear();
			Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type=2";
			AllMap.this.setTitle("美食小吃");
			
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
			
			
			openDataBase();
			putDataToListView();
			dbhelper.onDestroy();
			
			for(int i=0; i<puliname.length; i++){
				// 設置圖釘與各項組態
				MarkerOptions markerOpt = new MarkerOptions();
				// 設置圖釘的位置
				markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]), Double.parseDouble(pulilon[i])));
				// 設置圖釘的解釋
				if (puliphone[i].equals("no")) {
					markerOpt.snippet("");
				}else{
					markerOpt.snippet(puliphone[i]);//on Marker
				}
				// 設置圖釘的標題
				markerOpt.title(puliname[i]);
				markerOpt.draggable(true);
				mMap.addMarker(markerOpt);
			}
			
		}
	});
	
	// 民宿飯店
	Button publiclisthl = (Button) findViewById(R.id.btnpublichotel);
	publiclisthl.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMap.clear();
			Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type=4";
			AllMap.this.setTitle("民宿飯店");
			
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
			
			
			openDataBase();
			putDataToListView();
			dbhelper.onDestroy();

			for(int i=0; i<puliname.length; i++){
				// 設置圖釘與各項組態
				MarkerOptions markerOpt = new MarkerOptions();
				// 設置圖釘的位置
				markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]), Double.parseDouble(pulilon[i])));
				// 設置圖釘的解釋
				if (puliphone[i].equals("no")) {
					markerOpt.snippet("");
				}else{
					markerOpt.snippet(puliphone[i]);//on Marker
				}
				// 設置圖釘的標題
				markerOpt.title(puliname[i]);
				markerOpt.draggable(true);
				mMap.addMarker(markerOpt);
			}
			
		}
	});
	
	// 參觀及伴手禮
	Button publiclistpy = (Button) findViewById(R.id.btnpublicplay);
	publiclistpy.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMap.clear();
			// Type 5 rows appear only through this button, because the initial query keeps type<5.
			Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type=5";
			AllMap.this.setTitle("參觀及伴手禮");
			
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
			
			
			openDataBase();
			putDataToListView();
			dbhelper.onDestroy();
			
			for(int i=0; i<puliname.length; i++){
				// 設置圖釘與各項組態
				MarkerOptions markerOpt = new MarkerOptions();
				// 設置圖釘的位置
				markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]), Double.parseDouble(pulilon[i])));
				// 設置圖釘的解釋
				if (puliphone[i].equals("no")) {
					markerOpt.snippet("");
				}else{
					markerOpt.snippet(puliphone[i]);//on Marker
				}
				// 設置圖釘的標題
				markerOpt.title(puliname[i]);
				markerOpt.draggable(true);
				mMap.addMarker(markerOpt);
			}

		}
	});
	
	// 拜訪茶香
	Button tea = (Button) findViewById(R.id.tea);
	tea.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMap.clear();
			Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type=3";
			AllMap.this.setTitle("拜訪茶香");
			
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
			
			openDataBase();
			putDataToListView();
			dbhelper.onDestroy();
			
			for(int i=0; i<puliname.length; i++){
				// 設置圖釘與各項組態
				MarkerOptions markerOpt = new MarkerOptions();
				// 設置圖釘的位置
				markerOpt.position(new LatLng(Double.parseDouble(pulilat[i]), Double.parseDouble(pulilon[i])));
				// 設置圖釘的解釋
				if (puliphone[i].equals("no")) {
					markerOpt.snippet("");
				}else{
					markerOpt.snippet(puliphone[i]);//on Marker
				}
				// 設置圖釘的標題
				markerOpt.title(puliname[i]);
				markerOpt.draggable(true);
				mMap.addMarker(markerOpt);
			}
			
		}
	});
	
	// ------------------確認定位服務是否開啟----------
	LocationManager status = (LocationManager) (this.getSystemService(Context.LOCATION_SERVICE));
	// Either provider is enough to turn on location updates.
	if (status.isProviderEnabled(LocationManager.GPS_PROVIDER) || status.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {// 如果GPS或網路定位開啟，呼叫locationServiceInitial()更新位置
		getService = true;// 確認開啟定位服務
		locationServiceInitial();
	} else {
		Toast.makeText(this, "請開啟定位服務", Toast.LENGTH_LONG).show();// 提示使用者開啟
	}
}

	// 開啟資料庫
	private void openDataBase() {
		// A new helper is made for every load. An IOException from createDataBase is only printed,
		// so the load still goes on to getData.
		dbhelper = new DBHelper(this);
		try{
			dbhelper.createDataBase();
		}catch(IOException e) {e.printStackTrace();}
	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	protected void putDataToListView() {
		// Shown before the query so it covers the whole of dataspendTime, which dismisses it.
		pd = ProgressDialog.show(this, "等待中", "資料搜尋中請稍後...");
		dataspendTime();
	}
	
	/**
	 * Runs Sql_order and turns the cursor into the parallel arrays, skipping rows that fail the
	 * duplicate check. Example: rows (A, 123), (B, n/a), (A, 456). A is kept, B is dropped because
	 * its phone matches the "n/a" seed, and the second A is dropped because its name is already
	 * kept. The arrays end up with one entry each.
	 */
	private void dataspendTime() {
		int cou = 0;
		data = dbhelper.getData(Sql_order);
	    ArrayList <String> SameStr = new ArrayList <String>();

    	// This list starts with "n/a" and gains the name of every kept row; a row is skipped when
    	// its phone is "n/a" or its name is already kept, so no name gets two markers.
    	SameStr.add("n/a");
    	
    	boolean cChecked_flag = false;
    	
		Item = new ArrayList<HashMap<String, Object>>();
		// This is the raw cursor count, including rows that will be skipped, so it bounds the loop
		// but not the array size.
		rows_num = data.getCount();
		
		// Emptied first, so a load that keeps no rows leaves no markers to place.
		puliname = puliphone = pulilat = pulilon = puliweb = new String[] {};
		if (rows_num != 0) {
			// The cursor must be on a row before getString. Both branches advance it exactly once,
			// so the loop visits each row once.
			data.moveToFirst();
			
			for(int i=0 ; i<rows_num ; i++){
				Boolean same = false;
				for (int temp=0;temp<SameStr.size(); temp++)
				{
					// Column 1 is phone and column 0 is name. compareTo returning 0 means the
					// strings are equal, and a match on either column marks the row as a
					// duplicate.
					if (SameStr.get(temp).compareTo(data.getString(1))==0 || SameStr.get(temp).compareTo(data.getString(0))==0){
						same =true;
						break;
					}
				}
				
				if (same) {
					// A skipped row adds nothing to the lists or to SameStr.
					data.moveToNext();
				}else {
					puliinfList.add(data.getString(0));// name
					puliinfListphone.add(data.getString(1));//phone
					puliinfListlat.add(data.getString(2));//lat
					puliinfListlon.add(data.getString(3));//lon
					puliinfListweb.add(data.getString(4));//url
					cou++;// 計數
					// The kept name goes into SameStr so that later rows with the same name are
					// skipped.
					SameStr .add(data.getString(0)); data.moveToNext();
				}		
			}
			// Every pass rebuilds the arrays from the full lists. The array passed to toArray is
			// always shorter than the list (i < size), so toArray allocates one of the list's
			// size. With 3 kept rows, each array ends with length 3.
			for(int i=0;i<puliinfList.size();i++){
				puliname=puliinfList.toArray(new String [i]);
				puliphone=puliinfListphone.toArray(new String [i]);
				pulilat=puliinfListlat.toArray(new String [i]);
				pulilon=puliinfListlon.toArray(new String [i]);
				puliweb=puliinfListweb.toArray(new String [i]);
			}
		}
		// Closed here because dataspendTime is the cursor's only reader; the next load opens a new
		// one through getData.
		data.close();
		pd.dismiss();
	}
	
	// 當地圖恢復時開啟定位更新
	@Override
	protected void onResume() {
		super.onResume();
		// 開啟定位服務
		if (getService) {
			// Asks for updates at most every 1000 ms and only after a move of at least 1 metre,
			// delivered to onLocationChanged.
			lms.requestLocationUpdates(bestProvider, 1000, 1, this);// 服務提供者、更新頻率1000毫秒、最短距離、地點改變時呼叫物件
		}
	}

	// 當地圖暫停時移除監聽器
	@Override
	protected void onPause() {
		super.onPause();
		// 記錄取消監聽器
		if (getService) {
			// Pairs with the request in onResume, so the listener is not called while the activity
			// is paused.
			lms.removeUpdates(this);// 移除監聽器
		}
	}

	// 初始化定位
	private void locationServiceInitial() {
		lms = (LocationManager) getSystemService(LOCATION_SERVICE);// 取得系統定位服務
		Criteria criteria = new Criteria();// 資訊提供者選取標準
		// With an empty Criteria and enabledOnly true, the choice is made among enabled providers
		// only.
		bestProvider = lms.getBestProvider(criteria, true);// 選擇最合適的提供者
		// The last fix may be stale; it is handed to getLocation right away, before any update
		// arrives.
		Location location = lms.getLastKnownLocation(bestProvider);
		getLocation(location);
	}

	// 地點更新
	private void getLocation(Location location) {
	}
	


	// 監聽位置改變
	@Override
	public void onLocationChanged(Location location) {
		getLocation(location);
	}

	// 取消監聽
	@Override
	public void onProviderDisabled(String provider) {
	}

	// 開啟監聽
	@Override
	public void onProviderEnabled(String provider) {
	}

	// 狀態改變
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	//資訊視窗被點選後 顯示的功能
	@Override
	public void onInfoWindowClick(Marker marker) {
		// dataspendTime keeps one row per name, so one entry matches the title.
		String title = marker.getTitle();
		// Every entry whose name equals the title starts its own Webview activity.
		for(int i=0; i<puliname.length; i++){
			if(title.equals(puliname[i])){

				String name = puliname[i];

				String phone;
				// Applies the same "no" rule as the snippet, so the next screen gets an empty
				// phone instead of the text "no".
				if (puliphone[i].equals("no")) {
					phone = "";
				}else{
					phone = puliphone[i];
				}
				// The coordinates are passed as the stored text, exactly as read from the
				// database.
				String maplat = pulilat[i];
				String maplon = pulilon[i];
				String web = puliweb[i];

				
				// All five values go to Webview as strings under the keys web, phone, lat, lon and
				// name.
				Bundle bundle = new Bundle();
				bundle.putString("web", web);
				bundle.putString("phone", phone);
				bundle.putString("lat", maplat);
				bundle.putString("lon", maplon);
				bundle.putString("name", name);
				
				// This local Intent shadows the newAct field, so each click builds its own Intent.
				Intent newAct = new Intent();
				newAct.setClass(AllMap.this, Webview.class);
				newAct.putExtras(bundle);
				startActivity(newAct);
				
			}
		}
		
	}
}
