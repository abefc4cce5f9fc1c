/*
 * Shows a place's web page with dial and map buttons, driven by the intent extras web, phone, lat,
 * lon and name. onCreate reads the extras and loads either the given page or a Google search for
 * the name. It hides the dial button when the number is missing or the device reports no network
 * operator. MyWebViewClient keeps link clicks inside this view and replaces failed pages with
 * errorHtml, so that string is set before the first load. onKeyDown walks the page history before
 * Back leaves the activity.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Webview_activity extends Activity {
	WebView mWebView;
	private String web ,phone ,lat ,lon ,name ,nweb;
	private String errorHtml = "";
	private String Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type>9 ORDER BY type";
	WebViewClient mWebViewClient = new WebViewClient()
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview2);
		Button btnphone = (Button) findViewById(R.id.main_phone);
		TextView phone_text = (TextView) findViewById(R.id.text_viplab);

		Button publiclist = (Button) findViewById(R.id.button1);
		publiclist.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Replaces the whole content view, so the web view and buttons wired below are no
				// longer on screen after this click.
				setContentView(R.layout.sunactivitytext);
				setTitle("活動說明");
			}
		});
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Assigned before loadUrl runs, because onReceivedError may read it during the first load.
		errorHtml = "<html><body><h1>目前沒有網路連線喔...<br>或是該網頁不能在此App使用!</h1></body></html>";
		
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setUseWideViewPort (true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(Webview_activity.this);
		
		// The extras are read without checks; web and phone are later compared with equals, so the
		// starting intent must supply both keys.
		Bundle bundle = this.getIntent().getExtras();
		web = bundle.getString("web");
		phone=bundle.getString("phone");
		lat=bundle.getString("lat");
		lon=bundle.getString("lon");
		name=bundle.getString("name");
		
		setTitle(name);
		
		//判斷有沒有門號的方式
		TelephonyManager mTelManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		//判斷有沒有電話
		if (mTelManager.getNetworkOperator().equals("")) {
			//判斷有沒有門號 , 沒門號的話就不給他顯示

			btnphone.setVisibility(View.GONE);
			// Without a network operator the number is shown as plain text in place of the dial
			// button.
			phone_text.setVisibility(View.VISIBLE);
			phone_text.setTextSize(24);
			phone_text.setText("電話: "+phone);
			phone_text.setGravity(Gravity.CENTER);
		}
		// Fallback page: a search for the name prefixed with the town name.
		nweb = "http://www.google.com.tw/search?hl=zh-TW&source=hp&q=埔里 "+name+"&btnG=Google+%E6%90%9C%E7%B4%A2&aq=f&oq=";
		// The strings "null", "" and "no" all mean there is no page, so each of them loads the
		// search instead.
		if (web.equals("null")){
			mWebView.loadUrl(nweb);
		}else if (web.equals("")){
			mWebView.loadUrl(nweb);
		}else if(web.equals("no")){
			mWebView.loadUrl(nweb);
		}else {
			mWebView.loadUrl(web);
		}
		
		
		// INVISIBLE keeps the button's layout space, unlike the GONE used above, so the other
		// views do not shift.
		if (phone.equals("null")){
			btnphone.setVisibility(View.INVISIBLE);	
		}else if (phone.equals("")){
			btnphone.setVisibility(View.INVISIBLE);	
		}else if(phone.equals("no")){
			btnphone.setVisibility(View.INVISIBLE);	
		}
		
		btnphone.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View phone_view)
			{
				// Repeats the sentinel test because the button can still be visible on a device
				// with an operator; "no" is not checked here.
				if (phone.equals("null")){
					Toast.makeText(Webview_activity.this, "尚無電話資訊", Toast.LENGTH_SHORT).show();
				}else if (phone.equals("")){
					Toast.makeText(Webview_activity.this, "尚無電話資訊", Toast.LENGTH_SHORT).show();
				}else {

					Uri uri = Uri.parse("tel:" + phone);
					// ACTION_DIAL only opens the dialer with the number filled in; if no app can
					// handle it, startActivity throws and the dialog below explains.
					try {
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
					} catch (Exception e) {
						dialog.setTitle("Title");
						dialog.setMessage("現在的裝置沒有撥打電話的功能!");
						dialog.setCancelable(false);
						dialog.setPositiveButton("我知道了!!",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										//这里只是一个消息框，没多大用处
										Toast.makeText(Webview_activity.this, "收到", Toast.LENGTH_SHORT).show();
									}
								});
						dialog.show();

					}
				}

			}
		});
		
		Button btnmap = (Button) findViewById(R.id.main_map1);
		btnmap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty lat means no coordinates, so the map searches by name; otherwise it
				// uses a point, e.g. lat 23.86 and lon 120.91 give q=23.86,120.91.
				if(lat.length()<1){
					Uri uri = Uri.parse("https://maps.google.com/maps?q=埔里 "+name);
					Intent it = new Intent( Intent.ACTION_VIEW, uri);
					startActivity(it);
				}else{
					Uri uri = Uri.parse("https://maps.google.com/maps?q="+lat+","+lon);
					Intent it = new Intent( Intent.ACTION_VIEW, uri);
					startActivity(it);
				}

			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack())
		{
			mWebView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble
		// up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returning true after loadUrl keeps every navigation in this WebView instead of handing it to
	 * a browser.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);	//使用自己的WebView組件來顯示Url資訊
			return true;
		}
		//網頁開始讀取時
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		//網頁結束讀取時
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		//網頁讀取錯誤時

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A null base URL is passed because the error page has no links or relative resources
			// to resolve.
			view.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null);	//顯示錯誤訊息
		}
	}





}
