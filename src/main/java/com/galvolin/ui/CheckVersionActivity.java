/*
 * Loads the description page in a WebView with JavaScript enabled and exposes this activity to the
 * page as js2java. The page's startDownload call passes the address to DownloadService and
 * finishes this screen. The close button and back both go through close, which also asks the
 * controller to exit when the update is forced.
 */
package com.galvolin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.service.DownloadService;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

/**
 * Shows the description page of a new version (extra "description_url"). The page starts the
 * update through js2java.startDownload(url). When "force_update" is "1", closing leaves the game.
 */
public class CheckVersionActivity extends Activity {

	private boolean forceUpdate;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(TR.layout.gg_check_activity);

		Intent intent = getIntent();
		// "1".equals is null-safe, so a missing extra, like any value other than "1", means the
		// update is not forced.
		forceUpdate = "1".equals(intent.getStringExtra("force_update"));

		WebView webView = (WebView) findViewById(TR.id.gg_webview_check);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// A plain WebViewClient keeps links loading inside this WebView instead of handing them to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		// Only public methods marked @JavascriptInterface, here startDownload, can be called from
		// the page on API 17 and later.
		webView.addJavascriptInterface(this, "js2java");
		webView.loadUrl(intent.getStringExtra("description_url"));

		findViewById(TR.id.gg_btn_close_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	@JavascriptInterface
	public void startDownload(final String downloadUrl) {
		// Bridge calls arrive on a WebView background thread, so the service start and finish are
		// moved to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Debug.i("CheckVersionActivity", "startDownload " + downloadUrl);
				Intent intent = new Intent(CheckVersionActivity.this, DownloadService.class);
				intent.putExtra("download_url", downloadUrl);
				startService(intent);
				// DownloadService shows its progress over the game's activity.
				finish();
			}
		});
	}

	private void close() {
		if (forceUpdate) {
			// Exit is requested before finish, so closing a forced update leaves the game rather
			// than returning to it.
			GalvolinController.getInstance().requestExitContext();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		close();
	}
}
