/*
 * Shows the user center web page inside a WebView. The page is opened by a POST whose body carries
 * encrypted session, app and package parameters. Page script controls the screen through the
 * "js2java" bridge: it can read session info, open an external link, switch accounts, or close the
 * screen. Navigation stays in the WebView only for http(s) links on the user center host. When the
 * screen closes, either through the bridge or through the back-key dialog, a guest account is
 * checked with the server, and the stored login type is updated if the account is no longer a
 * guest.
 */
package com.galvolin.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.AccountEvent;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.UserInfoRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OriginalUserCenterWebActivity extends Activity {

	private WebView webView;

	/**
	 * Returns the builder rather than a shown dialog, so the caller decides when to create and
	 * show it. The positive button closes the activity and the negative one just dismisses the
	 * dialog.
	 */
	public AlertDialog.Builder createExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(TR.string.gg_user_center_title_text);
		builder.setTitle(TR.string.gg_user_center_exit_text);
		builder.setPositiveButton(TR.string.gg_paymengt_alertdialog_positive_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNegativeButton(TR.string.gg_paymengt_alertdialog_neutral_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder;
	}

	/**
	 * Only runs while the login type is "guest", and it reads the active user's id and token, so
	 * an active user is expected then. An empty guest flag from the server means the account is no
	 * longer a guest. Failures leave the login type unchanged.
	 */
	public void convertGuestAccount() {
		if (GalvolinController.getInstance().getLoginType().equals("guest")) {
			new UserInfoRequest(GalvolinController.getInstance().getUserSession().getActiveUser().getUserId(),
					GalvolinController.getInstance().getUserSession().getActiveUser().getToken()) {

				@Override
				protected void onUserInfoReceived(String userId, String accountName, String guestFlag, String email,
						String phone, String avatar, String nickname) {
					if (guestFlag.equals("")) {
						GalvolinController.getInstance().setLoginType("notguest");
					}
				}

				@Override
				protected void onFailed(int error_code, String error_desc) {

				}

			}.connect();
		}
	}

	/**
	 * Called from page script. The guest check is started before finishing, and its result is
	 * applied when the request returns.
	 */
	@JavascriptInterface
	public Boolean closeDialog() {
		convertGuestAccount();
		finish();
		return true;
	}

	@JavascriptInterface
	public void feedbackProblems(String url) {
		// Opens the given link in an external app. A bad or unhandled link is silently ignored.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public String getInfo() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		try {
			Intent intent = getIntent();
			String userId = intent.getStringExtra("userId");
			String login_token = intent.getStringExtra("loginToken");

			paramsMap.put("app_id", GalvolinController.getInstance().getAppId());
			paramsMap.put("channel_id", GalvolinController.getInstance().getChannelId());
			paramsMap.put("user_id", userId);
			paramsMap.put("login_token", login_token);
			paramsMap.put("udid", GalvolinController.getInstance().getSystemInfo().udid);
			paramsMap.put("lang", GalvolinController.getInstance().getAppLanguage());

		} catch (Exception e) {
			Debug.w(e);

		}
		JSONObject object = new JSONObject(paramsMap);
		return object.toString();
	}

	@Override
	@JavascriptInterface
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(TR.layout.gg_user_center_activity);

		webView = (WebView) findViewById(TR.id.gg_webview_user_center);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setBlockNetworkImage(false);
		// The page is requested by POST to this endpoint rather than by a plain GET.
		final String postUrl = NetworkUtil.getUcenterUrl() + "/api/usercenter/profile";
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Only http(s) links on the user center host load inside the WebView. Everything
				// else is handed to an external app, and returning true stops the WebView loading
				// it itself.
				if (isUcenterPage(url)) {
					webView.loadUrl(url);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						Debug.w("OriginalUserCenterWebActivity", "shouldOverrideUrlLoading");
						Debug.w(e);
					}
				}

				return true;
			}

		});
		// Exposes the @JavascriptInterface methods (closeDialog, feedbackProblems, getInfo,
		// switchAccount) to page script as "js2java".
		webView.addJavascriptInterface(this, "js2java");

		// The initial POST is queued on the main thread instead of running inline. Exceptions
		// inside are swallowed, leaving the page blank.
		GalvolinController.getInstance().post2MainThread(new Runnable() {

			@Override
			public void run() {

				try {

					Map<String, String> paramsMap = new HashMap<String, String>();
					// User id and login token are sent only when a user is active. Otherwise the
					// page gets just the app, device and package values.
					if (GalvolinController.getInstance().getUserSession().getActiveUser() != null) {
						paramsMap.put("user_id", GalvolinController.getInstance().getUserSession().getActiveUser()
								.getUserId());
						paramsMap.put("login_token", GalvolinController.getInstance().getUserSession()
								.getActiveUser().getToken());
					}
					paramsMap.put("app_id", GalvolinController.getInstance().getAppId());
					paramsMap.put("lang", GalvolinController.getInstance().getAppLanguage());
					paramsMap.put("channel_id", GalvolinController.getInstance().getChannelId());
					paramsMap.put("udid", GalvolinController.getInstance().getSystemInfo().udid);
					paramsMap.put("sdk_version", "2.0.4");

					String packageName = OriginalUserCenterWebActivity.this.getPackageName();
					PackageInfo packageInfo;
					try {
						packageInfo = OriginalUserCenterWebActivity.this.getPackageManager().getPackageInfo(packageName,
								0);
					} catch (PackageManager.NameNotFoundException e) {
						Debug.w("OriginalUserCenterWebActivity", " throw NameNotFoundException");
						Debug.w(e);
						// If the app's own package info cannot be read, nothing is posted and the
						// WebView stays empty.
						return;
					}

					paramsMap.put("package_name", packageName);
					paramsMap.put("package_version", packageInfo.versionName);
					paramsMap.put("package_versioncode", packageInfo.versionCode + "");

					paramsMap.put("lang", GalvolinController.getInstance().getAppLanguage());

					// The whole map is encrypted into one string, URL-encoded, and sent as the
					// single form field "a". Because the encoded string is plain ASCII, the
					// default charset used by getBytes does not change the bytes.
					String encrypedParams = NetworkUtil.encryptParams(paramsMap);
					String encoderParamString = URLEncoder.encode(encrypedParams, "UTF-8");

					String params = "a=" + encoderParamString + "&";

					webView.postUrl(postUrl, params.getBytes());
				} catch (Exception e) {

				}
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back walks the page history first. At the first page it starts the guest check and
			// asks before closing. The key is always consumed.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {

				convertGuestAccount();
				createExitDialog().create().show();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * True only for an http or https URL whose host matches the user center host, ignoring case.
	 * For example, "HTTPS" on the user center host passes, while an ftp link or a URL with no
	 * host, such as a mailto link, returns false.
	 */
	private static boolean isUcenterPage(String url) {
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		String host = target.getHost();
		if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		String ucenterHost = Uri.parse(NetworkUtil.getUcenterUrl()).getHost();
		return ucenterHost != null && ucenterHost.equalsIgnoreCase(host);
	}

	@JavascriptInterface
	public Boolean switchAccount() {
		GalvolinController.getInstance().getEventManager().dispatchEvent(new AccountEvent(AccountEvent.ACCOUNT_CHANGE));

		finish();
		return true;
	}

}
