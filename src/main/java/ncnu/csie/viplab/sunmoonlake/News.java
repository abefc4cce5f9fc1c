/*
 * Builds a six-row list of news sources, each row pairing an icon, a title and an empty subtitle,
 * and routes taps on a row to an action. Rows are matched by their title at the tapped position.
 * Two titles only show a "coming soon" toast. The other rows start Newslist with an integer extra
 * "x" (1 to 4) that tells it which page or screen to open.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class News extends ListActivity {
	private SimpleAdapter adapter;
	/**
	 * The three arrays run in parallel: index i of each supplies row i's icon, subtitle and title.
	 * The loop below runs to mPlaces.length, so every array needs at least six entries.
	 */
	private static final int[] mImage = {
			R.drawable.activity,
			R.drawable.fish, 
			R.drawable.sun1, 
			R.drawable.salo_0003, 
			R.drawable.fblist, 
			R.drawable.puliicon
			};
	private static final String[] mPlaces = { "", "", "", "", "", "" };
	private static final String[] mFoods = {
		"活動消息",
		"魚池鄉公所",
		"日月潭國家風景區管理處",
		"日月潭好康優惠",
		"日月潭樂遊打卡活動",
		"埔里大玩家APP下載" };
	/**
	 * Always empty here; it is passed on only by the 魚池鄉公所 branch, under the key "SQL_order".
	 */
	private String SQL_order = "";
	ListView lv;
	String phone, item;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final Bundle pass = intent.getExtras();
		final int x = pass.getInt("x");
		setTitle("最新消息");
		getWindow().setBackgroundDrawableResource(R.drawable.backgnote);
		for (int i = 0; i < mPlaces.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("food", mFoods[i]);
			item.put("place", mPlaces[i]);
			item.put("image", mImage[i]);
			list.add(item);
		}
		// Keys and view ids pair up by position: "food" fills R.id.title, "place" fills R.id.info
		// and "image" fills R.id.image in each otherr row layout.
		adapter = new SimpleAdapter(this,
				list, R.layout.otherr, new String[] { "food", "place", "image",
						}, new int[] { R.id.title, R.id.info,R.id.image });
		setListAdapter(adapter);
		getListView().setTextFilterEnabled(true);
		lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				item = lv.getItemAtPosition(position).toString();
				final int searchLoc = item.indexOf("food=");
				int searchLoc2 = item.indexOf("place=");
				int leng = item.length();
				phone = item.substring(searchLoc2 + 6, searchLoc2 + 17);
				item = item.substring(searchLoc + 5, leng - 1);
				final String[] ListStr = mFoods;
				// The branch comes from the mFoods title at the tapped position. For example,
				// position 1 gives 魚池鄉公所, which starts Newslist with x=1.
				if (ListStr[position].equals("活動消息")) {
					Toast.makeText(News.this, "尚無最新消息，正在建置中。",
							Toast.LENGTH_SHORT).show();
				} else if (ListStr[position].equals("魚池鄉公所")) {
					Bundle bundle = new Bundle();
					Bundle totitle1 = new Bundle();
					bundle.putString("SQL_order", SQL_order);
					totitle1.putInt("x", 1);
					final Intent intent_publiclist = new Intent(News.this,
							Newslist.class);
					intent_publiclist.putExtras(bundle);
					// Both bundles are merged into the same extras, so Newslist gets "x" along
					// with "SQL_order".
					intent_publiclist.putExtras(totitle1);
					startActivity(intent_publiclist);
				} else if (ListStr[position].equals("日月潭國家風景區管理處")) {
					final Bundle title2 = new Bundle();
					final Intent newAct = new Intent();
					newAct.setClass(News.this, Newslist.class);
					// The values 2, 3 and 4 used by these branches match the cases of the switch
					// in Newslist.onCreate.
					title2.putInt("x", 2);
					newAct.putExtras(title2);	
					startActivity(newAct);
				} else if (ListStr[position].equals("日月潭好康優惠")) {
					Toast.makeText(News.this, "尚無好康優惠，正在建置中。",
							Toast.LENGTH_SHORT).show();
				}else if (ListStr[position].equals("日月潭樂遊打卡活動")) {
					final Bundle title3 = new Bundle();
					final Intent newAct = new Intent();
					newAct.setClass(News.this, Newslist.class);
					title3.putInt("x", 3);
					newAct.putExtras(title3);	
					startActivity(newAct);
				}else if (ListStr[position].equals("埔里大玩家APP下載")) {
					final Bundle title4 = new Bundle();
					final Intent newAct = new Intent();
					newAct.setClass(News.this, Newslist.class);
					title4.putInt("x", 4);
					newAct.putExtras(title4);	
					startActivity(newAct);
				}				
			}
		});
	}

	/**
	 * Hands every key to the default handling, so Back closes this list as usual.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
}
