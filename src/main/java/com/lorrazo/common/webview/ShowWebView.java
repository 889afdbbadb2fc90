/*
 * Shows a web page inside the app; the nested parser routes http and https URLs here as the "url"
 * extra. onCreate fills the header, adds the optional right button, sets JavaScript and zoom,
 * attaches the progress client and only then loads the page. webView, progressBar and buttonUrl
 * are package-visible so PageProgressClient and HeaderButtonClickListener can reach them. The back
 * key walks the page history first and leaves the screen only when no page is left.
 */
package com.lorrazo.common.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.common.R;
import com.lorrazo.common.helpers.ActivityHelper;

/**
 * In-app web page. Extras: url, title, zoom ("0" turns zooming off), and btn_cap with btn_url for a
 * header button that opens an app URL.
 */
public class ShowWebView extends Activity {
	/**
	 * Opens http and https pages in this screen.
	 */
	public static final class WebViewUrlParser implements AppUrlParserIntf {
		@Override
		public String getParserName() { return "WebViewUrlParser"; }
		@Override
		public String getDescribe() { return "http://..., https://..."; }
		@Override
		public String getSampleUrl() { return "http://127.0.0.1/"; }
		/**
		 * Only the http prefix is reported as the protocol, although isMyUrl also accepts https.
		 */
		@Override
		public String getUrlProtocol() { return "http://"; }
		@Override
		public boolean isMyUrl(String url) {
			return url.startsWith("http://") || url.startsWith("https://");
		}
		@Override
		public boolean gotoUrl(Context context, String url) {
			if (!isMyUrl(url))
				return false;
			Bundle b = new Bundle();
			// The whole URL is passed on unchanged as the page to load.
			b.putString("url", url);
			UserApp.openActivity(context, ShowWebView.class, false, b);
			return true;
		}
	}

	WebView webView;
	ProgressBar progressBar;
	String buttonUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comm_show_web_view);
		Bundle extras = getIntent().getExtras();
		ActivityHelper header = new ActivityHelper();
		header.init(this);
		header.titleText.setText(extras.getString("title"));
		buttonUrl = extras.getString("btn_url");
		// The button is shown and wired only when both caption and target are present; otherwise
		// it keeps the layout's own state.
		if (extras.getString("btn_cap") != null && buttonUrl != null) {
			((Button) header.rightButton).setText(extras.getString("btn_cap"));
			header.rightButton.setVisibility(View.VISIBLE);
			header.rightButton.setOnClickListener(new HeaderButtonClickListener(this));
		}
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Any value other than "0", a missing extra included, leaves zoom on.
		boolean zoom = !"0".equals(extras.getString("zoom"));
		settings.setSupportZoom(zoom);
		settings.setBuiltInZoomControls(zoom);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new PageProgressClient(this));
		webView.loadUrl(extras.getString("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history; returning true consumes the key so the
		// activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
