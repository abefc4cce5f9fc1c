/*
 * Shows one news source chosen by the integer extra "x" from the caller. Cases 1, 2 and 4 load a
 * fixed page into a zoomable WebView, and case 3 hands off to Sumactivity_text. The shared
 * WebViewClient keeps followed links inside the same view.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Newslist extends Activity {
	WebView mWebView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newswebview);
		Intent intent = getIntent();
		final Bundle pass = intent.getExtras();
		final int x = pass.getInt("x");
		mWebView = (WebView) findViewById(R.id.webview);
		// The client is set before any load, so links clicked on the first page already stay in
		// this view.
		mWebView.setWebViewClient(mWebViewClient);
		// Wide viewport together with overview mode scales the page so it fits the screen width.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		// If "x" is missing, getInt returns 0, so case 0 only sets a title and loads nothing.
		// Values outside 0 to 4 leave the default title and an empty view.
		switch (x) {
		case 0:
			setTitle("活動消息");
			
			break;
		case 1:
			setTitle("魚池鄉公所");
			mWebView.loadUrl("http://www.yuchih.gov.tw/");
			break;
		case 2:
			setTitle("日月潭國家風景區管理處");
			mWebView.loadUrl("http://www.sunmoonlake.gov.tw/Mobile/");
			break;
		case 3:
			setTitle("日月潭樂遊打卡活動");
			final Intent intent_picturemap = new Intent(this, Sumactivity_text.class);
			// This activity finishes before the next screen starts, so pressing Back there returns
			// to the caller instead of to an empty web view.
			finish();
			startActivity(intent_picturemap);	
			break;
		case 4:
			setTitle("埔里大玩家APP下載");
			mWebView.loadUrl("https://play.google.com/store/apps/details?id=com.vippuli&hl=zh_HK");
			break;
		}
	}

	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};

}
