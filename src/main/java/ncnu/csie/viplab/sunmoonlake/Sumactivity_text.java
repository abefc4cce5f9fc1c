/*
 * Shows a menu screen whose first three buttons open Searchactivitylist with a category query and
 * the matching x, and whose fourth replaces the layout, finishes this screen and opens an external
 * page. The query strings match the ones Searchactivitylist builds for searches, so a later search
 * stays in the same category.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class Sumactivity_text extends Activity {
    /** Called when the activity is first created. */
	
	
	private String SQL_order="";
	WebView mWebView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.inside_scrollview);
		
		this.setTitle("日月潭樂遊打卡活動");
		
		Button publiclistfd = (Button) findViewById(R.id.aa);
		publiclistfd.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				Bundle bundle = new Bundle();
				// The type and x pairs must agree with Searchactivitylist: type 11 with x 5, 10
				// with 6, and 9 with 7; no "Title" is sent, so the search box starts from whatever
				// Createlayout reads.
				SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type="
					+ 11;
				Sumactivity_text.this.setTitle("日月潭樂遊打卡活動");
				bundle.putString("SQL_order", SQL_order);
				bundle.putInt("x", 5);
				Intent intent_publiclist = new Intent(
						Sumactivity_text.this, Searchactivitylist.class);
				intent_publiclist.putExtras(bundle);
				startActivity(intent_publiclist);
			}
		});
		Button publiclisthl = (Button) findViewById(R.id.bb);
		publiclisthl.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type="
					+ 10;
				Sumactivity_text.this.setTitle("日月潭樂遊打卡活動");
				bundle.putString("SQL_order", SQL_order);
				bundle.putInt("x", 6);
				Intent intent_publiclist = new Intent(
						Sumactivity_text.this, Searchactivitylist.class);
				intent_publiclist.putExtras(bundle);
				startActivity(intent_publiclist);
			}
		});
		Button publiclistpy = (Button) findViewById(R.id.cc);
		publiclistpy.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				SQL_order = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type="
					+ 9;
				Sumactivity_text.this.setTitle("日月潭樂遊打卡活動");
				bundle.putString("SQL_order", SQL_order);
				bundle.putInt("x", 7);
				Intent intent_publiclist = new Intent(
						Sumactivity_text.this, Searchactivitylist.class);
				intent_publiclist.putExtras(bundle);
				startActivity(intent_publiclist);
			}
		});
		Button tea = (Button) findViewById(R.id.dd);
		tea.setOnClickListener(new Button.OnClickListener() {
		// Returning true after loading the URL in the same view keeps followed links inside that
		// WebView.
		WebViewClient mWebViewClient = new WebViewClient() {
               
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					view.loadUrl(url);
					return true;
				}
			};
			public void onClick(View v) {
				// finish only marks the screen to close, so the code after it in this method still
				// runs.
				Sumactivity_text.this.setContentView(R.layout.newswebview);
		    	Sumactivity_text.this.finish();
//開啓 fb 路徑
		    	Sumactivity_text.this.setTitle("FB上傳頁面");
		    	String facebookUrl = "https://www.facebook.com/sunmoonlaketw/?fref=ts";
		    	
		    	try {
		    	    int versionCode = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
		    	    if (versionCode >= 3002850) { //newer versions of fb app
		    	        Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
		    	        startActivity(new Intent(Intent.ACTION_VIEW, uri));
		    	    } else { //older versions of fb app  
		    	    	
		    	    	mWebView = (WebView)findViewById(R.id.webview);
		    	    	mWebView.loadUrl("https://www.facebook.com/sunmoonlaketw/?fref=ts");
		    	    }                      
		    	} 
		    	
		    	catch (Exception e) {
		    	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))); //normal web url
		    	}
			}
		});
	}
}
