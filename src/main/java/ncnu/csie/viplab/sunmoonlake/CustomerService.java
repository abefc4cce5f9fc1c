/*
 * Shows a consulting screen with two lists: rows from a database query passed in the launching
 * intent's "SQL_order" extra, and a fixed list of three consulting phone lines. onCreate opens the
 * database and binds the views, then starts a worker thread that reads the cursor, skips duplicate
 * rows, builds delimited records, sorts them by distance and signals the handler. The handler runs
 * on the main thread and fills the list from Item. It then closes the cursor and database, wires
 * tap dialogs for navigation and dialing, and dismisses the progress dialog. The worker writes
 * data, rows_num, Item and puliinfList before it sends the message, and the handler reads them
 * only after it.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class CustomerService extends Activity {
	
	/**
	 * One icon per entry of the fixed consulting list; onCreate indexes it with the same i as its
	 * titles, so it needs at least as many entries as there are titles.
	 */
	private static final int[] mImage = {R.drawable.phoneee,
		R.drawable.phoneee, R.drawable.phoneee};
	
    protected static final int MENU_ABOUT = Menu.FIRST;
    private ListView lv;
    private Intent intent;
    private String titleStr;
	Intent newAct = new Intent();
	private DBHelper dbhelper;
	private Cursor data;
	private String Sql_order;
	private ProgressDialog pd ;
	/**
	 * Cursor row count set by the worker; the handler uses zero to switch to the empty state.
	 */
	private int rows_num;
	private Button goback;
	private TextView undata;
	/**
	 * One map per kept record, with keys matching the from array the handler passes to the
	 * adapter.
	 */
	ArrayList<HashMap<String, Object>> Item;
	/**
	 * Delimited records appended by the worker and sorted in place by insertingsort before being
	 * turned into Item.
	 */
	ArrayList<String> puliinfList = new ArrayList<String>();
	
	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views the worker thread must not.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// With no rows the list is hidden and the back button returns RESULT_OK; Item is then
			// empty, so the adapter below is still built with no rows.
			if(rows_num == 0){
				lv.setVisibility(View.GONE);
				undata.setText("查無資料");
				goback.setVisibility(View.VISIBLE);
				goback.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setResult(RESULT_OK, intent);
						finish();
					}
				});		
			}
			LocationManager locationm = (LocationManager) CustomerService.this.getSystemService(Context.LOCATION_SERVICE);	
	    	// The from and to arrays are paired by position, eight each, so a key added to one
	    	// needs a view id at the same index in the other.
	    	lv_BtnAdapter Btnadapter = new lv_BtnAdapter(CustomerService.this, Item
	    			, R.layout.adapter_button
	    			, new String[] {"ItemImage", "ItemName", "ItemPhone",
	    					"ItemLat","ItemLon","ItemWeb","ItemAddress","ItemGps"}
	    			, new int[] { R.id.ItemImage, R.id.ItemName,R.id.ItemContext,
	    					R.id.ItemLat,R.id.ItemLon,R.id.ItemWeb,R.id.ItemAddress,R.id.ItemButton}
	    			, locationm);
	    	lv.setAdapter(Btnadapter);	
	    	// The cursor can close here because the worker has already copied every value it needs
	    	// into Item.
	    	data.close();
	    	dbhelper.onDestroy();
			lv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					    // The dialog reads its values back from the tapped row's views rather than
					    // from Item, so it shows what the adapter bound.
					    TextView B_Name = (TextView) view.findViewById(R.id.ItemName);
					    TextView pphone = (TextView) view.findViewById(R.id.ItemContext);
					    TextView lat = (TextView) view.findViewById(R.id.ItemLat);
					    TextView lon = (TextView) view.findViewById(R.id.ItemLon);
					    TextView wweb = (TextView) view.findViewById(R.id.ItemWeb);
					    final String name = B_Name.getText().toString();
					    final String phone = pphone.getText().toString();
					    final String maplat = lat.getText().toString();
					    final String maplon = lon.getText().toString();
					    String web = wweb.getText().toString();
						        AlertDialog.Builder ag=new AlertDialog.Builder(CustomerService.this);
						        ag.setTitle("緊急電話");
								ag.setMessage(name);
								ag.setNegativeButton("導航",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialoginterface, int i) {
										// An empty latitude falls back to a map search query that
										// includes the name; otherwise the map opens at the
										// latitude,longitude pair.
										if(maplat.length() < 1){
											Uri uri = Uri.parse("https://maps.google.com/maps?q=??\ufffd\ufffd?? "+name);
											Intent it = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(it);
										}else{
											Uri uri = Uri.parse("https://maps.google.com/maps?q="+maplat+","+maplon);
											Intent it = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(it);
										}
									}
								});
								TelephonyManager mTelManager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
								String operator = mTelManager.getNetworkOperator();
				        		// getNetworkOperator gives an empty string when no operator is
				        		// registered, and that is the case that drops the dial button.
				        		if(operator.equals("")){
				        			// No carrier: show the number in the message instead of a dial button
				        			try{
				        				ag.setMessage(name+"  "+"連絡電話:"+phone);
				        			}catch(Exception e){}
				        		}else{
									ag.setNeutralButton("電話",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialoginterface, int i) {
											// A row with no phone shows a toast instead of opening
											// the dialer with an empty number.
											if(phone.length() < 1){
												Toast.makeText(CustomerService.this, "尚無電話資訊", Toast.LENGTH_SHORT).show();
											}else{
												Uri uri = Uri.parse("tel:"+phone);
												Intent it = new Intent(Intent.ACTION_DIAL, uri);
												startActivity(it);
											}
										}
									});
				        		}
								ag.show();
				}
				
			});
			// Dismissed last, after the list and click listener are in place.
			pd.dismiss();
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customerservice); 
		TelephonyManager mTelManager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Final so the click listener below can test it; an empty value means taps on the fixed
		// list do nothing.
		final String operator = mTelManager.getNetworkOperator();
		if(operator.equals("")){
			
			}
		// The database must exist and the views must be bound before putDataToListView starts the
		// worker, which reads Sql_order and later fills lv.
		openDataBase();
		Createlayout();
		putDataToListView();
		dbhelper.onDestroy();
        ArrayList<HashMap<String, Object>> myListData = new ArrayList<HashMap<String, Object>>();        
        
        HashMap<String, Object> item;
		
        String[] titles = {"中文諮詢 : 陳先生" ,"Consulting service : Mr. Lee","にほんごそうだんしゃ : たなかさん"};
        String[] subtitles = {"0900000001", "0900000002","0900000003"};

        // Each index pairs a title, a subtitle and an icon, so the three arrays must stay in step.
        for (int i=0; i<titles.length; i++) {
        	item = new HashMap<String, Object>();

            item.put("TITLE", titles[i]);
            item.put("SUBTITLE", subtitles[i]);
            item.put("image", mImage[i]);
            myListData.add(item);                        		
        }
        
        ListView mListView = (ListView) this.findViewById(R.id.listView1);
        if (mListView!=null) {
        	mListView.setAdapter(new SimpleAdapter(
        			this,          					// context
        			myListData,               		// data
        			R.layout.helpphone,     	    // resource    
        			new String[] {"TITLE", "SUBTITLE", "image"}, // from     
        			new int[] {R.id.title, R.id.info, R.id.image} // to
        	)
        	);
        }
        mListView.setTextFilterEnabled(true);
        mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Positions 0 to 2 match the entry order built above; each opens the dialer
				// prefilled with its subtitle number rather than calling directly.
				switch(position)
				{
				case 0:
					if(operator.equals("")){
	        			
	        		}else{
						Uri uri = Uri.parse("tel:0900000001");
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
	        		}
					break;
				case 1:
					if(operator.equals("")){
	        			
	        		}else{
	        			Uri uri = Uri.parse("tel:0900000002");
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
	        		}
					break;
				case 2:
					if(operator.equals("")){
	        			
	        		}else{
	        			Uri uri = Uri.parse("tel:0900000003");
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);        			
	        		}
					break;
				default:
					;

				}

			}
        });

    }

    private void Createlayout(){
    	undata = (TextView)findViewById(R.id.undata);
    	goback = (Button)findViewById(R.id.goback);
    	goback.setVisibility(View.GONE);
    	lv = (ListView)findViewById(R.id.showlist);
    	// Throws if the launching intent carries no extras; the query text is read here, before
    	// the worker needs it.
    	Sql_order = getIntent().getExtras().getString("SQL_order");
    }
    
    public void onTitle(View v){
    }

    /**
     * Shows titleStr with one button whose handler is empty, so tapping it only closes the dialog.
     */
    public void titleDialog(){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	dialog.setTitle("Title");
    	dialog.setMessage(titleStr);
    	dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				
			}
		});
    	dialog.show();
    }

    private void openDataBase(){
		dbhelper = new DBHelper(CustomerService.this);
		// An IOException is only printed, so startup continues and the later query runs against
		// whatever the helper then holds.
		try{
			dbhelper.createDataBase();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

    protected void putDataToListView(){
    	// Shown before the worker starts and dismissed by the handler once the list is filled.
    	pd = ProgressDialog.show(this, "等待中","資料搜尋中請稍後...");
    	dataspendTime();
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean check;
		// Back runs the teardown and finishes here and reports the key as handled; every other key
		// goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			 onDestroy();
			finish();
			check = true;
		}else{
			check = super.onKeyDown(keyCode, event);
		}
		return check;
		
	}

	// Loads rows in the background, skips duplicates, sorts by distance and hands off to the handler
	private void dataspendTime(){
		new Thread(new Runnable() {
			public void run() {
				// The cursor is kept in a field so the handler can close it after the list is
				// built.
				data = dbhelper.getData(Sql_order);
				ArrayList<String> SameStr = new ArrayList<String>();
				// A row is skipped when its column 1 equals "n/a" or its column 0 equals that of
				// a row already kept.
				SameStr.add("n/a");
				Boolean same = false;
				Item = new ArrayList<HashMap<String,Object>>();
				String puliinf;
		    	LocationManager locationm = (LocationManager) CustomerService.this.getSystemService(Context.LOCATION_SERVICE);

				rows_num = data.getCount();
				if(rows_num != 0){
					data.moveToFirst();
					for(int i = 0 ; i < rows_num;i++ ){
						same = false;
						for(int j = 0; j < SameStr.size() ; j++){
							// Each stored string is compared with both column 1 and column 0, so a
							// row also drops when column 0 is "n/a" or column 1 equals an earlier
							// kept name.
							if(SameStr.get(j).compareTo(data.getString(1)) == 0 || SameStr.get(j).compareTo(data.getString(0)) == 0){
								same = true;
								break;
							}
						}
						if(same){
							data.moveToNext();
							continue;
						}
						
					
						String replace;
						
						// The drawable name is column 1 up to its first underscore, for example
						// "boat_2" gives "boat"; without an underscore the whole value is used.
						if(data.getString(1).contains("_")){
							replace = data.getString(1).substring(0, data.getString(1).indexOf("_"));
						}
						else{
							replace = data.getString(1);
						}
						
						String Image = "@drawable/" + replace;
				    	// getIdentifier returns 0 when no such drawable exists, which selects the
				    	// error image.
				    	int ImageId = getResources().getIdentifier(Image, null, getPackageName());
				    	if(ImageId == 0){
				    		ImageId = R.drawable.errorimage;
				    	}				
				    	
				    	// The object is created only for its effect on the static field s, which
				    	// is read right after, so this line must come before that read.
				    	new gpslocal(locationm,Double.parseDouble(data.getString(3)),Double.parseDouble(data.getString(4)));					
				    	double sss = gpslocal.s/1000.0;
				    	// "#.##" keeps at most two decimals, so s of 12345.6 gives 12.3456 and
				    	// then "12.35". The US locale fixes the point as the decimal separator so
				    	// that parseDouble in insertingsort can read it back.
				    	DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
				    	String s = df.format(sss);	
				    	
						// Eight fields joined with U+001F, which no value holds: image id, name,
						// phone, lat, lon, web, address, distance (always with a point).
						puliinf = String.valueOf(ImageId)+"\u001F"+ data.getString(0)+"\u001F"+data.getString(2)+"\u001F"+data.getString(3)+"\u001F"+data.getString(4)+"\u001F"+data.getString(5)+"\u001F"+data.getString(6)+"\u001F"+s;
						puliinfList.add(puliinf);
						// The name goes into SameStr only after the row is kept, so the first row
						// with a given name wins.
						SameStr.add(data.getString(0));
						data.moveToNext();
					}
					// Sorting happens on the strings before the split into maps, so Item comes out
					// in distance order.
					insertingsort();
					
					for(int i = 0; i < puliinfList.size() ; i++){
						HashMap<String , Object> map =new HashMap<String,Object>();
						// split drops trailing empty strings, so index 7 is present only because
						// the distance field at the end is never empty.
						String[] AfterSplit = puliinfList.get(i).split("\u001F");
				    	map.put("ItemImage", Integer.parseInt(AfterSplit[0]));
				    	map.put("ItemName", AfterSplit[1]);
				    	map.put("ItemPhone", AfterSplit[2]);
				    	map.put("ItemLat", AfterSplit[3]);
				    	map.put("ItemLon", AfterSplit[4]);
				    	map.put("ItemWeb", AfterSplit[5]);
				    	map.put("ItemAddress", AfterSplit[6]);
				    	map.put("ItemGps", AfterSplit[7]);
				    	Item.add(map);						
					}
				}
		    	
				// Sent even with zero rows so the handler can show the empty state and dismiss the
				// progress dialog.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	// Insertion sort of puliinfList by the distance in the last field
	public void insertingsort(){
		double nn;
		// Distances are parsed once into a parallel array so the inner loop compares doubles
		// instead of splitting a string for each comparison.
		double[] disarray = new double [puliinfList.size()];
		for(int a = 0; a < puliinfList.size(); a++){
			disarray[a] = Double.parseDouble(puliinfList.get(a).split("\u001F")[7]);
		}
		String temp;
		for(int i = 1; i < puliinfList.size(); i++) {
			nn = disarray[i];
			temp = puliinfList.get(i);
			int j;
		    // The strict greater-than keeps equal distances in their original order. For example,
		    // distances 3.2, 1.5, 2.0 become 1.5, 3.2, 2.0 after i=1 and 1.5, 2.0, 3.2 after i=2.
		    for(j=i; j>0 && disarray[j-1]>nn; j--) {
		    	puliinfList.set(j, puliinfList.get(j-1));
		    	disarray[j] = disarray[j-1]; 
		    }
		    puliinfList.set(j, temp);
		    disarray[j] = nn;
		}		
	}
	
	
}
