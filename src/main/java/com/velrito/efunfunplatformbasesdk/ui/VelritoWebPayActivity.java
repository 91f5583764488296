/*
 * Shows a payment page in a WebView, loading the URL from the intent extra "url" and keeping every
 * link navigation inside the same view. Client callbacks show and hide a progress spinner. Page
 * scripts can call back through the "closeView" bridge to close the screen or report a purchase.
 * The back key walks the web history before finishing. On destroy the WebView cache, the app cache
 * directory and all cookies are cleared.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.appsflyer.AppsFlyerLib;
import com.velrito.core.Form;

import java.io.File;

public class VelritoWebPayActivity extends VelritoBaseView {
    private WebView webPayView;
    private ProgressBar webLoading;
    private String url = "";

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime, so resources with exactly these
        // names must exist in the host app's package.
        setContentView(this.getResources().getIdentifier("velrito_web_paypage", "layout", this.getPackageName()));

        url = getIntent().getStringExtra("url");
        webPayView = (WebView) findViewById(this.getResources().getIdentifier("eff_web_paypage", "id", this.getPackageName()));
        webLoading = (ProgressBar) findViewById(this.getResources().getIdentifier("eff_web_loading", "id", this.getPackageName()));
        
        enableJavaScript();
        // The page is fetched from the network rather than from the WebView cache.
        webPayView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webPayView.requestFocus(View.FOCUS_DOWN);
        webPayView.requestFocusFromTouch();
        webPayView.getSettings().setBuiltInZoomControls(false);
        webPayView.setWebViewClient(new PayWebViewClient());
        webPayView.setWebChromeClient(new PayWebChromeClient());
        webPayView.loadUrl(url);
        webPayView.setVerticalScrollBarEnabled(false);
        webPayView.setHorizontalScrollBarEnabled(false);
        // Exposes this activity's @JavascriptInterface methods, close and sendCoin, to page
        // scripts under the object name closeView.
        webPayView.addJavascriptInterface(this, "closeView");
    }

	@SuppressLint("SetJavaScriptEnabled")
	private void enableJavaScript() {
		webPayView.getSettings().setJavaScriptEnabled(true);
	}


    class PayWebViewClient extends WebViewClient {

        /**
         * Loads every requested URL in this same WebView and returns true, so links never leave
         * for an external browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            webLoading.setVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webLoading.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);

        }


    }

    class PayWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The spinner is hidden and the view made visible only when progress reaches 100;
            // onPageFinished and onReceivedError hide the spinner too.
            if (newProgress == 100) {
                webLoading.setVisibility(View.GONE);
                webPayView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webPayView.clearCache(true);
        // Passing the current time makes clearCacheFolder delete every cache entry last modified
        // before this moment.
        clearCacheFolder(getCacheDir(), System.currentTimeMillis());
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void requestSuccess(Form form) {

    }

    @Override
    public void requestFail(Form form) {

    }

    /**
     * Recursively deletes entries under dir modified before curTime and returns how many deletions
     * succeeded, nested ones included. Children are handled before their folder is tried, since a
     * non-empty directory can't be deleted. A null or non-directory dir returns 0; an exception is
     * printed and the count so far is returned.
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

    @JavascriptInterface
    public void close() {
        finish();
    }

    /**
     * Called from page JavaScript to log a "purchase" event with AppsFlyer, passing the coin
     * string as the event value.
     */
    @JavascriptInterface
    public void sendCoin(String coin) {
        AppsFlyerLib.sendTrackingWithEvent(this, "purchase", coin);
    }

    /**
     * Back steps back in web history when possible and consumes the key; with no history it
     * finishes the activity and still hands the event to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (webPayView.canGoBack()) {
                webPayView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
