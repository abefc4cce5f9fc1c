/*
 * Shows a place's web page in a WebView, with buttons to dial its phone and to open it in Google
 * Maps. The web, phone, lat, lon and name strings come from the starting intent's extras. A URL of
 * "null", empty or "no" is replaced by a Google search for the name, and the same three phone
 * values hide the dial button. MyWebViewClient keeps every link inside the WebView and swaps in a
 * local error page when loading fails, while the back key steps through the WebView history first.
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

/**
 * WebView內嵌html語法
 * 
 * 
 */
public class Webview extends Activity {
	WebView mWebView;
	private String web;
	private String phone;
	private String lat;
	private String lon;
	private String nweb;
	private String name;
	/**
	 * Filled in onCreate and read by MyWebViewClient.onReceivedError.
	 */
	private String errorHtml = "";
	private String Sql_order = "SELECT name,phone,lat,lon,url FROM SML_Info where type>9 ORDER BY type";

	// 處理不進webview
	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		Button btnphone = (Button) findViewById(R.id.main_phone);
		TextView phone_text = (TextView) findViewById(R.id.text_viplab);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 網頁沒辦法開的時候，出現的警告網頁
		errorHtml = "<html><body><h1>目前沒有網路連線喔...<br>或是該網頁不能在此App使用!</h1></body></html>";
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// Set before the first loadUrl below, so the first page and its links already pass through
		// MyWebViewClient.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);

		final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
				this);

		// The extras are read without null checks, and web, phone and lat are dereferenced below,
		// so the caller must supply all three.
		Bundle bundle = this.getIntent().getExtras();
		web = bundle.getString("web");
		phone = bundle.getString("phone");
		lat = bundle.getString("lat");
		lon = bundle.getString("lon");
		name = bundle.getString("name");

		this.setTitle(name);

		//判斷電信
		TelephonyManager mTelManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// An empty operator code is treated as no mobile network: the dial button is removed and
		// the number is shown as large, centred text instead.
		if (mTelManager.getNetworkOperator().equals("")) {
			btnphone.setVisibility(View.GONE);
			phone_text.setVisibility(View.VISIBLE);
			phone_text.setTextSize(24);
			phone_text.setText("電話: " + phone);
			phone_text.setGravity(Gravity.CENTER); // 文字置中
		}
		
		nweb = "http://www.google.com.tw/search?hl=zh-TW&source=hp&q=埔里 "
				+ name + "&btnG=Google+%E6%90%9C%E7%B4%A2&aq=f&oq=";
		// 判斷有沒有網頁
		if (web.equals("null")) {
			
			// "null" is compared as text, like the empty string and "no"; all three mean there is
			// no site, so the search page is loaded.
			mWebView.loadUrl(nweb);

		} else if (web.equals("")) {
			
			mWebView.loadUrl(nweb);

		} else if (web.equals("no")) {
			
			mWebView.loadUrl(nweb);
		} 
		//有網頁的話，用網頁當主頁
		else {
			
		
			mWebView.loadUrl(web);
		}
		// 判斷有沒有電話
		if (phone.equals("null")) {
			// These values hide the button but keep its space; the click handler below still
			// guards against "null" and empty.
			btnphone.setVisibility(View.INVISIBLE);

		} else if (phone.equals("")) {
			btnphone.setVisibility(View.INVISIBLE);

		} else if (phone.equals("no")) {
			btnphone.setVisibility(View.INVISIBLE);
		}

		// 撥號頁面
		btnphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phone.equals("null")) {
					Toast.makeText(Webview.this, "尚無電話資訊", Toast.LENGTH_SHORT)
							.show();
				} else if (phone.equals("")) {
					Toast.makeText(Webview.this, "尚無電話資訊", Toast.LENGTH_SHORT)
							.show();
				} else {
					// tel
					Uri uri = Uri.parse("tel:" + phone);
					// startActivity throws when no app can handle ACTION_DIAL, and the dialog then
					// says the device cannot place calls.
					try {
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
					} catch (Exception e) {
						dialog.setTitle("Title");
						dialog.setMessage("現在的裝置沒有撥打電話的功能!");
						dialog.setCancelable(false);
						dialog.setPositiveButton(
								"我知道了!!",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Yes button clicked, do something
										Toast.makeText(Webview.this, "收到",
												Toast.LENGTH_SHORT).show();
									}
								});

						// ALERT MESSAGE
						dialog.show();
					}

				}

			}
		});

		// 路線Googlmap轉
		Button btnmap = (Button) findViewById(R.id.main_map1);
		btnmap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An empty latitude falls back to a map search by name; otherwise lat and lon are
				// sent as a coordinate query.
				if (lat.length() < 1) {
					Uri uri = Uri
							.parse("https://maps.google.com/maps?q=埔里 " + name);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} else {
					// geo
					Uri uri = Uri.parse("https://maps.google.com/maps?q="
							+ lat + "," + lon);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}

			}
		});

	}

	/** 按鈕動作 **/

	// 按上一頁會回上一頁，而不是直接離開app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the previous page while the WebView has history; only after that does
		// the key reach the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * WebViewClient和WebChromeClient主要處理影響到webview的各種事件的回撥。
	 * 
	 */
	public class MyWebViewClient extends WebViewClient {

		// 處理不進webview
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		// 進行網頁更新
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		// 完成網頁更新
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		// 顯示網頁失敗時的錯誤訊息
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The failed page is replaced by errorHtml, loaded as UTF-8 data with no base URL.
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8",
					null);
		}
	}

}
