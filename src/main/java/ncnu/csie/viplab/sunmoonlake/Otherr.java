/*
 * Shows one of several fixed menus as a list, chosen by the integer extra "x" of the launching
 * intent, and reacts to row taps. onCreate fills the shared list of row maps from index-aligned
 * title and icon arrays and binds them to the list through a SimpleAdapter. It then installs a
 * click listener that dispatches on the pair of row position and x. A tap either starts OtherList
 * with a query and a title code, opens this same activity again with a new x to show a submenu,
 * opens a web page, or shows a dialog whose buttons open further pages. x is kept as a final local
 * so the listener always sees the menu it was built for.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Each instance shows exactly one menu, and submenus are separate instances started on top of it,
 * so leaving a submenu brings its parent menu back.
 */
public class Otherr extends ListActivity {
	/**
	 * Icon resource ids, index-aligned with mFoods; both arrays need the same length because each
	 * fill loop reads mImage[i] for every title index i.
	 */
	private int[] mImage;  
    private String[] mFoods;
    private SimpleAdapter adapter;
    ListView lv;
    String item;
    /**
     * Written by the click listener just before it is copied into a bundle, so no earlier value
     * reaches an intent.
     */
    private String SQL_order = "";
    String phone ;
    /**
     * Row data for the adapter, one map per row in display order; the position passed to the click
     * listener is the index into this list.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getIntent().getExtras();
        // Menu codes used here: 1 is the misc menu, 2 transport, 5 airport routes, 6 bus routes;
        // this class starts codes 5 and 6 itself from taps in menu 2, and getInt yields 0 when the
        // key is absent, which matches no branch.
        final int x = extras.getInt("x");
		//==============其他===============//
        if(x == 1)
        {
        	setTitle("其他");
            getWindow().setBackgroundDrawableResource(R.drawable.backgnote);
	    	mFoods = new String[] {"便利超商","加油站","意見回饋"};   
	    	mImage = new int[] {R.drawable.markk, R.drawable.gass, R.drawable.maill};  
	    	// Rows use the keys food, place and image here; the adapter maps keys by position onto
	    	// the title, info and image views, so they land in the same views as the title, info
	    	// and image keys of the other menus.
	    	for(int i=0; i<mFoods.length; i++) {    
		        HashMap<String, Object> item = new HashMap<String, Object>();
		        item.put("food", mFoods[i]);
		        // Empty secondary text leaves the info view blank for every row.
		        item.put("place", "");
		        item.put("image", mImage[i]);
		        list.add(item);
	    	}
	    	// SimpleAdapter pairs the from-keys with the to-view ids by array position, setting
	    	// the strings as text and the integer drawable id as the image.
	    	adapter = new SimpleAdapter( this, list,
	                R.layout.otherr,
	        		new String[]{"food","place", "image"},   
	                new int[]{R.id.title, R.id.info, R.id.image});
	        setListAdapter(adapter);
        }
        //============交通資訊===============//
        else if(x == 2)
        {
        	setTitle("交通資訊");
	    	// Row order matters: the listener treats position 0 as the airport submenu, 1 and 2 as
	    	// rail web pages, 3 as the bus submenu and 4 as an OtherList query.
	    	mFoods = new String[] {"機場資訊","台鐵資訊網站","高鐵資訊網站","客運資訊(台中-日月潭)","日月潭綠能交通"};
	    	mImage = new int[] {R.drawable.airplane64,R.drawable.train64,R.drawable.hightrain64,R.drawable.bus64,R.drawable.dollarsign64};   
	    	for(int i=0; i<mFoods.length; i++) {    
		        HashMap<String, Object> item = new HashMap<String, Object>();
		        item.put("image", mImage[i]);
		        item.put("info", "");
		        item.put("title", mFoods[i]);
		        list.add(item);
	    	}
	    	adapter = new SimpleAdapter( this, list,
	                R.layout.otherr,
	        		new String[]{"title","info", "image"},   
	                new int[]{R.id.title, R.id.info, R.id.image});
	        setListAdapter(adapter);
        }
        else if(x == 5)
        {
        	setTitle("機場資訊");
	    	// Each of these four rows opens its own dialog in the click listener, keyed by
	    	// position 0 to 3 with x 5.
	    	mFoods = new String[] {"松山機場-台北車站","桃園國際機場-高鐵桃園站","台中航空站-高鐵台中站","高雄國際機場-高鐵左營站"};
	    	mImage = new int[] {R.drawable.airplane64,R.drawable.airplane64,R.drawable.airplane64,R.drawable.airplane64};   
	    	for(int i=0; i<mFoods.length; i++) {    
		        HashMap<String, Object> item = new HashMap<String, Object>();
		        item.put("image", mImage[i]);
		        item.put("info", "");
		        item.put("title", mFoods[i]);
		        list.add(item);
	    	}
	    	adapter = new SimpleAdapter( this, list,
	                R.layout.otherr,
	        		new String[]{"title","info", "image"},   
	                new int[]{R.id.title, R.id.info, R.id.image});
	        setListAdapter(adapter);
        }
        else if(x == 6)
        {
        	setTitle("客運資訊(台中-日月潭)");
	    	// Each of these six rows opens one web page in the click listener, keyed by position 0
	    	// to 5 with x 6.
	    	mFoods = new String[] {"台北-日月潭","台中-日月潭","台中-埔里-日月潭","埔里-日月潭-水里","日月潭-東埔","日月潭-水里-車埕"};
	    	mImage = new int[] {R.drawable.bus64,R.drawable.bus64,R.drawable.bus64,R.drawable.bus64,R.drawable.bus64,R.drawable.bus64};   
	    	for(int i=0; i<mFoods.length; i++) {    
		        HashMap<String, Object> item = new HashMap<String, Object>();
		        item.put("image", mImage[i]);
		        item.put("info", "");
		        item.put("title", mFoods[i]);
		        list.add(item);
	    	}
	    	adapter = new SimpleAdapter( this, list,
	                R.layout.otherr,
	        		new String[]{"title","info", "image"},   
	                new int[]{R.id.title, R.id.info, R.id.image});
	        setListAdapter(adapter);
        }
		getListView().setTextFilterEnabled(true);
        //==============監聽事件============//
        
		lv = getListView();
		lv.setTextFilterEnabled(true);
		// The listener branches on both position and x because the same position names a different
		// row in each menu; a pair matching no branch does nothing.
		lv.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long rowId) {
				// Two bundles are built and each is merged into the intent's extras by putExtras,
				// so OtherList receives SQL_order and x together in one extras set.
				Bundle bundle = new Bundle();
				Bundle totitle0 = new Bundle();
				if(position==0&&x==1)
				{
					// The numeric type filter in the query picks which category of rows OtherList
					// shows, and x tells it which title to use.
					SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=8";
	                bundle.putString("SQL_order", SQL_order);	
	            	totitle0.putInt("x", 0);
	            	Intent intent_list = new Intent(Otherr.this, OtherList.class);
	            	intent_list.putExtras(bundle);
	            	intent_list.putExtras(totitle0);
	            	startActivity(intent_list);
				}
				else if(position==1&&x==1)
				{
					SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=7";
	        		bundle.putString("SQL_order", SQL_order);
	        		totitle0.putInt("x", 1);
	            	Intent intent_list = new Intent(Otherr.this, OtherList.class);
	            	intent_list.putExtras(bundle);
	            	intent_list.putExtras(totitle0);
	            	startActivity(intent_list);
				}
				else if(position==2&&x==1)
				{
					// The feedback row sends only x=2, without any SQL_order extra.
					Intent intent_list = new Intent();
	            	intent_list.setClass(Otherr.this, OtherList.class);
	            	bundle.putInt("x", 2);
	            	intent_list.putExtras(bundle);
	            	startActivity(intent_list);
				}
				else if(position==0&&x==2)
				{
					// Starts a new instance of this activity that shows the airport menu; the
					// current instance stays below it on the back stack.
					bundle.putInt("x", 5);
		    		Intent intent_list = new Intent(Otherr.this, Otherr.class);
		    		intent_list.putExtras(bundle);
		    		startActivity(intent_list);
				}
				//高鐵資訊===================================================
				else if(position==2&&x==2)
				{
					// The page opens in whatever app handles ACTION_VIEW for the URI, usually a
					// browser.
					String SmlUrl = "https://www.thsrc.com.tw/tw/TimeTable/SearchResult";
					Uri uri = Uri.parse(SmlUrl);
					startActivity(new Intent(Intent.ACTION_VIEW,uri)); 
				}
				//台鐵資訊網面==============================================
				else if(position==1&&x==2)
				{
					String SmlUrl = "http://twtraffic.tra.gov.tw/twrail/";
					Uri uri = Uri.parse(SmlUrl);
					startActivity(new Intent(Intent.ACTION_VIEW,uri)); 
				}
				else if(position==3&&x==2)
				{
					// Starts a new instance of this activity that shows the bus route menu.
					bundle.putInt("x", 6);
		    		Intent intent_list = new Intent(Otherr.this, Otherr.class);
		    		intent_list.putExtras(bundle);
		    		startActivity(intent_list);
				}else if(position==4&&x==2)
				{
					// The same OtherList path as the misc menu rows, with its own type filter and
					// title code 4.
					SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=12";
	        		bundle.putString("SQL_order", SQL_order);	
	            	totitle0.putInt("x", 4);
	            	Intent intent_list = new Intent(Otherr.this, OtherList.class);
	            	intent_list.putExtras(bundle);
	            	intent_list.putExtras(totitle0);
	            	startActivity(intent_list);
				}
				//松山機場-台北車站=====================================
				else if(position==0&&x==5)
				{
					// The dialog offers up to three external links through its positive, negative
					// and neutral buttons; every label is a SpannableString colored over its full
					// length, with a newline splitting the mode from the route.
					AlertDialog.Builder ag=new AlertDialog.Builder(Otherr.this);
			         ag.setTitle("松山機場-台北車站");
			         ag.setIcon(R.drawable.airplane64); 
			         ag.setMessage("台北捷運："+"\n"+
			        				  "松山機場-忠孝復興(捷運文湖線)"+"\n"+
			        				  "忠孝復興-台北車站(捷運板南線)");
			         String sun = "台鐵"+"\n"+"(台北-台中)";
			         SpannableString scemDialog4 = new SpannableString(sun);
			         scemDialog4.setSpan(new ForegroundColorSpan(Color.BLUE), 0,sun.length(), 0);
			         ag.setPositiveButton(scemDialog4, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							// Builds a rail timetable search for today starting at the current
							// hour; the date goes in as yyyy/MM/dd and the time window as
							// four-digit HHmm values.
							Date dt = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
							SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
							// The hour is cut from the HH:mm:ss text by splitting on the colon,
							// giving 0 to 23 in the device's default time zone.
							int temphour = Integer.parseInt(sdf2.format(dt).split(":")[0]);
							String fromtime;
							String totime;
							// Hours before 16 get an eight-hour window, for example hour 9 gives
							// fromtime 0900 and totime 1700; capping the start at 15 keeps hour+8
							// at 23 or below, so the window never crosses midnight.
							if(temphour<16){
								if(temphour<10){
									fromtime = "0"+Integer.toString(temphour)+"00";	
								}else{
									fromtime = Integer.toString(temphour)+"00";
								}
								// Only hours 0 and 1 make the sum fall below 10, for example hour
								// 1 gives totime 0900.
								if(temphour+8<10){
									totime = "0"+Integer.toString(temphour+8)+"00";	
								}else{
									totime = Integer.toString(temphour+8)+"00";
								}
							}else{
								// From 16 on the hour already has two digits, and the window ends
								// at 2359, for example hour 17 gives 1700 to 2359.
								fromtime = Integer.toString(temphour)+"00";	
								totime = "2359";
							}
							// Departure station code placed into the query; the arrival station
							// and train class stay fixed in the URL string.
							String fromstation = "1008";
							String url = "http://twtraffic.tra.gov.tw/twrail/SearchResult.aspx?searchtype=0&searchdate="+sdf.format(dt)+"&fromcity=&tocity=&fromstation="+fromstation+"&tostation=1324&trainclass=2&timetype=1&fromtime="+fromtime+"&totime="+totime;
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			          	}});
			         // Color resources are read through getResources because the span needs a
			         // resolved ARGB int, not a resource id.
			         int orange = getResources().getColor(R.color.orange);
			         String hsr = "高鐵"+"\n"+"(台北-台中)";
			         SpannableString scemDialog3 = new SpannableString(hsr);
			         scemDialog3.setSpan(new ForegroundColorSpan(orange), 0,hsr.length(), 0);
			         ag.setNegativeButton(scemDialog3, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								String url = "https://www.thsrc.com.tw/tw/TimeTable/SearchResult";
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			          	}});
			         int waterblue = getResources().getColor(R.color.waterblue);
			         String bus = "客運"+"\n"+"(台北-日月潭)";
			         SpannableString scemDialog2 = new SpannableString(bus);
			         scemDialog2.setSpan(new ForegroundColorSpan(waterblue), 0,bus.length(), 0);
			         ag.setNeutralButton(scemDialog2, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								String url = "http://www.kingbus.com.tw/ticketPriceResult.php?sid=131";
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}});
			       		ag.show(); 
				}
				//桃園國際機場-高鐵桃園站=====================================
				else if(position==1&&x==5)
				{
					// This dialog sets only the negative and neutral buttons, so it shows two
					// links.
					AlertDialog.Builder ag=new AlertDialog.Builder(Otherr.this);
			         ag.setTitle("桃園國際機場-高鐵桃園站");
			         ag.setIcon(R.drawable.airplane64); 
			         ag.setMessage("第一航廈與第二航廈都有接駁車可至高鐵桃園站");
			         int orange = getResources().getColor(R.color.orange);
			         String hsr = "高鐵"+"\n"+"(桃園-台中)";
			         SpannableString scemDialog2 = new SpannableString(hsr);
			         scemDialog2.setSpan(new ForegroundColorSpan(orange), 0,hsr.length(), 0);
			         ag.setNegativeButton(scemDialog2, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								String url = "https://www.thsrc.com.tw/tw/TimeTable/SearchResult";
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			          	}});
			         String bus = "接駁車"+"\n"+"(機場-高鐵桃園站)";
			         SpannableString scemDialog3 = new SpannableString(bus);
			         scemDialog3.setSpan(new ForegroundColorSpan(Color.GREEN), 0,bus.length(), 0);
			         ag.setNeutralButton(scemDialog3, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								String url = "http://www.ubus.com.tw/upload/citybusmap/taoyuan/map/705L.jpg";
			   					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			          	}});
			       		ag.show(); 
				}				
				else if(position==2&&x==5)
				{
					AlertDialog.Builder ag=new AlertDialog.Builder(Otherr.this);
			         ag.setTitle("台中航空站-高鐵台中站");
			         ag.setIcon(R.drawable.airplane64); 
			         ag.setMessage("搭乘接駁車至高鐵台中站");
			         int yellow = getResources().getColor(R.color.yellow);
			         String sun = "台灣好行"+"\n"+"(高鐵台中站-日月潭)";
			         SpannableString scemDialog4 = new SpannableString(sun);
			         // Index 5 skips the four-character name and the newline, so only the
			         // bracketed route line shrinks to 80 percent while the whole label stays
			         // yellow.
			         scemDialog4.setSpan(new RelativeSizeSpan(0.8f), 5,sun.length(), 0);
			         scemDialog4.setSpan(new ForegroundColorSpan(yellow), 0,sun.length(), 0);
			         ag.setNegativeButton(scemDialog4, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								String url = "http://www.ylbus.com.tw/ie/p03_p01.html";
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			          	}});
			         String hsr = "南投客運"+"\n"+"(高鐵台中站-日月潭)";
			         SpannableString scemDialog3 = new SpannableString(hsr);
			         scemDialog3.setSpan(new ForegroundColorSpan(yellow), 0,hsr.length(), 0);
			         // Same split as the label above: the first five characters keep full size and
			         // the route line is shrunk.
			         scemDialog3.setSpan(new RelativeSizeSpan(0.8f), 5,hsr.length(), 0);
			         ag.setNeutralButton(scemDialog3, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								String url = "http://www.ntbus.com.tw/hsr6.html";
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			          	}});
			         int orange = getResources().getColor(R.color.orange);
			         String bus = "接駁車"+"\n"+"(航站-高鐵)";
			         SpannableString scemDialog2 = new SpannableString(bus);
			         scemDialog2.setSpan(new ForegroundColorSpan(orange), 0,bus.length(), 0);
			         ag.setPositiveButton(scemDialog2, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								String url = "http://www.tcbus.com.tw/image/156.gif";
			   					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			          	}});
			       		ag.show(); 
				}
				else if(position==3&&x==5)
				{
					AlertDialog.Builder ag=new AlertDialog.Builder(Otherr.this);
			         ag.setTitle("高雄國際機場-高鐵左營站");
			         ag.setIcon(R.drawable.airplane64); 
			         ag.setMessage("高雄國際機場-左營(捷運紅線)");
			         String sun = "台鐵"+"\n"+"(新左營-台中)";
			         SpannableString scemDialog4 = new SpannableString(sun);
			         scemDialog4.setSpan(new ForegroundColorSpan(Color.BLUE), 0,sun.length(), 0);
			         // Uses the same hourly window rule as the first airport dialog; only the
			         // departure station code differs.
			         ag.setPositiveButton(scemDialog4, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								Date dt = new Date();
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
								SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
								int temphour = Integer.parseInt(sdf2.format(dt).split(":")[0]);
								String fromtime;
								String totime;
								if(temphour<16){
									if(temphour<10){
										fromtime = "0"+Integer.toString(temphour)+"00";	
									}else{
										fromtime = Integer.toString(temphour)+"00";
									}
									if(temphour+8<10){
										totime = "0"+Integer.toString(temphour+8)+"00";	
									}else{
										totime = Integer.toString(temphour+8)+"00";
									}
								}else{
									fromtime = Integer.toString(temphour)+"00";	
									totime = "2359";
								}
								String fromstation = "1242";
								String url = "http://twtraffic.tra.gov.tw/twrail/SearchResult.aspx?searchtype=0&searchdate="+sdf.format(dt)+"&fromcity=&tocity=&fromstation="+fromstation+"&tostation=1324&trainclass=2&timetype=1&fromtime="+fromtime+"&totime="+totime;
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				          	}});
				       // This dialog sets only the positive and negative buttons, so no neutral
				       // link appears.
				       int orange = getResources().getColor(R.color.orange);
			         String hsr = "高鐵"+"\n"+"(左營-台中)";
			         SpannableString scemDialog2 = new SpannableString(hsr);
			         scemDialog2.setSpan(new ForegroundColorSpan(orange), 0,hsr.length(), 0);
			         ag.setNegativeButton(scemDialog2, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								String url = "https://www.thsrc.com.tw/tw/TimeTable/SearchResult";
			   					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			          	}});
			         ag.show(); 
				}
				//埔里-日月潭-水里========================================
				else if(position==3&&x==6)
				{
					// The bus route branches are not in position order, but together they cover
					// positions 0 to 5, one page each.
					String SmlUrl = "http://www.gbus.com.tw/system/modules/tinyd4/index.php?id=5";
					Uri uri = Uri.parse(SmlUrl);
					startActivity(new Intent(Intent.ACTION_VIEW,uri)); 
				}
				//台中-埔里-日月潭========================================
				else if(position==2&&x==6)
				{
					String SmlUrl = "http://www.ntbus.com.tw/hsr6.html";
					Uri uri = Uri.parse(SmlUrl);
					startActivity(new Intent(Intent.ACTION_VIEW,uri)); 
				}
				//台北-日月潭==============================================
				else if(position==0&&x==6)
				{
					String SmlUrl = "http://www.kingbus.com.tw/ticketPriceResult.php?sid=131";
					Uri uri = Uri.parse(SmlUrl);
					startActivity(new Intent(Intent.ACTION_VIEW,uri)); 
				}
				//日月潭-東埔===========================================
				else if(position==4&&x==6)
				{
					String SmlUrl = "http://www.ylbus.com.tw/ie/p03_p01.html";
					Uri uri = Uri.parse(SmlUrl);
					startActivity(new Intent(Intent.ACTION_VIEW,uri)); 
				}
				//台中-日月潭============================================
				else if(position==1&&x==6)
				{
					String SmlUrl = "http://www.taiwantrip.com.tw/busline_post_m4.html";
					Uri uri = Uri.parse(SmlUrl);
					startActivity(new Intent(Intent.ACTION_VIEW,uri)); 
				}
				//日月潭-水里-車埕=======================================
				else if(position==5&&x==6)
				{
					String SmlUrl = "http://www.ntbus.com.tw/s02.html";
					Uri uri = Uri.parse(SmlUrl);
					startActivity(new Intent(Intent.ACTION_VIEW,uri)); 
				}
			}
		});
	}
    /**
     * The Back key finishes this instance and returns true to consume the event, so the default
     * back handling does not also run; the menu instance below becomes visible again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			onDestroy();
			finish();
			return true;
		}
    	// Every other key falls through to the default ListActivity handling.
    	return super.onKeyDown(keyCode, event);
    }
}
