/*
 * Hosts a share list page in a WebView. The page lets the user share a link or send invitations,
 * and each success is recorded with the server. The HTML is fetched by a request object and loaded
 * with the share-list endpoint as its base URL. The page then calls back into this activity
 * through the "js2java" bridge: resultTab remembers the selected tab, resultData starts a link
 * share, and result starts an invitation. Each successful share or invitation uploads an event and
 * then reloads the list for the current tab. A ShareInfo passed in the intent identifies the share
 * context for every request.
 */
package com.galvolin.ui.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.ShareInfo;
import com.galvolin.event.exevent.ActivityResultEvent;
import com.galvolin.event.handler.InvitationHandler;
import com.galvolin.event.handler.ShareHandler;
import com.galvolin.manager.ShareManager;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.FacebookShareListRequest;
import com.galvolin.network.UploadEventRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareWebActivity extends Activity

{
	private WebView webView;

	/**
	 * Built once per instance from the network base URL. It serves two purposes: it is the base
	 * URL for loaded HTML, and its host decides which links stay inside the WebView.
	 */
	private final String shareListUrl = NetworkUtil.getBaseUrl() + "/api/fbshare/get_share_list";

	private ShareInfo shareInfo;

	/**
	 * Starts empty and is replaced only by the page through resultTab. Every reload sends the
	 * current value, so the list reopens on the tab the user last chose.
	 */
	private String tab = "";

	public String getTab() {
		return tab;
	}

	/**
	 * Fetches the list HTML and loads it into the WebView. Errors thrown while building or
	 * starting the request are only logged, and a failed response leaves the current page as it
	 * is.
	 */
	protected void loadShareList(Activity activity, ShareInfo shareInfo, String tab, final String baseUrl) {
		try {
			new FacebookShareListRequest(activity, shareInfo, tab) {
				@Override
				protected void onFailed(int error_code, String error_desc) {

				}

				@Override
				protected void onSucceeded(final String html) {
					// WebView must only be touched on the main thread, so the HTML is posted there
					// instead of being loaded from the callback's thread.
					GalvolinController.getInstance().post2MainThread(new Runnable() {

						@Override
						public void run() {
							webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
						}
					});

				}

			}.connect();
		} catch (Exception e) {
			Debug.e(e);
		}
	}

	public void setTab(String tab) {
		this.tab = tab;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Results are broadcast as an event so that whichever component started the activity
			// can pick up its own request code. Exceptions are logged so that super still runs.
			ActivityResultEvent event = new ActivityResultEvent(requestCode, resultCode, data);
			GalvolinController.getInstance().getEventManager().dispatchEvent(event);
		} catch (Exception e) {
			Debug.e("onActivityResult throw exception");
			Debug.e(e);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	@JavascriptInterface
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This has to come before setContentView below, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent i = getIntent();

		try {
			// If the extra is not a ShareInfo, the cast throws and the activity closes before any
			// layout is set. A missing extra instead yields null, which is passed on unchanged.
			shareInfo = (ShareInfo) i.getSerializableExtra("shareInfo");
		} catch (Exception e) {
			Debug.w(e);
			finish();
			return;
		}

		setContentView(TR.layout.gg_share_activity);

		webView = (WebView) findViewById(TR.id.gg_webview_share);
		webView.setBackgroundColor(2);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setBlockNetworkImage(false);
		webView.setWebChromeClient(new WebChromeClient());
		// Links are routed three ways. A URL beginning with the "gavegamesystem" prefix has that
		// prefix stripped, and the rest is opened by an external app. A link on the share-list
		// host is loaded here. Any other link goes to an external viewer.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				try {
					if (url.startsWith("gavegamesystem")) {
						String newUrl = url.substring("gavegamesystem".length());
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
						startActivity(intent);
					} else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(shareListUrl).getHost())) {
						webView.loadUrl(url);
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				} catch (Exception e) {
					Debug.w("ShareWebActivity", "shouldOverrideUrlLoading");
					Debug.w(e);
				}

				// Returning true tells the WebView not to load the URL itself, so links on the
				// list host only load through the explicit loadUrl call above.
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of proceeding, so pages with certificate
				// problems are never shown.
				handler.cancel();
			}
		});

		// Exposes this activity's @JavascriptInterface methods (result, resultData, resultTab) to
		// page scripts under the name "js2java".
		webView.addJavascriptInterface(this, "js2java");

		webView.setWebContentsDebuggingEnabled(true);

		// The first load uses the initial empty tab. Later loads, from refresh or after an upload,
		// use whatever tab the page has set since.
		loadShareList(ShareWebActivity.this, shareInfo, getTab(), shareListUrl);

		findViewById(TR.id.gg_btn_close_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(TR.id.gg_btn_share_refresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadShareList(ShareWebActivity.this, shareInfo, getTab(), shareListUrl);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. With no history left it closes the activity. The
		// key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Called from page script with invitation text. On success the invited recipients are uploaded
	 * as event type "2" under "fb_to", and the list is reloaded so the page shows the new state.
	 * Cancel and failure do nothing.
	 */
	@JavascriptInterface
	public void result(final String title, final String message) {
		Debug.i("ShareWebActivity result ", "JavascriptInterface " + " message=" + message + "titie=" + title);

		GalvolinPlatform.requestInvitation(ShareWebActivity.this, title, message, new InvitationHandler() {

			@Override
			protected void onInvitationCancel() {

			}

			@Override
			protected void onInvitationFailed() {

			}

			@Override
			protected void onInvitationSuccess(List invitationScope) {

				try {
					JSONArray invitationToJsonArray = new JSONArray();
					// Each recipient entry is copied in order into a JSON array, so two recipients
					// give a body such as {"fb_to":[a,b]}.
					for (int i = 0; i < invitationScope.size(); i++) {
						invitationToJsonArray.put(invitationScope.get(i));
					}
					JSONObject content = new JSONObject();
					content.put("fb_to", invitationToJsonArray);

					new UploadEventRequest(ShareWebActivity.this, shareInfo, "2", content.toString()) {

						@Override
						protected void onFailed(int error_code, String error_desc) {

						}

						@Override
						protected void onUploadSucceeded() {
							loadShareList(ShareWebActivity.this, shareInfo, getTab(), shareListUrl);
						}
					}.connect();
				} catch (JSONException e) {
					Debug.e(e);
				}

			}
		});

	}

	/**
	 * Called from page script with the link to share. A null link is ignored.
	 */
	@JavascriptInterface
	public void resultData(final String url) {
		Debug.i("ShareWebActivity resultData", "url = " + url);
		if (url == null)
			return;

		// JavaScript bridge methods run on a WebView background thread, not the UI thread, so the
		// share request is started from the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ShareManager.ShareRequest shareRequest = new ShareManager.ShareRequest();
				shareRequest.setTargetLink(url);
				// Only the link is set on the request, and the share always targets the platform
				// registered as "Facebook".
				GalvolinPlatform.requestShare(ShareWebActivity.this, "Facebook", shareRequest, new ShareHandler() {

					@Override
					protected void onPlatformDisabled() {

					}

					@Override
					protected void onPlatformNotSupport() {

					}

					@Override
					protected void onShareFailed() {

					}

					@Override
					protected void onShareSuccess(String platformName) {

						JSONObject content = new JSONObject();
						try {
							content.put("content_url", url);
							// A successful share is recorded as event type "1", with the shared
							// link under "content_url". The list is reloaded only after the upload
							// succeeds.
							new UploadEventRequest(ShareWebActivity.this, shareInfo, "1", content.toString()) {

								@Override
								protected void onFailed(int error_code, String error_desc) {

								}

								@Override
								protected void onUploadSucceeded() {
									loadShareList(ShareWebActivity.this, shareInfo, getTab(), shareListUrl);
								}
							}.connect();
						} catch (JSONException e) {

						}
					}

					@Override
					protected void onUserCancel() {

					}
				});

			}
		});

	}

	@JavascriptInterface
	public void resultTab(final String tab) {
		Debug.i("ShareWebActivity resultTab  ", "JavascriptInterface " + " tab=" + tab);
		setTab(tab);
	}

}
