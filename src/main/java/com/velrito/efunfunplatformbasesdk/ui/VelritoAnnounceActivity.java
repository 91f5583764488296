/*
 * Shows an announcement page in a WebView inside a full-screen VelritoBaseView activity, loading
 * the URL passed as the "url" intent extra. onCreate configures the WebView and attaches two
 * callbacks: the page client hides the WebView and shows the progress bar when a page starts, and
 * the chrome client swaps them back once progress reaches 100. Closing by the back key or the
 * close button tells the platform's announce listener with code 0 before finishing. onDestroy
 * clears the WebView cache and the app cache folder.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.File;

@ContentViewInject(name = "velrito_announcement_layout", defType = "layout")
public class VelritoAnnounceActivity extends
		VelritoBaseView {
	
	@ViewInject(name = "eff_announce_loading")
	private ProgressBar loadingBar;
	@ViewInject(name = "eff_announce_close",onClick="onClick")
	private Button buttonClose;
	@ViewInject(name = "eff_announce_webview")
	private WebView webView;
	@ViewInject(name = "eff_announce_text")
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		// Settings and clients are installed before loadUrl so the first page already uses them.
		setWebView();
		webView.loadUrl(url);
	}

	private void setWebView() {

		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// A wide viewport with overview mode lays pages out at their declared width and starts
		// them zoomed out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		webView.requestFocus(View.FOCUS_DOWN);
		webView.requestFocusFromTouch();
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setWebViewClient(new AnnounceWebViewClient());
		webView.setWebChromeClient(new AnnounceChromeClient());
	}

	class AnnounceWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and returning true marks the navigation
			// as handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadingBar.setVisibility(View.VISIBLE);
			// The WebView stays hidden until AnnounceChromeClient sees progress 100, so a partly
			// loaded page is not shown.
			webView.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Errors only hide the progress bar; the WebView becomes visible again only through
			// onProgressChanged reaching 100.
			loadingBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
			loadingBar.setVisibility(View.GONE);
		}
	}

	class AnnounceChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Only the final value 100 swaps the bar for the page; intermediate progress values
			// change nothing.
			if (newProgress == 100) {
				loadingBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Recursively deletes entries under dir that were last modified before curTime and returns how
	 * many deletes succeeded, counting files and directories alike. A subdirectory is emptied
	 * first so that its own delete can then succeed. A null dir or a non-directory gives 0, and an
	 * exception during the walk is printed and ends it with the count reached so far.
	 */
	protected int clearCacheFolder(File dir, long curTime) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, curTime);
					}
					if (child.lastModified() < curTime) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing the current time makes clearCacheFolder remove every entry in the cache dir
		// modified before this moment.
		webView.clearCache(true);
		clearCacheFolder(getCacheDir(), System.currentTimeMillis());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed here: the listener is told with code 0 and the activity finishes. Other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			VelritoBasePlatform.getInstance().getAnnounceListener()
					.announceActivityClose(this, 0);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * This activity starts no request of its own, so both result hooks are left empty.
	 */
	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}
	
	@Override
	public void setLandScape(){
		// Sizes are fractions of the screen measured by su; text sizes are pixels, so on a
		// 1280-wide screen the text is 1280*0.03515625 = 45px.
		su.setViewLayoutParams(textView, 0.1875f, 0.11111111f);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth()*0.035156250f);
		su.setViewLayoutParams(buttonClose, 0.04296875f, 0.07638889f);
		su.setViewLayoutParams(webView, 1f, 0.8888889f);
		su.setViewLayoutMagin(loadingBar, 0.3888889f, 1);
	}
	
	@Override
	public void setVertical(){
		// Portrait text is also a fraction of the screen width: on a 720-wide screen it is
		// 720*0.06944445 = 50px.
		su.setViewLayoutParams(textView, 0.33333334f, 0.070312500f);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth()*0.06944445f);
		su.setViewLayoutParams(buttonClose, 0.083333336f, 0.046875000f);
		su.setViewLayoutParams(webView, 1f, 0.929687500f);
		su.setViewLayoutMagin(loadingBar, 0.351562500f, 1);
	}
	
	
	public void onClick(View v){
		if(v==buttonClose){
			VelritoBasePlatform.getInstance().getAnnounceListener().announceActivityClose(this, 0);
			this.finish();
		}
	}
}
