/*
 * Lists the places of one category from SML_Info whose names match a query, nearest first. The
 * category code "x" and the query arrive as intent extras. onCreate sets the title, stores the SQL
 * in the static SQL_order, opens the database and starts a worker thread. That thread drops
 * duplicate rows and packs each kept row, with a computed distance, into a delimited string. It
 * sorts those strings by distance and turns them into the Item maps and the isactivity flags. A
 * message to handler then binds the list on the main thread, closes the cursor, wires item clicks
 * and dismisses the progress dialog. Searching again starts a new instance of this screen.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SearchList extends Activity {
	private DBHelper dbhelper;
	private Cursor data;
	private ProgressDialog pd;
	private ListView lv;
	private EditText et;
	private Button goback;
	private TextView undata;
	private Intent intent;
	private String Title = "";
	private int rows_num;
	/**
	 * Static, so it is shared by every instance. Each new screen overwrites it in Createlayout
	 * before its worker thread reads it.
	 */
	static String SQL_order = "";
	ArrayList<HashMap<String, Object>> Item;
	Intent newAct = new Intent();
	private String blmap = "";// show 選定圖的名字
	ArrayList<String> puliinfList = new ArrayList<String>();
	/**
	 * Holds one flag per listed row, in the same sorted order as Item. A flag of 0 opens Webview;
	 * any other value opens Webview_activity.
	 */
	private int isactivity[];// 是否為體驗店

	protected static final int MENU_ABOUT = Menu.FIRST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchlist);
		Bundle bundle2 = this.getIntent().getExtras();
		// The launching intent must carry extras or this line throws. An x outside 0 to 4 leaves
		// the title unchanged and blmap empty.
		final int x = bundle2.getInt("x"); // 0:公共 1:美食 2:拜訪 3:民宿 4:參觀
		if (x == 2) {
			setTitle("拜訪茶香");
			blmap = "拜訪茶香";
		} else if (x == 0) {
			setTitle("公共景點");
			blmap = "公共景點";
		} else if (x == 1) {
			setTitle("美食小吃");
			blmap = "美食小吃";
		} else if (x == 3) {
			setTitle("民宿飯店");
			blmap = "民宿飯店";
		} else if (x == 4) {
			setTitle("參觀及伴手禮");
			blmap = "參觀及伴手禮";
		}
		et = (EditText) findViewById(R.id.editText1);
		et.setText("");
		Createlayout();
		RelativeLayout maplayout1 = (RelativeLayout) findViewById(R.id.maplayout1);

		Button publiclist = (Button) findViewById(R.id.main_livelist);
		publiclist.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// An empty query only shows a toast and launches nothing.
				if (et.getText().toString().equals("")) {
					Toast.makeText(SearchList.this, "請輸入關鍵字", Toast.LENGTH_SHORT).show();
				} else {
					// Category x maps to table type x + 1, so x 2 gives type=3 and x 0 gives
					// type=1. Single quotes are doubled so they stay inside the LIKE literal; for
					// example, Tom's becomes '%Tom''s%'.
					if (x == 2) {// 跳轉拜訪
						SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=3 and (name like '%"
								+ et.getText().toString().replace("'", "''") + "%')";
					} else if (x == 0) {
						SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=1 and (name like '%"
								+ et.getText().toString().replace("'", "''") + "%')";
					} else if (x == 1) {
						SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=2 and (name like '%"
								+ et.getText().toString().replace("'", "''") + "%')";
					} else if (x == 3) {
						SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=4 and (name like '%"
								+ et.getText().toString().replace("'", "''") + "%')";
					}else if (x == 4) {
						SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=5 and (name like '%"
								+ et.getText().toString().replace("'", "''") + "%')";
					}
					Title = et.getText().toString();

					Bundle bundle = new Bundle();

					bundle.putString("SQL_order", SQL_order);
					bundle.putString("Title", Title);
					bundle.putInt("x", x);

					// Starts another SearchList rather than reloading this one. It carries the
					// SQL, the raw query as Title and the same x, then clears the field here.
					Intent intent_publiclist = new Intent(SearchList.this,
							SearchList.class);
					intent_publiclist.putExtras(bundle);
					startActivity(intent_publiclist);
					et.setText("");
				}
			}
			});
			// Tapping the map area sends the category title under "class" to Newmap.
			maplayout1.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
				Bundle word = new Bundle();
				word.putString("class", blmap);
				Intent intent_maplist = new Intent(SearchList.this, Newmap.class);
				intent_maplist.putExtras(word);
				startActivity(intent_maplist);
				}
			});
		
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The load runs on a thread, so putDataToListView returns before any rows are read.
		openDataBase();
		putDataToListView();
		dbhelper.onDestroy();
	}

	/**
	 * Restores the query carried in the extras into the search box and places the cursor at its
	 * end.
	 */
	private void Createlayout() {
		undata = (TextView) findViewById(R.id.undata);
		goback = (Button) findViewById(R.id.goback);
		goback.setVisibility(View.GONE);
		lv = (ListView) findViewById(R.id.showlist);
		et.setText("");
		final Bundle bundle = this.getIntent().getExtras();
		SQL_order = bundle.getString("SQL_order");
		Title = bundle.getString("Title");
		et.setText(Title);
		et.setSelection(et.length());
	}

	private void openDataBase() {
		dbhelper = new DBHelper(this);
		try {
			// An IOException is only printed, and the method returns normally either way.
			dbhelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	protected void putDataToListView() {
		// The dialog stays up until handler dismisses it after the worker finishes.
		pd = ProgressDialog.show(SearchList.this, "等待中",
				"資料搜尋中請稍後...");// 跳出對話盒
		dataspendTime();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onDestroy();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void dataspendTime() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. The cursor is kept in the field data so handler can
				// close it later.
				data = dbhelper.getData(SQL_order);
				ArrayList<String> SameStr = new ArrayList<String>();
				// A row is skipped when its img_icon (column 1) equals "n/a" or its name (column 0)
				// equals that of a row already kept.
				SameStr.add("n/a");
				Boolean same = false;
				Item = new ArrayList<HashMap<String, Object>>();
				String filename = "";
				LocationManager locationm = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
				rows_num = data.getCount();
				// With no rows, Item stays empty and isactivity is left unset.
				if (rows_num != 0) {
					data.moveToFirst();
					for (int i = 0; i < rows_num; i++) {
						same = false;
						for(int j=0;j<SameStr.size();j++){
							// Both the icon and the name are compared with every stored string, so
							// a row whose icon equals an earlier kept name is also skipped.
							if(SameStr.get(j).compareTo(data.getString(1))==0 || SameStr.get(j).compareTo(data.getString(0))==0){
								same = true;
								break;
							}
						}
						if(same){
							// Skipped rows still advance the cursor, which keeps the loop index
							// and the cursor position in step.
							data.moveToNext();
						}
						else{
							// The drawable name is the icon text up to the first underscore: abc_2
							// gives abc, and plain abc stays abc.
							if(data.getString(1).contains("_")){
								filename = data.getString(1).substring(0,data.getString(1).indexOf("_"));
							}
							else{
								filename = data.getString(1);
							}
							String Image = "@drawable/" + filename;		
							int imageResource = getResources().getIdentifier(
									Image, null, getPackageName());
							// getIdentifier returns 0 when no drawable has that name, so the nono
							// image is used instead.
							if (imageResource == 0)
								imageResource = R.drawable.nono;
							// Lat and lon, columns 3 and 4, must parse as doubles or the thread
							// throws. The result is read afterwards from the static gpslocal.s.
							new gpslocal(locationm, Double.parseDouble(data.getString(3)), Double.parseDouble(data
									.getString(4)));
							
							// s is divided by 1000 and printed with at most two decimals and a US
							// point. For example, 1234.5 becomes 1.23 and 2500 becomes 2.5.
							double z = gpslocal.s / 1000.0;
							DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
							String s = df.format(z);	
							// The record is joined with U+001F, which no field holds, and split
							// again later by position: 0 image id, 1 name, 2 phone, 3 lat, 4 lon,
							// 5 url, 6 address, 7 distance (always with a point), 8 activity.
							String puliinf = String.valueOf(imageResource) + "\u001F" + data.getString(0) + "\u001F" + data.getString(2) + "\u001F" + data.getString(3) + "\u001F" + 
												data.getString(4) + "\u001F" + data.getString(5) + "\u001F" + data.getString(6) + "\u001F" + s + "\u001F" +
												data.getString(7);
							puliinfList.add(puliinf);
							// Only the name is remembered, so later rows with the same name are
							// dropped.
							SameStr.add(data.getString(0));
							data.moveToNext();
						}
						
					}
					// Sorting happens before the split loop, so Item and isactivity share the
					// distance order.
					insertingsort();
					isactivity = new int[puliinfList.size()];
					for (int i = 0; i < puliinfList.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						String[] AfterSplit = puliinfList.get(i).split("\u001F");
						map.put("ItemImage",Integer.parseInt(AfterSplit[0]));
						map.put("ItemName", AfterSplit[1]);
						map.put("ItemPhone", AfterSplit[2]);
						map.put("ItemLat", AfterSplit[3]);
						map.put("ItemLon", AfterSplit[4]);
						map.put("ItemWeb", AfterSplit[5]);
						map.put("ItemAddress", AfterSplit[6]);
						map.put("ItemGps", AfterSplit[7]);
						// Column 7 must hold an integer. Index i matches the click position in
						// handler.
						isactivity[i] = Integer.parseInt(AfterSplit[8]);
						Item.add(map);
					}
				}
				handler.sendEmptyMessage(0);
			}

		}).start();

	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// rows_num counts raw rows, so this message appears only when the query matched
			// nothing. An adapter over the empty Item is still set below.
			if (rows_num == 0) {
				lv.setVisibility(View.GONE);
				undata.setText("搜尋" + "\t" + Title + "\t" + "查無資料!");
				goback.setVisibility(View.VISIBLE);
				goback.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						setResult(RESULT_OK, intent);
						finish();
					}
				});

			}
			LocationManager locationm = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
			lv_BtnAdapter Btnadapter = new lv_BtnAdapter(SearchList.this,
					Item, R.layout.adapter_button, new String[] { "ItemImage",
							"ItemName", "ItemPhone", "ItemLat", "ItemLon",
	                        "ItemWeb", "ItemAddress", "ItemGps"}, new int[] {
							R.id.ItemImage, R.id.ItemName,
							R.id.ItemContext, R.id.ItemLat,
							R.id.ItemLon, R.id.ItemWeb,
							R.id.ItemAddress, R.id.ItemButton }, locationm);

			lv.setAdapter(Btnadapter);
			// The cursor and the helper are closed only here, after the worker has finished
			// reading.
			data.close();
			dbhelper.onDestroy();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					// Values are read back from the row's views, filled through the ids passed to
					// the adapter above, rather than from Item.
					TextView B_Name = (TextView) view
							.findViewById(R.id.ItemName);
					TextView pphone = (TextView) view
							.findViewById(R.id.ItemContext);
					TextView lat = (TextView) view.findViewById(R.id.ItemLat);
					TextView lon = (TextView) view.findViewById(R.id.ItemLon);
					TextView wweb = (TextView) view.findViewById(R.id.ItemWeb);
					String name = B_Name.getText().toString();
					String phone = pphone.getText().toString();
					String maplat = lat.getText().toString();
					String maplon = lon.getText().toString();
					String web = wweb.getText().toString();

					Bundle bundle = new Bundle();
					bundle.putString("web", web);
					bundle.putString("phone", phone);
					bundle.putString("lat", maplat);
					bundle.putString("lon", maplon);
					bundle.putString("name", name);

					Intent newAct = new Intent();
					if(isactivity[position]==0){
						newAct.setClass(SearchList.this, Webview.class);
					}else{
						newAct.setClass(SearchList.this, Webview_activity.class);
					}
					newAct.putExtras(bundle);
					startActivity(newAct);
				}
			});
			pd.dismiss();
		}
	};
	
	/**
	 * Sorts puliinfList by the distance in field 7 in ascending order, using an insertion sort. A
	 * parallel array of parsed distances moves alongside the strings. The strict > keeps rows of
	 * equal distance in the order they were read. For example, distances 3.1, 0.5, 2 end as 0.5,
	 * 2, 3.1.
	 */
	public void insertingsort() { 
	 	double[] disarray = new double[puliinfList.size()];
	 	
	 	for(int a=0;a<puliinfList.size();a++){
			String[] latlon = puliinfList.get(a).split("\u001F");
			disarray[a] = Double.parseDouble(latlon[7]);
	 	}
	    int i;
	 
	    double nn;
	    String temp;
	    for (i = 1; i < puliinfList.size(); i++) {
	        nn = disarray[i];
	        temp = puliinfList.get(i);
	        int j = i;
	        while ((j > 0) && (disarray[j - 1] > nn)) {
	            puliinfList.set(j,puliinfList.get(j-1));
	            disarray[j] = disarray[j - 1];
	            j--;
	        }
	        puliinfList.set(j,temp);
	        disarray[j] = nn;
	    }
	}
}
