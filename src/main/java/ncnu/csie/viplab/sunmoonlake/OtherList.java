/*
 * Shows one of several place lists, chosen by the integer extra "x". For 0, 1 and 4 it runs the
 * "SQL_order" query on a worker thread, drops duplicate rows, sorts the rest by distance and hands
 * them to a Handler that fills the ListView through an lv_BtnAdapter. For 2 it builds a fixed
 * three-row feedback list whose rows can open the dialer or an e-mail chooser. The database path
 * needs openDataBase, then Createlayout, then putDataToListView, because the worker reads dbhelper
 * and Sql_order and the Handler uses the views found in Createlayout. The worker and the Handler
 * share Item, rows_num, data, puliinfList and isactivity.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class OtherList extends Activity {
	protected static final int MENU_ABOUT = 1;
	ArrayList<HashMap<String, Object>> Item;
	/**
	 * x selects both the list and the later click behaviour; rows_num is the cursor row count, set
	 * by the worker thread and read by the Handler.
	 */
	private int x, rows_num;
	private Button goback;
	private TextView undata;
	private Cursor data;
	private ProgressDialog pd;
	private String Sql_order, titleStr;
	private ListView lv;
	private DBHelper dbhelper;
	private Object bundle;
	/**
	 * One flag per sorted list row, parsed from the record's ninth field; for x == 4 a 0 opens
	 * Webview and any other value opens Webview_activity.
	 */
	private int[] isactivity;
	private Intent intent;
	private LocationManager lms;
	private String bustitle;
	private String[] bustt = {};
	private boolean getService = false; // 是否成功取得地理資訊服務
	private String bestProvider = LocationManager.GPS_PROVIDER; // 地理資訊提供者
	/**
	 * Holds the U+001F-joined records built by the worker; insertingsort() reorders it in place
	 * before it is turned into Item.
	 */
	ArrayList<String> puliinfList = new ArrayList<String>();// 裝放排序資料

	private static final String ID_TITLE = null;
	private static final String ID_SUBTITLE = null;
	String item;
	Intent newAct = new Intent();
	ListView lva;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.otherlist);

		Bundle pass = this.getIntent().getExtras();
		// getExtras() must be non-null here or getInt throws; a missing "x" key reads as 0 and
		// gives the convenience store list.
		x = pass.getInt("x");// 判斷是那一個點的資料

		// Cases 0, 1 and 4 share the database path, 2 is a static list, and 3 only sets the title
		// and leaves the layout unfilled.
		if (x == 0) {
			setTitle("便利商店");
			openDataBase();
			Createlayout();
			putDataToListView();
			dbhelper.onDestroy();
		} else if (x == 1) {
			setTitle("加油站");
			openDataBase();
			Createlayout();
			putDataToListView();
		} else if (x == 2) {
			setTitle("意見回饋");
			Button goback = (Button) findViewById(R.id.goback);
			goback.setVisibility(View.INVISIBLE);// 隱藏返回鍵

			// 设置listview的数据源
			ArrayList<HashMap<String, String>> myListData = new ArrayList<HashMap<String, String>>();
			// These display strings double as keys, because the click listener compares the tapped
			// row's text against these exact literals, so editing one here without the matching
			// equals() check makes that row do nothing.
			final String[] titles = { "聯絡人 : 陳先生", "聯絡電話 : 0900000000",
					"發送E-Mail : feedback@mail.example" };
			for (int i = 0; i < titles.length; i++) {

				HashMap<String, String> item = new HashMap<String, String>();
				item.put("TITLE", titles[i]);

				myListData.add(item);
			}
			ListView mListView = (ListView) findViewById(R.id.showlist);
			if (mListView != null) {
				mListView.setAdapter(new SimpleAdapter(this, myListData,
						android.R.layout.simple_list_item_1, new String[] {
								"TITLE", "SUBTITLE" }, new int[] {
								android.R.id.text1, android.R.id.text2 }));
			}

			mListView.setTextFilterEnabled(true);
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> arg0, View view,
								int position, long id) {
							
							String[] ListStr = titles;
							// 判斷電信業者
							TelephonyManager mTelManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							// getNetworkOperator() gives an empty string when no operator is
							// registered, and in that case taps on the phone or e-mail rows do
							// nothing.
							final String operator = mTelManager
									.getNetworkOperator(); // 取得電信網路供應業者
							if (ListStr[position].equals("聯絡電話 : 0900000000")) {
								if (!operator.equals("")) {
									Uri uri = Uri
											.parse("tel:" + "0900000000");
									Intent it = new Intent(
											Intent.ACTION_DIAL, uri);
									startActivity(it);
								}
							} else if (ListStr[position]
									.equals("發送E-Mail : feedback@mail.example")) {
								if (!operator.equals("")) {
									final String[] tos = { "feedback@mail.example" }; // 收件人
									final String subject = "埔里大玩家App問題"; // 主旨
									final String content = "埔里大玩家App遇到: "
											+ "問題" + "\n" + "詳細情況:" + "\n"
											+ "\n" + "我是:" + "先生(小姐)"
											+ "\n" + "連絡電話:" + "\n" + "Mail:";

									// The chooser lets the user pick the mail app; recipients are
									// passed as a String array because EXTRA_EMAIL takes an array.
									final Intent emailIntent = new Intent(
											android.content.Intent.ACTION_SEND);
									emailIntent.setType("plain/text");
									emailIntent.putExtra(Intent.EXTRA_EMAIL,
											tos);
									emailIntent.putExtra(Intent.EXTRA_SUBJECT,
											subject);
									emailIntent.putExtra(Intent.EXTRA_TEXT,
											content);

									startActivity(Intent
											.createChooser(emailIntent,
													"Sending message"));
								}
							}
						}
					});
		} else if (x == 3) {
			setTitle("魚池公所");
			// 尚未加入資料
		} else if (x == 4) {
			setTitle("日月潭綠能交通");
			openDataBase();
			Createlayout();
			putDataToListView();
			dbhelper.onDestroy();
		}
	}

	/**
	 * 取得畫面元件與查詢指令
	 */
	private void Createlayout() {
		undata = (TextView) findViewById(R.id.undata);
		goback = (Button) findViewById(R.id.goback);
		// The back button stays hidden until a query comes back empty.
		goback.setVisibility(View.GONE);

		lv = (ListView) findViewById(R.id.showlist);// 建立ListView

		// Sql_order comes from the same extras as x and is the only query the worker runs, so it
		// must be set before putDataToListView starts the thread.
		Sql_order = this.getIntent().getExtras().getString("SQL_order");

	}

	public void onTitle(View v) {
	}

	/**
	 * Shows titleStr in a dialog whose OK button only closes it.
	 */
	public void titleDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// 設定 Title
		dialog.setTitle("Title");
		// 設定內文
		dialog.setMessage(titleStr);
		// 設定確定按下去後訊息框的結果.
		dialog.setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface,
							int i) {

					}
				});

		dialog.show();
	}

	/**
	 * 開啟資料庫
	 */
	private void openDataBase() {
		// An IOException from createDataBase is only printed, so the later getData call is still
		// made on this dbhelper.
		dbhelper = new DBHelper(this);
		try {
			dbhelper.createDataBase();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 把資料庫內容show到ListView上
	 */
	protected void putDataToListView() {

		// 搜尋資料中的進度條
		pd = ProgressDialog.show(this, "等待中", "資料搜尋中請稍後...");

		// dataspendTime returns at once and leaves the query to a background thread; the progress
		// dialog shown above stays up until the Handler dismisses it.
		dataspendTime();
	}

	/**
	 * 監聽返回鍵是否著了
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true) and closes the activity; every other key goes to the default
		// handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回鍵
			onDestroy();
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 資料讀取完成後把資料庫內容show到ListView上,並關閉進度條
	 */
	Handler handler = new Handler() {
		// The Handler is created with the activity on the main thread, so this runs there and may
		// touch views. It runs once per worker message, including when no rows were found, and
		// reaches pd.dismiss() in both cases.
		@Override
		public void handleMessage(Message msg) {

			// An empty result hides the list and shows a back button that sets RESULT_OK and
			// finishes; the adapter below is still built, over the empty Item list.
			if (rows_num == 0) {

				lv.setVisibility(View.GONE);
				undata.setText("查無資料");
				goback.setVisibility(View.VISIBLE);

				goback.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
			LocationManager locationm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// The from keys and to ids pair up by position, so ItemPhone fills ItemContext and
			// ItemGps, the formatted distance, goes to ItemButton.
			lv_BtnAdapter Btnadapter = new lv_BtnAdapter(
					OtherList.this,
					Item,// 鍵值
				
								R.layout.adapter_button,

					new String[] { 
					
							"ItemImage",
							"ItemName",
							"ItemPhone",
							"ItemLat",
							"ItemLon",
							"ItemWeb",
							"ItemAddress",
							"ItemGps"
							
							}, new int[] {
					
				       R.id.ItemImage,//圖片
					R.id.ItemName,// 名稱
					R.id.ItemContext,// number
					R.id.ItemLat,// lat
					R.id.ItemLon,// lon
					R.id.ItemWeb,// web
					R.id.ItemAddress,// address
					R.id.ItemButton 
					}, locationm);
			// 加入item按鈕資料
			lv.setAdapter(Btnadapter);

			// Item already holds the cursor values as strings, so the cursor can be closed before
			// the user touches the list.
			data.close();
			dbhelper.onDestroy();

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {

					// Values are read back from the tapped row's views rather than from Item, so
					// they are whatever text the adapter bound there.
					TextView B_Name = (TextView) view.findViewById(R.id.ItemName);
					TextView pphone = (TextView) view.findViewById(R.id.ItemContext);
					TextView lat = (TextView) view.findViewById(R.id.ItemLat);
					TextView lon = (TextView) view.findViewById(R.id.ItemLon);
					TextView wweb = (TextView) view.findViewById(R.id.ItemWeb);

					// x is 0 or 1 here, the only values that get a dialog title and icon.
					if (x < 2) {// 點選商店,加油站

						final String name = B_Name.getText().toString();
						final String phone = pphone.getText().toString();
						final String maplat = lat.getText().toString();
						final String maplon = lon.getText().toString();
						String myweb = wweb.getText().toString();

						AlertDialog.Builder ag = new AlertDialog.Builder(OtherList.this);
						switch (x) {
						case 0:
							// 便利商店
							ag.setTitle("便利商店");
							ag.setIcon(R.drawable.markk);
							ag.setMessage(name);
							break;
						case 1:
							// 加油站
							ag.setTitle("加油站");
							ag.setIcon(R.drawable.gass);
							ag.setMessage(name);
							break;

						default:
							break;
						}
						// 導航
						ag.setNegativeButton("導航",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialoginterface, int i) {

										// With no latitude, the map query falls back to a text
										// search on a fixed prefix plus the name; otherwise it
										// queries "lat,lon".
										if (maplat.length() < 1) {
											Uri uri = Uri.parse("https://maps.google.com/maps?q="
															+ "埔里 " + name);
											Intent it = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(it);
										} else {
											Uri uri = Uri.parse("https://maps.google.com/maps?q="
															+ maplat + "," + maplon);
											Intent it = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(it);
										}

									}
								});

						// 透過TelephonyManager取得電信網路供應業者(SIM卡)
						TelephonyManager mTelManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						String operator = mTelManager.getNetworkOperator(); // 取得電信網路供應業者
						// With no network operator, no dial button is added and the phone number
						// is appended to the dialog message instead.
						if (operator.equals("")) {
							try {
								ag.setMessage(name + "  連絡電話:" + phone);
							} catch (Exception e) {

							}
						} else {
							ag.setNeutralButton("電話",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialoginterface,
														int i) {

											// An empty phone field shows a toast instead of
											// opening the dialer.
											if (phone.length() < 1) {

												Toast.makeText(OtherList.this,
																"尚無電話資訊", Toast.LENGTH_SHORT)
														.show();

											} else {

												Uri uri = Uri
														.parse("tel:"
																+ phone);
												Intent it = new Intent(
														Intent.ACTION_DIAL,
														uri);
												startActivity(it);
											}
										}
									});
						}
						ag.show();

					} else {

						if (x == 4) {// 日月潭綠能交通
							
							final String name = B_Name.getText().toString();
							final String phone = pphone.getText().toString();
							final String maplat = lat.getText().toString();
							final String maplon = lon.getText().toString();
							final String web = wweb.getText().toString();

											Bundle b = new Bundle();
											b.putString("web",web);
											b.putString("phone", phone);
											b.putString("lat", maplat);
											b.putString("lon", maplon);
											b.putString("name", name);


											Intent newAct = new Intent();
											// position can index isactivity directly because
											// isactivity and Item were filled from the same sorted
											// list in the same order.
											if(isactivity[position]==0){
												newAct.setClass(OtherList.this, Webview.class);
											}else
												newAct.setClass(OtherList.this, Webview_activity.class);
											
											newAct.putExtras(b);
											OtherList.this.startActivity(newAct);
						
						}

					}
				}
			});
			pd.dismiss();
		}

	};

	private void dataspendTime() {

		new Thread(new Runnable() {
			public void run() {
				// Columns are read by index: 0 name, 1 image key, 2 phone, 3 lat, 4 lon, 5 web, 6
				// address, 7 activity flag.
				data = dbhelper.getData(Sql_order);

				ArrayList<String> SameStr = new ArrayList<String>();
				SameStr.add("n/a");
				Boolean same = false;
				Item = new ArrayList<HashMap<String, Object>>();
				String filename;
				LocationManager locationm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				rows_num = data.getCount();// 總共幾筆資料

				// 判斷是否是null資料
				if (rows_num != 0) {
					data.moveToFirst();
					// 將所需資料放入map
					for (int i = 0; i < rows_num; i++) {
						// The cursor moves forward on both branches, so i counts cursor rows, not
						// kept rows.
						same = false;
						for (int j = 0; j < SameStr.size(); j++) {
							// Columns 1 and 0 of the current row are checked against SameStr, which
							// holds "n/a" plus column 0 of every row already kept. A match skips the
							// row: one whose column 1 is "n/a" or whose name is already listed.
							if (SameStr.get(j).compareTo(data.getString(1)) == 0 || SameStr.get(j).compareTo(data.getString(0)) == 0) {
								same = true;
								break;
							}
						}
						if (same == true)
							data.moveToNext();
						else {
							// The drawable name is column 1 up to its first underscore, so
							// "shop_2" becomes "shop"; with no underscore the whole value is used.
							if (data.getString(1).contains("_")) {
								filename = data.getString(1).substring(0,data.getString(1).indexOf("_"));
							} else {
								filename = data.getString(1);
							}

							String Image = "@drawable/" + filename;
							int imageResource = getResources().getIdentifier(Image, null, getPackageName()); // 取得图片资源
							// getIdentifier returns 0 when no drawable has that name, so the
							// fallback image is used.
							if (imageResource == 0) {// 找不到該圖案
								imageResource = R.drawable.nono;
							}

							// The new object is not kept; the distance is read next from the
							// static gpslocal.s, so the next line depends on this constructor
							// having set it.
							new gpslocal(locationm,Double.parseDouble(data.getString(3)),Double.parseDouble(data.getString(4)));// 把經緯度做gps計算
							double z = gpslocal.s / 1000;// 計算出距離
							// Locale.US forces a dot separator so insertingsort() can parse the
							// text back with Double.parseDouble; "#.##" keeps at most two
							// decimals, so 1.2345 becomes "1.23" and 2.0 becomes "2".
							DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
							String s = df.format(z);
							// Each kept row becomes one U+001F-joined record of nine fields: image
							// id, name, phone, lat, lon, web, address, formatted distance,
							// activity flag. Index 7 is read by insertingsort() and all nine are
							// split back out below, so the field order must stay the same in all
							// three places.
							String puliinf = String.valueOf(imageResource)+ "\u001F" + data.getString(0) + "\u001F"+ data.getString(2) + "\u001F" + data.getString(3)+ "\u001F"+ data.getString(4) + "\u001F"+ data.getString(5) + "\u001F"+ data.getString(6) + "\u001F" + s + "\u001F" + data.getString(7);
							puliinfList.add(puliinf);
							SameStr.add(data.getString(0));
							data.moveToNext();
						}
					}
					// 開始進入排序
					insertingsort();
					// 只接受排序後的數據
					isactivity = new int[puliinfList.size()];
					for (int i = 0; i < puliinfList.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						String[] AfterSplit = puliinfList.get(i).split("\u001F");
						// Field 0 was written from an int resource id, so it parses back into the
						// int the adapter binds to ItemImage.
						map.put("ItemImage", Integer.parseInt(AfterSplit[0]));
						map.put("ItemName", AfterSplit[1]);
						map.put("ItemPhone", AfterSplit[2]);
						map.put("ItemLat", AfterSplit[3]);
						map.put("ItemLon", AfterSplit[4]);
						map.put("ItemWeb", AfterSplit[5]);
						map.put("ItemAddress", AfterSplit[6]);
						map.put("ItemGps", AfterSplit[7]);
						
						isactivity[i] = Integer.parseInt(AfterSplit[8]);
						Item.add(map);
					}

				}
				// Sent whether or not any rows were kept, so the Handler runs and the progress
				// dialog is closed in both cases.
				handler.sendEmptyMessage(0);
			}

		}).start();

	}

	// 排序計算
	public void insertingsort() {
		double nn;
		String temp;
		int j = 0;
		// Insertion sort by ascending distance that moves the records and a parallel double array
		// together. Strict > keeps equal distances in their original order. For example, distances
		// 3.1, 0.5, 2 become 0.5, 3.1, 2 after i = 1 and 0.5, 2, 3.1 after i = 2. An empty or
		// one-element list skips the outer loop.
		double disarray[] = new double[puliinfList.size()];
		for (int a = 0; a < puliinfList.size(); a++) {
			// Field 7 is the distance string formatted in the worker.
			String z = puliinfList.get(a).split("\u001F")[7];
			disarray[a] = Double.parseDouble(z);
		}

		for (int i = 1; i < puliinfList.size(); i++) {
			nn = disarray[i];

			temp = puliinfList.get(i);

			for (j = i; j > 0 && disarray[j - 1] > nn; j--) {
				puliinfList.set(j, puliinfList.get(j - 1));
				disarray[j] = disarray[j - 1];
			}

			// j is where the shifting stopped, the first slot whose left neighbour is not greater
			// than nn.
			puliinfList.set(j, temp);
			disarray[j] = nn;
		}

	}

}
