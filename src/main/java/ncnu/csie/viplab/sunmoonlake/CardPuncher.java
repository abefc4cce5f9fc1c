/*
 * Shows a list of offers read from the bundled database with the SQL query passed in the launching
 * intent's extras. onCreate opens the database, binds the views, shows a progress dialog and
 * starts a worker thread. That thread runs the query, drops repeated rows, builds one delimited
 * string per row, sorts the strings by their last field and turns them into maps in Item. It then
 * messages handler, which fills the list on the main thread through lv_BtnAdapter, closes the
 * cursor and dismisses the dialog. Tapping a row opens a dialog offering map navigation and, where
 * a network operator is reported, dialing.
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
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CardPuncher extends Activity {
	private DBHelper dbhelper;// SQL資料庫
	private ListView lv;
	private Cursor data;
	private Button goback;
	private TextView undata;
	private ProgressDialog pd;
	private Intent intent;// 宣告Intent物件 //返回前頁
	protected static final int MENU_ABOUT = Menu.FIRST;// 關於
	Intent newAct = new Intent();
	/**
	 * One entry per kept row: the image resource id, column 0, columns 2 to 6, then the formatted
	 * value from gpslocal, joined with U+001F; filled by the worker thread and reordered by
	 * insertingsort.
	 */
	ArrayList<String> puliinfList = new ArrayList<String>();
	/**
	 * Maps keyed by the same names the adapter reads, in the sorted order of puliinfList; it stays
	 * empty when the query returns no rows.
	 */
	ArrayList<HashMap<String, Object>> Item;
	/**
	 * Set on the worker thread and read by handler to choose the empty-result layout.
	 */
	private int rows_num;
	private String Sql_order;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpuncher);
		setTitle("日月潭好康優惠");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.openDataBase();
		// Createlayout must run before putDataToListView, since the worker thread reads Sql_order
		// and handler uses lv, undata and goback.
		this.Createlayout();
		this.putDataToListView();
		dbhelper.onDestroy();
	}

	private void Createlayout() {
		undata = (TextView) findViewById(R.id.undata);
		goback = (Button) findViewById(R.id.goback);
		goback.setVisibility(View.GONE);// 隱藏返回按鈕
		lv = (ListView) findViewById(R.id.showlist);
		// The query text comes from the launching intent's extras under the key SQL_order.
		Sql_order = this.getIntent().getExtras().getString("SQL_order");
	}

	private void openDataBase() {
		dbhelper = new DBHelper(this);
		try {
			dbhelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void putDataToListView() {
		// The dialog stays up until handler dismisses it after the list is bound.
		pd = ProgressDialog.show(CardPuncher.this, "等待中", "資料搜尋中請稍後...");
		this.dataspendTime();
	}

	/**
	 * The back key finishes the activity and reports the key as handled; other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 回到上一頁
		boolean s;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onDestroy();
			finish();
			s = true;
		} else {
			s = super.onKeyDown(keyCode, event);
		}
		return s;
	}

	// 延遲讀取資料
	private void dataspendTime() {
		new Thread(new Runnable() {
			public void run() {
				data = dbhelper.getData(Sql_order);
				ArrayList<String> SameStr = new ArrayList<String>();
				SameStr.add("n/a");
				Boolean same = false;// 存放字串比較結果
				int ImageID;
				Item = new ArrayList<HashMap<String, Object>>();
				String FileName;
				LocationManager locationm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				rows_num = data.getCount();
				if (rows_num != 0) {
					data.moveToFirst();
					// Both branches below advance the cursor, so each row is visited exactly once.
					for (int i = 0; i < rows_num; i++) {
						same = false;
						for (int j = 0; j < SameStr.size(); j++) {
							// A row is skipped when its column 1 equals "n/a" or its column 0 equals
							// a column 0 value already added.
							if (SameStr.get(j).compareTo(data.getString(1)) == 0 || SameStr.get(j).compareTo(data.getString(0)) == 0) {
								same = true;
								break;
							}
						}
						if (same)
							data.moveToNext();

						else {
							// The drawable name is column 1 up to its first underscore, e.g. abc_2
							// gives abc and @drawable/abc; a name with no matching resource
							// resolves to 0 and falls back to errorimage.
							if (data.getString(1).contains("_")) {
								FileName = data.getString(1).substring(0, data.getString(1).indexOf("_"));
							} else {
								FileName = data.getString(1);
							}
							String Image = "@drawable/" + FileName;
							ImageID = getResources().getIdentifier(Image, null, getPackageName());
							if (ImageID == 0)
								ImageID = R.drawable.errorimage;
							// Columns 3 and 4 are parsed as doubles and passed to gpslocal with
							// the location manager; the value then read from its static field s is
							// divided by 1000 and formatted with at most two decimals and a point,
							// e.g. 1234.5 becomes 1.23.
							new gpslocal(locationm, Double.parseDouble(data.getString(3)), Double.parseDouble(data.getString(4)));
							double z = gpslocal.s / 1000.0;
							DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
							String s = df.format(z);
							// The fields are joined with U+001F, which no text field holds, and split
							// again later; the distance always takes a point, so it parses back.
							String puliinf = String.valueOf(ImageID) + "\u001F" + data.getString(0) + "\u001F" + data.getString(2) + "\u001F"
									+ data.getString(3) + "\u001F" + data.getString(4) + "\u001F" + data.getString(5) + "\u001F" + data.getString(6) + "\u001F"
									+ s;
							puliinfList.add(puliinf);
							SameStr.add(data.getString(0));
							data.moveToNext();
						}
					}

					// The sort must come before the maps are built, because the list order follows
					// puliinfList.
					insertingsort();// 呼叫排序方法

					for (int i = 0; i < puliinfList.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Split returns the parts in the order they were joined; part 0 is turned
						// back into an int resource id for the image view.
						String[] AfterSplit = puliinfList.get(i).split("\u001F");
						map.put("ItemImage", Integer.parseInt(AfterSplit[0]));
						map.put("ItemName", AfterSplit[1]);
						map.put("ItemContext", AfterSplit[2]);
						map.put("ItemLat", AfterSplit[3]);
						map.put("ItemLon", AfterSplit[4]);
						map.put("ItemPict", AfterSplit[5]);
						map.put("ItemPhone", AfterSplit[6]);
						map.put("ItemGps", AfterSplit[7]);
						Item.add(map);
					}

				}
				// 發送訊息給主執行緒
				handler.sendEmptyMessage(0);
				// 送出訊息後結束執行緒
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With no rows the list is hidden and the back button shown; the adapter below is
			// still set, with the empty Item list.
			if (rows_num == 0) {
				lv.setVisibility(View.GONE);// 隱藏列表
				undata.setText("查無資料");// 設定無資料對應訊息
				goback.setVisibility(View.VISIBLE);// 顯示返回按鈕
				goback.setOnClickListener(new Button.OnClickListener() {// 按下時返回前頁
					public void onClick(View v) {
						// The result is RESULT_OK with the intent field, which nothing in this
						// class assigns.
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
			LocationManager locationm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// 建立配接器，並傳入相關資料、布局配置
			lv_BtnAdapter Btnadapter1 = new lv_BtnAdapter(CardPuncher.this, Item, R.layout.adapter_button1, // 對應的布局
					new String[] { "ItemImage", "ItemName", "ItemContext", "ItemLat", "ItemLon", "ItemPict", "ItemPhone", "ItemGps" },
					new int[] { R.id.ItemImage11, R.id.ItemName1, R.id.ItemContext1, R.id.ItemLat1, R.id.ItemLon1, R.id.ItemText11,
							R.id.ItemPhone1, R.id.ItemButton1 }, locationm);
			// 配置列表的配接器
			lv.setAdapter(Btnadapter1);
			// The cursor can be closed here because the adapter reads the maps in Item, not the
			// cursor.
			data.close();
			dbhelper.onDestroy();
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Values are read back from the tapped row's views, so they are what the
					// adapter displayed for that row.
					final TextView B_Name = (TextView) arg1.findViewById(R.id.ItemName1);
					final TextView phonee = (TextView) arg1.findViewById(R.id.ItemPhone1);
					final TextView context = (TextView) arg1.findViewById(R.id.ItemContext1);
					final TextView lat = (TextView) arg1.findViewById(R.id.ItemLat1);
					final TextView lon = (TextView) arg1.findViewById(R.id.ItemLon1);

					final String name = B_Name.getText().toString();
					final String contextt = context.getText().toString();
					final String phone = phonee.getText().toString();
					final String maplat = lat.getText().toString();
					final String maplon = lon.getText().toString();

					AlertDialog.Builder ag = new AlertDialog.Builder(CardPuncher.this);
					ag.setTitle(name);
					ag.setMessage(contextt);
					ag.setNegativeButton("導航", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// An empty latitude means no coordinates, so the map search uses a
							// fixed place name plus the item name; otherwise it opens at lat,lon.
							if (maplat.length() < 1) {
								Uri uri = Uri.parse("https://maps.google.com/maps?q=埔里" + " " + name);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							} else {
								Uri uri = Uri.parse("https://maps.google.com/maps?q=" + maplat + "," + maplon);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							}
						}
					});
					TelephonyManager telephonymanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String operator = telephonymanager.getNetworkOperator();
					// With no network operator reported, the phone number is appended to the
					// message instead of adding a dial button.
					if (operator.equals("")) {
						try {
							ag.setMessage(contextt + "  連絡電話:" + phone);
						} catch (Exception ex) {

						}
					} else {
						ag.setNeutralButton("電話", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The values no and a single space both mean no phone number; any
								// other value is opened in the dialer, not called directly.
								if (phone.equals("no"))
									Toast.makeText(CardPuncher.this, "尚無電話資訊", Toast.LENGTH_SHORT).show();
								else if (phone.equals(" "))
									Toast.makeText(CardPuncher.this, "尚無電話資訊", Toast.LENGTH_SHORT).show();
								else {
									Uri uri = Uri.parse("tel:" + phone);
									Intent it = new Intent(Intent.ACTION_DIAL, uri);
									startActivity(it);
								}
							}
						});
					}
					ag.show();

				}
			});
			// Dismissed last, after the adapter and the click listener are in place.
			pd.dismiss();
		}
	};

	/**
	 * Sorts puliinfList in place by ascending distance (field 7), keeping disarray in step with it.
	 * Equal distances keep their order, e.g. 2.5, 1.0, 2.5 becomes 1.0, 2.5, 2.5.
	 */
	public void insertingsort() {
		// Field 7 of each entry is parsed once into disarray, so the inner loop compares doubles
		// and moves entries and keys together.
		double[] disarray = new double[puliinfList.size()];
		for (int dis = 0; dis < puliinfList.size(); dis++) {
			disarray[dis] = Double.parseDouble(puliinfList.get(dis).split("\u001F")[7]);
		}
		String temp;
		for (int i = 1; i < puliinfList.size(); ++i) {
			double nn = disarray[i];
			temp = puliinfList.get(i);
			int j = i;
			// The strict greater-than stops at equal keys, which keeps the sort stable; e.g. at
			// i=1 on keys 2.5, 1.0, the 2.5 shifts right and 1.0 lands at index 0.
			for (; j > 0 && disarray[j - 1] > nn; j--) {
				puliinfList.set(j, puliinfList.get(j - 1));
				disarray[j] = disarray[j - 1];
			}
			puliinfList.set(j, temp);
			disarray[j] = nn;
		}
	}

}
