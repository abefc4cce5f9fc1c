/*
 * Shows a distance-sorted list of places read from a local SQLite table for one of three
 * categories picked by the extra "x", and lets the user run a name search that relaunches this
 * same screen with a new query. onCreate reads the query and title from the launching intent,
 * opens the database, and starts a background thread that reads the rows, drops duplicates,
 * resolves an icon, computes a distance, packs each row into one separator-joined string in
 * puliinfList, sorts by distance, then unpacks the rows into Item and isactivity. A Handler then
 * binds Item to the list on the main thread and wires row clicks. The thread and the handler share
 * Item, isactivity, rows_num and data, so the handler may only run after the thread has filled
 * them.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class Searchactivitylist extends Activity{
	
	private EditText et;
	private Intent intent;
	private DBHelper dbhelper;
	private TextView undata;
	private Button goback;
	/**
	 * One entry per shown row, parsed from the activity column: 0 opens Webview, any other value
	 * opens Webview_activity.
	 */
	private int[] isactivity;
	private ListView lv;
	private ProgressDialog pd;
	private Cursor data;
	private int rows_num;
	/**
	 * Static, so every instance of this screen sees the same value; Createlayout overwrites it
	 * from the intent, and the search button overwrites it again before relaunching.
	 */
	static String SQL_order="";
	ArrayList<HashMap<String, Object>> Item;
	private String Title="";
	Intent newAct  =new Intent();
	/**
	 * Category label sent as "class" to Sun_map; it stays empty when x is not 5, 6 or 7.
	 */
	private String blmap="";
	protected static final int MENU_ABOUT = Menu.FIRST;
	/** Called when the activity is first created. */

	@Override   
	protected void onCreate(Bundle savedInstanceState) 
	{  
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.searchlist);  
		
		setTitle("日月潭樂遊打卡");
		Bundle bundle1 = this.getIntent().getExtras();
		// Only x of 5, 6 or 7 changes the title and map label; any other value keeps the default
		// title.
		final int x=bundle1.getInt("x");
		if(x==5){
			this.setTitle("綠能");
			blmap="綠能";
		}else if(x==6){
			this.setTitle("祈福");
			blmap="祈福";
		}else if(x==7){
			this.setTitle("步道");
			blmap="步道";
		}
		et=(EditText)findViewById(R.id.editText1);
		et.setText("");
		// Must run after et is found, because Createlayout writes the previous search title back
		// into the box.
		Createlayout();
		
		RelativeLayout maplayout1 = (RelativeLayout)findViewById(R.id.maplayout1);
		
		Button publiclist = (Button) findViewById(R.id.main_livelist);
		
		publiclist.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
					// An empty keyword only shows a toast and launches nothing.
					if(et.getText().toString().equals("")){
						Toast.makeText(Searchactivitylist.this,"請輸入關鍵字" , Toast.LENGTH_SHORT).show();
					}else{
				// Each category uses a fixed type value, and single quotes are doubled so the
				// keyword stays inside the LIKE literal, e.g. O'Neil becomes '%O''Neil%'. If x is
				// none of 5, 6, 7, SQL_order keeps its earlier value.
				if(x==7){
					SQL_order="SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=" +
							9 +
							" and (name like '%" + et.getText().toString().replace("'", "''")+ "%')";// 條件是名稱要相似
				}else if(x==6){
					SQL_order="SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=" +
							10 +
							" and (name like '%" + et.getText().toString().replace("'", "''")+ "%')";// 條件是名稱要相似
				}else if(x==5){
					SQL_order="SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=" +
							11 +
							" and (name like '%" + et.getText().toString().replace("'", "''")+ "%')";// 條件是名稱要相似
				}
				
				Title=et.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putString("SQL_order",SQL_order);
				bundle.putString("Title", Title);
				bundle.putInt("x", x);
				
				// Starts this same activity with the new query, so each search stacks another list
				// screen; the box is cleared afterwards.
				Intent intent_publiclist = new Intent
						(Searchactivitylist.this,
								Searchactivitylist.class);
						intent_publiclist.putExtras(bundle);
						startActivity(intent_publiclist);
						et.setText("");
					}
			}
		});
		maplayout1.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {

			Bundle word_maplist = new Bundle();
			//藍底小圖的名稱寫在這
			word_maplist.putString("class",blmap);
			
			Intent intent_maplist = new Intent
			(Searchactivitylist.this,
					Sun_map.class); 
			intent_maplist.putExtras(word_maplist);
			startActivity(intent_maplist);
			}
		});				
	//隱藏鍵盤
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// The database must be created before putDataToListView, because the worker thread reads
		// through dbhelper.
		openDataBase();
		putDataToListView();	
		dbhelper.onDestroy();
		}   

	private void Createlayout(){
    	undata=(TextView)findViewById(R.id.undata);
    	goback=(Button)findViewById(R.id.goback);
    	goback.setVisibility(View.GONE);
		lv = (ListView)findViewById(R.id.showlist);
		
		et.setText("");
		Bundle bundle = getIntent().getExtras();
		SQL_order=bundle.getString("SQL_order");
		Title=bundle.getString("Title");
		et.setText(Title);
		et.setSelection(et.length());
	}
	private void openDataBase()	{
		dbhelper = new DBHelper(this);
	
		try{
			dbhelper.createDataBase();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	
	}
	/**
	 * The dialog stays up until handleMessage dismisses it.
	 */
	protected void putDataToListView(){//資料從SQLite抓下來
		//讀取資料時要繪畫處理中...
		pd = ProgressDialog.show(this,"等待中","資料搜尋中請稍後...");
		dataspendTime();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back ends this screen directly; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onDestroy();
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Runs the query and all row processing off the main thread, then hands over to handler.
	 */
	private void dataspendTime() {//此函式應該算是資料處理層
		
		new Thread(new Runnable() {
			public void run() 
			{
				//從SQLite抓下來
				data=dbhelper.getData(SQL_order);
				
				// Seeded with "n/a", so a row whose name or icon is "n/a" is skipped; only kept
				// names are added later, so a row is dropped when its icon or name equals an
				// earlier kept name, e.g. a second row named "A" is skipped.
				ArrayList<String> SameStr = new ArrayList<String>();
				SameStr.add("n/a");
				Boolean same2 = false;
				Item = new ArrayList<HashMap<String, Object>>();
				String puliinf;
				LocationManager locationm = (LocationManager)Searchactivitylist.this.getSystemService(Context.LOCATION_SERVICE);
				
				rows_num = data.getCount();//先獲取資料的紀錄數
				if(rows_num != 0)
				{
					data.moveToFirst();//把資料移到起始點
					//下面是將資料搜尋搜尋出來做各種判斷(是否重複)及資料拆分
					for(int i = 0; i < rows_num; i++)
					{
						Boolean same = false;
						for(int j = 0; j < SameStr.size(); j++)
						{
							if(SameStr.get(j).compareTo(data.getString(1))==0 || SameStr.get(j).compareTo(data.getString(0))==0)
							{
								same = true;//如果找到的資料已經有相同的資料就...
								break;
							}
						}
						if(same == true)
						{
							data.moveToNext();//直接換下一筆了
						}
						else
						{
							String usename;
							//因為圖片檔名有出現副檔名前的"_"，所以須把後面拿掉．
							if(data.getString(1).contains("_")){
								// Keeps the text before the first underscore, e.g. icon "boat_2"
								// becomes "boat".
								usename = data.getString(1).substring(0,data.getString(1).indexOf("_"));
							}else{
								usename =  data.getString(1);
							}
							
							String face = "@drawable/" + usename;//resource中的圖片名稱
							// getIdentifier returns 0 when no drawable has that name, which the
							// next check replaces with a fallback image.
							int imageResource = getResources().getIdentifier(face,
								null, 
								getPackageName());
							
							if(imageResource == 0){
								//沒有查到該圖
								imageResource = R.drawable.nono;
							}
								
							
							//計算使用者與該點的距離
							new gpslocal(locationm,Double.parseDouble(data.getString(3)),Double.parseDouble(data.getString(4)));
							// The result is read back from the static field gpslocal.s, so it must
							// be read right after that construction; it is divided by 1000 before
							// formatting.
							double distance = gpslocal.s/1000;
							
							// At most two decimals with US symbols, so the dot separator parses
							// back in insertingsort, e.g. 1.2345 becomes "1.23".
							DecimalFormat df=new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
							String st=df.format(distance);
							
							//將所有資訊存入Arraylist
							puliinf=imageResource+
							"\u001F"+data.getString(0)+
							"\u001F"+data.getString(2)+
							"\u001F"+data.getString(3)+
							"\u001F"+data.getString(4)+		
							"\u001F"+data.getString(5)+					
							"\u001F"+data.getString(6)+					
							"\u001F"+st+			//距離 
							"\u001F"+data.getString(7);	//是否有活動
							
							// Fields are joined with U+001F in a fixed order (icon id, name,
							// phone, lat, lon, url, address, distance, activity); insertingsort
							// and the split below rely on these indices 0 to 8.
							puliinfList.add(puliinf);
							
							SameStr.add(data.getString(0));
							data.moveToNext();//換下一筆資料
						}
					}
					
					//將所有資料依據距離進行由近到遠排序
					insertingsort();
					
					//將所有資料拆分  存入HashMap  存入Arraylist  後使用ListView
					
					isactivity = new int[puliinfList.size()];
					
					for(int i=0;i<puliinfList.size();i++){
						
						HashMap<String, Object> item = new HashMap<String, Object>();
						String[] AfterSplit=puliinfList.get(i).split("\u001F");
						item.put("ItemImage", Integer.parseInt(AfterSplit[0]));
						item.put("ItemName", AfterSplit[1]);
						item.put("ItemPhone", AfterSplit[2]);
						item.put("ItemLat", AfterSplit[3]);
						item.put("ItemLon", AfterSplit[4]);
						item.put("ItemWeb", AfterSplit[5]);
						item.put("ItemAddress", AfterSplit[6]);
						item.put("ItemGps", AfterSplit[7]);
						isactivity[i] = Integer.parseInt(AfterSplit[8]);
						Item.add(item);
							
						}
				}
				
				// Sent even when no rows were found, so the handler always runs and dismisses the
				// dialog.
				handler.sendEmptyMessage(0);//把資料取回可以釋放handler，請告訴handler取資料
			}
		}).start();	
	}
	/**
	 * Created on the main thread with the activity, so handleMessage runs where views may be
	 * touched.
	 */
	Handler handler = new Handler()//此handler在主執行緒處理子執行緒送來的訊息
	{
		public void handleMessage(Message msg) {  
			// With no rows the list is hidden and a message and back button are shown; the adapter
			// is still set below with the empty Item.
			if (rows_num ==0){
				
				lv.setVisibility(View.GONE);
				undata.setText("搜尋	"+ Title +"	查無資料!");
				goback.setVisibility(View.VISIBLE);
				goback.setOnClickListener(new Button.OnClickListener(){
	    			public void onClick(View v) {
	    				setResult(RESULT_OK,intent);//沒有點選資料就回去主畫面                    	
	    				finish();
	    			}
	    		});
			}
			
			LocationManager locationm = (LocationManager)Searchactivitylist.this.getSystemService(Context.LOCATION_SERVICE);
			
			// The key and view id arrays pair by position, so the distance under "ItemGps" is
			// shown in ItemButton.
			lv_BtnAdapter Btnadapter = new lv_BtnAdapter(
					Searchactivitylist.this,Item,R.layout.adapter_button,
					new String[]{"ItemImage","ItemName","ItemPhone","ItemLat","ItemLon","ItemWeb","ItemAddress","ItemGps"},
					new int[]{R.id.ItemImage,R.id.ItemName,R.id.ItemContext,R.id.ItemLat,R.id.ItemLon,R.id.ItemWeb,R.id.ItemAddress,R.id.ItemButton},
					locationm);
			//利用Arraylist將資料匯入到adapter自訂的daabase型別,這是為了方便該資料能夠放至到listview裡面
			lv.setAdapter(Btnadapter);
			//利用adapter匯入到lv(listview)
			data.close();//關閉資料庫的宣告
			dbhelper.onDestroy();
			
			// The click reads the values back from the row's text views rather than from Item.
			lv.setOnItemClickListener(new ListView.OnItemClickListener(){
				
				public void onItemClick(AdapterView<?> arg0, View view,int position, long id) 
				{
					//要註解的動作--(這是拿資料用的)
		            TextView B_Name = (TextView)view.findViewById(R.id.ItemName);
		            TextView pphone= (TextView)view.findViewById(R.id.ItemContext);
		            TextView lat= (TextView)view.findViewById(R.id.ItemLat);
		            TextView lon= (TextView)view.findViewById(R.id.ItemLon);
		            TextView wweb= (TextView)view.findViewById(R.id.ItemWeb);
		            
		            //名稱
		            String name = B_Name.getText().toString();
		            //電話
		            String phone = pphone.getText().toString();
		            //緯度
		            String maplat = lat.getText().toString();
		            //經度
		            String maplon = lon.getText().toString();
		            //網址
		            String web = wweb.getText().toString();
		            
		            Bundle bundle = new Bundle();
		            //將網址／電話／座標 存進intent,之後帶入下一個畫面
		            bundle.putString("web", web);
		            bundle.putString("phone", phone);
		            bundle.putString("lat", maplat);
		            bundle.putString("lon", maplon);
		            bundle.putString("name", name);
		            
		          
		            
		            Intent newAct =new Intent();
		            // The activity flag of the tapped row decides which web screen opens.
		            if(isactivity[position]==0){
		            	//執行網頁
		            	newAct.setClass(Searchactivitylist.this,Webview.class) ;//要執行的程式
		            }else{
		            	newAct.setClass(Searchactivitylist.this,Webview_activity.class) ;//要執行的程式
		            }
		            //填入前照所擷取出來的資料
		            newAct.putExtras(bundle);
		            //執行上面所宣告的執行程式
		            startActivity(newAct);
		            
				}
				
				
			});
			pd.dismiss();//關閉進度對話框
		}
	};

ArrayList<String> puliinfList = new ArrayList<String>();

	/**
	 * Stable insertion sort of puliinfList by ascending distance (field 7), with disarray moved in
	 * step so comparisons avoid re-splitting, e.g. distances 3.2, 1.5, 2 end as 1.5, 2, 3.2; the
	 * strict greater-than keeps equal distances in their original order.
	 */
	public void insertingsort(){
	
		//經緯度距離
		double[] disarray = new double[puliinfList.size()];
		//將資料按照距離由近到遠排列
		for(int a=0;a<puliinfList.size();a++){
			String[] splitusedisarray = puliinfList.get(a).split("\u001F");
			disarray[a] = Double.parseDouble(splitusedisarray[7]);
		}
		
		String temp; //存放目前要插入的資料
		for(int i=1;i<puliinfList.size();i++){//i=1,因為i=0不用算
			double nn=disarray[i];
			temp = puliinfList.get(i);
			int j=i;
			//前一筆的距離較大就往後移
			while(j>0&&disarray[j-1]>nn){
				//將那 j-1 的位址放到  j的位址
				puliinfList.set(j, puliinfList.get(j-1));
				disarray[j]=disarray[j-1];
				j--;
			}
			puliinfList.set(j, temp);
			//將排好的距離放回disarray
			disarray[j]=nn;
		}
	}

}
