/*
 * Runs the app's home screen. On creation it reads each gallery entry's name, link, phone and
 * coordinates from the database into parallel arrays, then decodes and scales every image for the
 * screen. It also wires three icon grids that start other activities, most of them with an SQL
 * query in the extras. A 16-slot image gallery shares those arrays with its click and selection
 * listeners, which map a slot back to a row index. While the screen is in front, a timer started
 * in onResume advances the gallery every five seconds, and location updates run if a provider was
 * found enabled; onPause stops both.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity passes itself only to requestLocationUpdates; the gallery and grids get separate
 * listener objects.
 */
public class MainActivity extends Activity implements OnItemClickListener,OnItemSelectedListener, LocationListener {
	ArrayList<HashMap<String, Object>> Item;
	private DBHelper dbhelper;
	private Cursor data;
	/**
	 * Names from column 0 of gallery_order, filled by dataspendTime and read through the gallery
	 * slot-to-row mapping.
	 */
	private String[] str;
	private int rows_num;
	private String SQL_order = "";
	public LocationManager lms;
	public boolean getService = false;
	private Handler mHandler=new Handler();
	private TimerTask mTimerTask;
	private Timer mTimer;
	protected static final int MENU_ABOUT = Menu.FIRST;
	private Gallery mGallery;
	/**
	 * These four stay empty unless dataspendTime finds rows; each then holds at least 21 slots,
	 * indexed in step with str.
	 */
	private String[] strurl=new String[0];
	private String[] telphone=new String[0];
	private String[] pulilat=new  String[0];
	private String[] pulilon=new String[0];
	ArrayList<String> smlinfpics = new ArrayList<String>();
	ArrayList<String> smlinfList = new ArrayList<String>();
	ArrayList<String> smlinfListweb = new ArrayList<String>();
	ArrayList<String> smlinfListphone = new ArrayList<String>();
	ArrayList<String> smlinfListlat = new ArrayList<String>();
	ArrayList<String> smlinfListlon = new ArrayList<String>();
	/**
	 * The join on pid yields one row per matching IAD_Img row, so a place can repeat;
	 * dataspendTime filters repeats.
	 */
	private String gallery_order="SELECT P.name,P.url,P.phone,P.lat,P.lon from SML_Info As P,IAD_Img As I where P.pid=I.pid";
	private int[] image={R.drawable.landmarks_0002,R.drawable.food_0001,R.drawable.tea};
	private int[] image2={R.drawable.hotel_0004,R.drawable.gitf_0003,R.drawable.traffic_0003};
	private int[] image4={R.drawable.phone_0004,R.drawable.news_0003,R.drawable.map_0002,R.drawable.order_0001};
	private String[] imgText={"公共景點","美食小吃","拜訪茶香"};
	private String[] imgText2= {"緊急與諮詢電話","最新消息","線上地圖","其它"};
	private String[] imgText3={"民宿飯店","參觀及伴手禮","交通資訊"};
	private int [] image3={R.drawable.right_02,R.drawable.left_01,R.drawable.puli_01,R.drawable.floor_01};
	Bitmap[] bitmap=new Bitmap[3];
	Bitmap[] bitmap2=new Bitmap[3];
	/**
	 * One decoded tile per gallery slot; ImageAdapter gets this array, and click/click1 reduce
	 * positions modulo its length.
	 */
	Bitmap[] bitmap3=new Bitmap[16];
	Bitmap[] bitmap4=new Bitmap[4];
	private ProgressDialog pd;
	DisplayMetrics dm,dm1,dm2;
	float vWidth , vHeight,vWidth1 , vHeight1,vWidth2 , vHeight2;
	ImageView myImageView;
	private TextView tv1;
	/**
	 * With 1-based counting in the tile loop, every 7th slot is the news tile, so 0-based slots 6
	 * and 13 hold it.
	 */
	private final int adperpics=7;
	Intent newAct = new Intent();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        testLocationProvider();
        tv1=(TextView)findViewById(R.id.ItemText);
        int[] Pics = {R.drawable.ad_300,R.drawable.ad_200,R.drawable.ad_202,R.drawable.ad_322,
        		R.drawable.ad_317,R.drawable.ad_217,R.drawable.ad_122,R.drawable.ad_315,
        		R.drawable.ad_326,R.drawable.ad_410,R.drawable.ad_324,R.drawable.ad_342,
        		R.drawable.ad_343,R.drawable.ad_330,R.drawable.ad_312,R.drawable.ad_313,
        		R.drawable.ad_315,R.drawable.ad_318,R.drawable.ad_322,
        		R.drawable.ad_324,R.drawable.ad_329,R.drawable.ad_337,
        		R.drawable.ad_338,R.drawable.ad_339,R.drawable.ad_340,
        		R.drawable.ad_341,R.drawable.ad_401,R.drawable.ad_402,
        		R.drawable.ad_403,R.drawable.ad_410,R.drawable.ad_412,R.drawable.ad_419};

        // Fills str, strurl, telphone, pulilat and pulilon before any gallery listener can index
        // them.
        openDataBase();
        putDataToListView();
		// The cursor has been fully copied into the lists by now, and nothing later in this class
		// reads data again.
		dbhelper.onDestroy();
        
        ImageView imageView4 = (ImageView)findViewById(R.id.imageView4);
        ImageView imageView3 = (ImageView)findViewById(R.id.imageView3);
        ImageView imageView1 = (ImageView)findViewById(R.id.imageView1);
        
        dm2 = new DisplayMetrics();
 		getWindowManager().getDefaultDisplay().getMetrics(dm2);
 		int densityDPI2 = dm2.densityDpi;
 		vWidth2  = dm2.widthPixels;
 		vHeight2 = dm2.heightPixels;
 		// Both rates use the width, so scaling keeps the aspect ratio. Example: 1080 px at 480 dpi
 		// gives 1080/480/3 = 0.75.
 		float rateWidth2=vWidth2/densityDPI2/3;
 		float rateHeight2=vWidth2/densityDPI2/3;
 		for(int i=0;i<image3.length;i++){
 			BitmapFactory.Options options = new BitmapFactory.Options();
 			options.inJustDecodeBounds = false;
 			options.inPreferredConfig=Bitmap.Config.RGB_565; 
 			options.inPurgeable = true; 
 			options.inInputShareable = true; 
 			// The cast truncates, so 0.75 becomes 0, and BitmapFactory treats any value below 1 as
 			// 1 (no subsampling).
 			options.inSampleSize=(int)rateWidth2;
 			Bitmap bmp2=BitmapFactory.decodeResource(this.getResources() , image3[i],options);
 	 		// The net scale is 1.15 times the rate, e.g. 1.15 × 0.75 ≈ 0.86 of the decoded size.
 	 		bmp2 = zoomBitmap(bmp2,1.15f,1.15f);
 			bitmap4[i]=zoomBitmap(bmp2,rateWidth2,rateHeight2);	
        }
 		// The views keep these Bitmap objects; when bitmap4 slots are reassigned later for the
 		// third grid, what they show does not change.
 		imageView4.setImageBitmap(bitmap4[0]);
 		imageView3.setImageBitmap(bitmap4[1]);
 		imageView1.setImageBitmap(bitmap4[3]);
        
 		DisplayMetrics  displayMetrics=new DisplayMetrics();
 		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
 		int ScreenSize=displayMetrics.widthPixels*displayMetrics.heightPixels;
 		
 		// Screens below this pixel count get size 15; equal or larger ones get 20.
 		if(ScreenSize < 1969920){
 			tv1.setTextSize(15);
 		}else if(ScreenSize == 1969920){
 			tv1.setTextSize(20);
 		}else{
 			tv1.setTextSize(20);
 		}
 		/* gallery 開始*/
 		dm1 = new DisplayMetrics();
 		getWindowManager().getDefaultDisplay().getMetrics(dm1);
 		int densityDPI1 = dm1.densityDpi;
 		vWidth1  = dm1.widthPixels;
 		vHeight1 = dm1.heightPixels;
 		// Example: 1080/480/2.25 = 1.0, so after the 0.5 zoom a gallery tile ends at half its
 		// decoded size.
 		float rateWidth1=vWidth1/densityDPI1/2.25f;
 		float rateHeight1=vWidth1/densityDPI1/2.25f;
 		int imgcount = 0;
 		// Exactly 16 slots fill whatever Pics.length is. Slots 7 and 14 take the news tile, and the
 		// other 14 take Pics[0] to Pics[13].
 		for(int i=1;i<=bitmap3.length;i++){
 			BitmapFactory.Options options = new BitmapFactory.Options();
 			options.inJustDecodeBounds = false;
 			options.inPreferredConfig=Bitmap.Config.RGB_565; 
 			options.inPurgeable = true; 
 			options.inInputShareable = true; 
 			options.inSampleSize=(int)rateWidth1;
 			Bitmap bmp1;
 			// i runs 1..16, so i = 7 and 14 hit the news tile; imgcount advances only on ad slots.
 			if((i%(adperpics)) == 0){
 				bmp1 = BitmapFactory.decodeResource(getResources() , R.drawable.newinfo,options);	
 			}else{
 				bmp1 = BitmapFactory.decodeResource(getResources() , Pics[imgcount],options);
 				imgcount++;
 			}
 			bmp1 = zoomBitmap(bmp1,0.5f,0.5f);
 			bitmap3[i-1] = zoomBitmap(bmp1,rateWidth1,rateHeight1);
 		}
 		/*以下為畫廊界面的宣告*/
 		mGallery = (Gallery) findViewById(R.id.gallery);
 		mGallery.setAdapter(new ImageAdapter(this,bitmap3));
 		mGallery.setUnselectedAlpha(255f);
 		mGallery.setFadingEdgeLength(0);
 		mGallery.setSpacing(0);
 		// The listeners take positions modulo 16, so this start maps to 1073741823 % 16 = 15, i.e.
 		// row index 15 − 15/7 = 13.
 		mGallery.setSelection(1073741823);
 		mGallery.setAnimationDuration(3000);
 		mGallery.setOnItemClickListener(click);
 		mGallery.setOnItemSelectedListener(click1);
 		/* gallery 結束*/
 		dm = new DisplayMetrics();
 		getWindowManager().getDefaultDisplay().getMetrics(dm);
 		int densityDPI = dm.densityDpi;
 		vWidth  = dm.widthPixels;
 		vHeight = dm.heightPixels;
 		// Example: 1080/480/1.85 ≈ 1.22; with the earlier 0.5 zoom, grid icons end near 0.61 of
 		// their decoded size.
 		float rateWidth=vWidth/densityDPI/1.85f;
 		float rateHeight=vWidth/densityDPI/1.85f;
 		Resources res=getResources(); 
 		for(int i=0;i<image.length;i++){
 			// Decoded without options, so these icons come in at full resolution before both
 			// zooms.
 			Bitmap bmp=BitmapFactory.decodeResource(res , image[i]);
 			bmp = zoomBitmap(bmp,0.5f,0.5f);
 			bitmap[i]=zoomBitmap(bmp,rateWidth,rateHeight);	
        }
              
        GridView view1=(GridView)findViewById(R.id.selectfunction); 
        view1.setAdapter(new GridAdapter(getBaseContext(),bitmap,imgText));
        
      //View 監聽
        view1.setOnItemClickListener(new OnItemClickListener(){
   		 // Positions 0–2 launch SearchList with type filters 1–3 and x = 0–2; every query is also
   		 // stored in the shared SQL_order field.
   		 public void onItemClick(AdapterView adapterView, View view, int position, long id){
   			 Bundle bundle = new  Bundle();
   			switch(position){
   			case 0:
   				// This may show the location dialog, but the launch below still happens without
   				// waiting for it.
   				testLocationProvider();//判斷gps是否打開
	   			SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=1";
	   			bundle.putString("SQL_order", SQL_order);
	   			bundle.putInt("x",0);
	   			Intent intent_publiclist = new Intent(MainActivity.this,SearchList.class);	
	   			intent_publiclist.putExtras(bundle);
	   			startActivity(intent_publiclist);
	   			break;
   			case 1:
   				SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=2";
	   			bundle.putString("SQL_order", SQL_order);
	   			bundle.putInt("x",1);
	   			Intent intent_publiclist1 = new Intent(MainActivity.this,SearchList.class);		
	   			intent_publiclist1.putExtras(bundle);
	   			startActivity(intent_publiclist1);
   				break;
   			case 2:
   				SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=3";
	   			bundle.putString("SQL_order", SQL_order);
	   			bundle.putInt("x",2);
	   			Intent intent_publiclist2 = new Intent(MainActivity.this,SearchList.class);
	   			intent_publiclist2.putExtras(bundle);
	   			startActivity(intent_publiclist2);
   				
   				break;
   			}
   		 }});
        
        for(int i=0;i<image2.length;i++){
 			Bitmap bmp=BitmapFactory.decodeResource(res , image2[i]);
 			bmp = zoomBitmap(bmp,0.5f,0.5f);
 			bitmap2[i]=zoomBitmap(bmp,rateWidth,rateHeight);	
        }
        
        final GridView view2=(GridView)findViewById(R.id.selectfunction1); 
        
        view2.setAdapter(new GridAdapter(getBaseContext(),bitmap2,imgText3));
        
        
        view2.setOnItemClickListener(new OnItemClickListener(){
    		 // Positions 0 and 1 continue the type filters with 4 and 5; position 2 sends only x =
    		 // 2, with no query.
    		 public void onItemClick(AdapterView adapterView, View view, int position, long id){
    			 Bundle bundle = new  Bundle();
    			switch(position){
    			case 0:
    				SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=4";
    	   			bundle.putString("SQL_order", SQL_order);
    	   			bundle.putInt("x",3);
    	   			Intent intent_publiclist3 = new Intent(MainActivity.this,SearchList.class);	
    	   			intent_publiclist3.putExtras(bundle);
    	   			startActivity(intent_publiclist3);
    	   			break;
    			case 1:
    				SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=5";
    	   			bundle.putString("SQL_order",SQL_order);
    	   			bundle.putInt("x",4);
    	   			Intent intent_publiclist4 = new Intent(MainActivity.this,SearchList.class);
    	   			intent_publiclist4.putExtras(bundle);
    	   			startActivity(intent_publiclist4);
       				break;
    			case 2:
    				bundle.putInt("x",2);
    				System.gc();
    	   			Intent intent_publiclist5 = new Intent(MainActivity.this,Otherr.class);			
    	   			intent_publiclist5.putExtras(bundle);
    	   			startActivity(intent_publiclist5);
    				break;
    			}
    		 }});
               
        for(int i=0;i<image4.length;i++){
 			Bitmap bmp=BitmapFactory.decodeResource(res , image4[i]);
 			bmp = zoomBitmap(bmp,0.5f,0.5f);
 			// These grid icons replace the bitmap4 slots filled earlier, so the GridAdapter below
 			// gets icon bitmaps.
 			bitmap4[i]=zoomBitmap(bmp,rateWidth,rateHeight);	
                 }
        
        GridView view3=(GridView) findViewById(R.id.selectother); 
        view3.setAdapter(new GridAdapter(getBaseContext(),bitmap4,imgText2));
        
        /*View 監聽*/
        
        view3.setOnItemClickListener(new OnItemClickListener(){
       		 // Position 0 sends the type 6 query, 1 a join of Puli_Inf11 with Self_Inf01, 2 starts
       		 // AllMap with no extras, and 3 sends x = 1.
       		 public void onItemClick(AdapterView adapterView, View view, int position, long id){
       			 Bundle bundle = new  Bundle();
       			
       			switch(position){
       			case 0:
       				SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=6";
       	   			bundle.putString("SQL_order", SQL_order);
       	   			Intent intent_publiclist5 = new Intent(MainActivity.this,CustomerService.class);
       	   			intent_publiclist5.putExtras(bundle);
       	   			startActivity(intent_publiclist5);
       	   			break;
       			case 1:
       				SQL_order = "SELECT P.name,P.img_icon,S.conText,P.lat,P.lon,P.img,P.phone from Puli_Inf11 As P,Self_Inf01 As S where P.pid=S.pid";
       	   			bundle.putString("SQL_order", SQL_order);
       	   			bundle.putInt("x",0);
       	   			Intent intent_publiclist6 = new Intent(MainActivity.this,News.class);
       	   			intent_publiclist6.putExtras(bundle);
       	   			startActivity(intent_publiclist6);
       	   			break;
       			case 2:
       				Intent intent_pictureView = new Intent(MainActivity.this,AllMap.class);
       				startActivity(intent_pictureView);
       				break;
       			case 3:
       				// SQL_order is not set in this case, so it carries the last query any listener
       				// stored, or "" if none has run yet.
       				bundle.putString("SQL_order",SQL_order);
       				bundle.putInt("x",1);
       				System.gc();
       	   			Intent intent_publiclist7 = new Intent(MainActivity.this,Otherr.class);
       	   			intent_publiclist7.putExtras(bundle);
       	   			startActivity(intent_publiclist7);
          				break;
       			}
       		 }});
             
	}
    
    /*判斷Gps是否有打開*/
    private void testLocationProvider()
    { 
    	 try{  
    		 LocationManager status =(LocationManager)(this.getSystemService(Context.LOCATION_SERVICE));   
    		 // The dialog appears only when both GPS and network providers are off; one enabled
    		 // provider is enough to start location.
    		 if ( !status.isProviderEnabled(LocationManager.GPS_PROVIDER) && !status.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {   
    			 AlertDialog.Builder ad=new AlertDialog.Builder(MainActivity.this);   
    			 ad.setTitle("您好,請把'定位'打開喔!! ");   
    			 ad.setMessage("您好,此APP會幫您計算離您最近的'遊玩'或'吃飯'地點喔!但是必須開啟'定位服務'。而這項功能並不會偷偷收集您的位置資訊，所以請您安心開啟喔");   
    			 // Opening settings leaves this screen; coming back triggers onRestart, which
    			 // repeats this check.
    			 ad.setNeutralButton("開啟定位服務!!",new DialogInterface.OnClickListener(){   
    				 public void onClick(DialogInterface dialog, int which) {    
    					 Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);   
    					 startActivity(intent);   
    				 }
    			 });   
    			 ad.show();    
    		 }else{   
    			 // getService is set only here and never cleared, so once true, onResume and
    			 // onPause keep registering and removing updates.
    			 getService = true;
    			 locationServiceInitial();
    		 }   
    	} catch(Exception e) {   
    		// Any exception is only logged, and getService keeps its previous value.
    		e.printStackTrace();   
    	} 
    }
    
    /*初始化定位服務*/
    private void locationServiceInitial() {
    	lms = (LocationManager) getSystemService(LOCATION_SERVICE); //取得系統定位服務
    	Criteria criteria = new Criteria(); //資訊提供者選取標準
        // With enabledOnly true, getBestProvider returns the name of an enabled provider matching
        // the empty Criteria, or null if none matches.
        bestProvider = lms.getBestProvider(criteria, true); //選擇最佳的提供者
        // The returned Location is not kept; fixes come only through requestLocationUpdates in
        // onResume.
        lms.getLastKnownLocation(bestProvider);
    }
    
    /**
     * Stays GPS_PROVIDER until locationServiceInitial replaces it with the chosen provider.
     */
    public String bestProvider = LocationManager.GPS_PROVIDER; //最佳資訊提供者

  private OnItemClickListener click= new AdapterView.OnItemClickListener() 
    {
     public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
  long arg3)
     { 
    	// Gallery positions can be far larger than 16, so the raw position is folded onto a tile
    	// slot first.
    	int position = arg2%bitmap3.length;
    	// Slots 6 and 13 satisfy position % 7 == 6 and open the news screen; every other slot
    	// opens the entry's page with its details.
    	if((position%adperpics) == adperpics-1){
     		SQL_order = "SELECT P.name,P.img_icon,S.conText,P.lat,P.lon,P.img,P.phone from Puli_Inf11 As P,Self_Inf01 As S where P.pid=S.pid";
      		Bundle bundle = new  Bundle();
      		bundle.putString("SQL_order", SQL_order);
      		bundle.putInt("x",0);
      		Intent intent_publiclist5 = new Intent(MainActivity.this,Sumactivity_text.class);
      		intent_publiclist5.putExtras(bundle);
      		startActivity(intent_publiclist5);
     	}else{
     		// Subtracting the news tiles before this slot gives the row index: slot 8 → 8 − 1 = 7,
     		// slot 15 → 15 − 2 = 13.
     		int arrayindex = position	-	position/adperpics;
        	String web=strurl[arrayindex];
        	String phone=telphone[arrayindex];
        	String maplat=pulilat[arrayindex];
        	String maplon=pulilon[arrayindex];
        	String name=str[arrayindex];
        	Bundle bundle = new Bundle();
        	bundle.putString("web",web);
        	bundle.putString("phone",phone);
        	bundle.putString("lat",maplat);
        	bundle.putString("lon", maplon);
        	bundle.putString("name", name);
        	Intent newAct = new Intent();
        	newAct.setClass(MainActivity.this,Webview.class);
        	newAct.putExtras(bundle);
        	startActivity(newAct);	
     	}    		
     }
    };
    
    private OnItemSelectedListener click1=new AdapterView.OnItemSelectedListener()

    {
     public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
     { 	
    	// Uses the same slot mapping as click, so the caption shown always matches what a click on
    	// that tile would open.
    	int position = arg2%bitmap3.length;
    	if((position%adperpics) == adperpics-1){
     		tv1.setText("日月潭樂遊打卡");
     	}else{
     		tv1.setText(str[position	-	position/adperpics]);
     	}
     }
     public void onNothingSelected(AdapterView<?> arg0){  }
    };

  /**
   * Scales by a matrix, e.g. a 200×100 bitmap with rates 0.5 and 0.5 becomes 100×50; the filter
   * flag smooths the resampling.
   */
  public static Bitmap zoomBitmap(Bitmap bitmap, float rateWidth,float rateHeight) {  
      int w = bitmap.getWidth();  
      int h = bitmap.getHeight();  
      Matrix matrix = new Matrix();  
      matrix.postScale(rateWidth, rateHeight);
      Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
      return newbmp;  
    } 
   
  
  @Override
	protected void onStart() {
		super.onStart();
	}
  
  @Override
	protected void onStop() {
  	// Only a hint to the VM to collect the bitmaps decoded above; it does not free them.
  	System.gc();
		super.onStop();
	}
    
    
  @Override
	protected void onResume() {
		super.onResume();
		// 開始後跑馬燈動畫
		if(getService){
			// Asks for updates at most every 1000 ms or 1 m of movement, delivered to this
			// activity's empty callbacks.
			lms.requestLocationUpdates(bestProvider, 1000, 1, this);
		}
		
		// Any previous timer is cancelled first, so repeated onResume calls never leave two tasks
		// advancing the gallery.
		if (mTimer!=null) {
            mTimer .cancel();
            mTimer =null;
        }
        if (mTimerTask!=null) {
            mTimerTask .cancel();
            mTimerTask =null;
        }
        mTimer =new Timer();
        
        mTimerTask =new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread; posting through mHandler,
                    // created with the activity on the main thread, moves the gallery calls onto
                    // the UI thread.
                    mHandler.post( new Runnable() {
                        @Override
                        public void run() {       
                            mGallery.onScroll(null, null, 1, 0);
                            // DPAD_RIGHT advances the gallery one item per tick.
                            mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
                        

                        }
                    });
                }
            };
            // First tick after 2 s, then one every 5 s until onPause cancels it.
            mTimer.schedule(mTimerTask , 2000,5000);
		
     	}
	
   @Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs before onStart and onResume, so a provider enabled in settings sets
		// getService in time for onResume to register updates.
		testLocationProvider();
    }
	
   
   @Override
	 protected void onPause() {
		 super.onPause();
		// 離開Activity後停止計時器動畫
		 if(getService){
			 // Pairs with the registration in onResume, so updates stop whenever the screen leaves
			 // the foreground.
			 lms.removeUpdates(this);
			 }
	        if (mTimer!=null) {
	            mTimer .cancel();
	            mTimer =null;
	        }
	        if (mTimerTask!=null) {
	            mTimerTask .cancel();
	            mTimerTask =null;
	        }
	    }
	
   //未按下按鈕先呼叫到那一項，會先呼叫nothing//
   public void onItemSelected(AdapterView<?> parent, View view, int position,long id) { }
   
   public void onNothingSelected(AdapterView<?> parent) { }
   /*按下時觸發事件的方法*/
   public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	   
   }
        
   public boolean onKeyDown(int keyCode, KeyEvent event) {
           boolean returnTrue=true;
           // BACK ends the whole process instead of just finishing this activity.
           if(keyCode==KeyEvent.KEYCODE_BACK){
                System.exit(0);
           }else{
                returnTrue=super.onKeyDown(keyCode, event);
           }
           return returnTrue;
    }

@Override
public void onLocationChanged(Location location) { }
@Override
public void onStatusChanged(String provider, int status, Bundle extras) { }
@Override
public void onProviderEnabled(String provider) { }
@Override
public void onProviderDisabled(String provider) { }
/***********************database**********************/
private void openDataBase()
{//-------------open and create database
dbhelper = new DBHelper(this);//此则用其建构子public DBHelper(Context context)
try{
// A failed copy or open is only logged; dataspendTime still queries through dbhelper right after.
dbhelper.createDataBase();
}catch(IOException e){e.printStackTrace();}}//---------open and create database//---------put data to list view
protected void putDataToListView(){
// dataspendTime runs synchronously on the calling thread, and the dialog is dismissed at its end.
pd=ProgressDialog.show(MainActivity.this, "等待中","資料搜尋中請稍後...");
dataspendTime();
}


   
//===================================================================
private void dataspendTime(){
data=dbhelper.getData(gallery_order);
	
// Seeded with "n/a", so any row whose column 1 holds "n/a" is skipped.
ArrayList<String> SameStr = new ArrayList<String>();
SameStr.add("n/a");
boolean samestring = false;
Item = new ArrayList<HashMap<String, Object>>();

 rows_num=data.getCount();//取得資料表列數
 if(rows_num!=0)
 {
 data.moveToFirst();
 for(int i=0;i<rows_num;i++)
 {
  samestring = false; 
	  for(int j = 0;j<SameStr.size();j++){
		  // Column 1 is compared against the stored entries, which after the seed are column 0
		  // values of kept rows.
		  if(SameStr.get(j).compareTo(data.getString(1))==0){
			  samestring = true;
			  break;
		  }
	  }
	  
	  if(samestring){
		  // Skipped rows must still advance the cursor, or the next pass would read the same row
		  // again.
		  data.moveToNext();
		  continue;
	  }

	  smlinfList.add(data.getString(0));
	  smlinfListweb.add(data.getString(1));
	  smlinfListphone.add(data.getString(2));
	  smlinfListlat.add(data.getString(3));
	  smlinfListlon.add(data.getString(4));
	  SameStr.add(data.getString(0));
	  data.moveToNext();
 }
 // toArray fills the 21-slot array when the list fits, sets the slot after the last entry to null
 // and leaves the rest null; a longer list gets a new array of exactly its size.
 str = smlinfList.toArray(new String[21]);
 strurl = smlinfListweb.toArray(new String[21]);
 telphone = smlinfListphone.toArray(new String[21]);
 pulilat = smlinfListlat.toArray(new String[21]);
 pulilon = smlinfListlon.toArray(new String[21]);
}  
// Also reached when the query returns no rows, in which case str stays null and the other arrays
// stay empty.
pd.dismiss();
 }
   
 
}
