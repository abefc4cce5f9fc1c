/*
 * Shows a local HTML page from the app assets in a zoomable WebView and offers two buttons that
 * open other screens. The WebView's client keeps followed links inside the view, and its chrome
 * client copies each non-blank page title into the activity title. One button opens AllMap with no
 * extras. The other sends the three route strings under "bus" and the number 3 under "x" to
 * OtherList. A static helper returns a scaled copy of a bitmap.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

public class Picture_Map extends Activity {
	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;
	private ImageView imageView;
	private Bitmap bitmap;
	private DisplayMetrics dm;
	private String bustitle;
	private String bus[] = {"日月潭-台中","魚池鄉-溪頭","魚池鄉-日月潭"};
	
	WebView yWebView = null;  
	
    WebViewClient mWebViewClient = new WebViewClient() {  
        @Override  
        public boolean shouldOverrideUrlLoading (WebView view, String url) {  
            //設定在webView點選開啟的網址仍在當前頁面開啟，否則會以瀏覽器開啟  
            view.loadUrl(url);  
            // Returning true tells the WebView the navigation was handled here, since loadUrl
            // above has already started it in this view.
            return true;  
        }  
    };  
    

    WebChromeClient mWebChromeClient = new WebChromeClient() {  
         @Override  
        public void onReceivedTitle (WebView view, String title) {  
            // Null or whitespace-only titles are ignored, so the previous activity title stays.
            if ( title !=null && title.trim().length() !=  0) {  
                //設定標題為網頁上的標題  
                 setTitle(title);  
            }  
         }  
     };  

 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture__map);
		 dm = new DisplayMetrics();
		 // Fills dm with the default display's size and density.
		 getWindowManager().getDefaultDisplay().getMetrics(dm);	
		 
		 Button onlineMapbtn = (Button)findViewById(R.id.onlineMapbtn);
		 Button trafficbtn = (Button)findViewById(R.id.trafficbtn);
		 
		 yWebView = (WebView)findViewById(R.id.webview);
		 yWebView.getSettings().setBuiltInZoomControls(true);
		 yWebView.getSettings().setSupportZoom(true);
		 yWebView.getSettings().setUseWideViewPort(true);
		 yWebView.setWebViewClient(mWebViewClient);
		 yWebView.setWebChromeClient(mWebChromeClient);
		 yWebView.loadUrl("file:///android_asset/example.html");
	
		 onlineMapbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent_map = new Intent(Picture_Map.this, AllMap.class);
				startActivity(intent_map);
			}
		});
		
		trafficbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle busa = new Bundle();
				Intent newAct = new Intent();
				busa.putStringArray("bus", bus);
				// OtherList receives the route array and the value 3 together in one Bundle.
				busa.putInt("x", 3);
				newAct.putExtras(busa);
				newAct.setClass(Picture_Map.this, OtherList.class);
				startActivity(newAct);
				
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: the screen finishes, and returning true stops the default back
		// handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
	        System.gc();
	    	onDestroy();
	        finish();
	        return true;
		}
       return super.onKeyDown(keyCode, event);
    }
	 
	 /**
	  * Scales width and height by separate factors with filtering on. For example, a 200x100
	  * bitmap with rates 1.5 and 0.5 gives a 300x50 result.
	  */
	 public static Bitmap zoomBitmap(Bitmap bitmap, float rateWidth, float rateHeight) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(rateWidth, rateHeight);
			Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			return newbmp;
		}
	 
}
