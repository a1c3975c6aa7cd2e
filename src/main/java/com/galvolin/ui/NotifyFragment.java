/*
 * Shows one notification in a fragment, and its action picks the mode: plain text, an embedded web
 * page, or text with a button that opens a link outside the app. onCreateView inflates the layout
 * once, configures the WebView, looks up the views and then calls bindNotify to fill them. Later
 * onCreateView calls return the same cached view. In "url" mode, page scripts reach getInfo and
 * openSystemWebvew through a bridge object named js2java. onDestroyView detaches the cached view
 * from its old parent so it can be attached again.
 */
package com.galvolin.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The lint suppression is needed because the only constructor takes an argument.
 */
@SuppressLint("ValidFragment")
public class NotifyFragment extends Fragment {
	
	private WebView webView;
	private TextView titleView;
	private TextView contentView;
	private Button confirmButton;
	private NotifyActivity.Notification2 notifyData;

	/**
	 * Cached across onCreateView calls, so inflation, WebView setup and binding happen only on the
	 * first call.
	 */
	private View rootView;
	
	public NotifyFragment(NotifyActivity.Notification2 notifyData){
		this.notifyData = notifyData;
	}
	
	/**
	 * Requires the view fields to be assigned first, which is why onCreateView calls it only after
	 * findViewById; an unknown action leaves the layout as inflated.
	 */
	protected void bindNotify(NotifyActivity.Notification2 notify){
		switch (notify.action) {
		case "text": {
			webView.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);

			titleView.setText(notify.subject);
			contentView.setText(notify.content);
			
			confirmButton.setText(notify.btnName);
			break;
		}
		case "url": {
			titleView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			
			webView.setVisibility(View.VISIBLE);
			
			final String url = notify.url;
			
			webView.setWebChromeClient(new WebChromeClient());
			
			webView.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
					Debug.i("onReceivedSslError");
					// An SSL error cancels the load instead of proceeding.
					handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Debug.i("shouldOverrideUrlLoading" + url);
					if ((url.startsWith("http") || url.startsWith("https"))
							&& TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(notify.url).getHost())) {
						webView.loadUrl(url);
					} else { // 其他站点的链接和deeplink直接跳转，不用经过我们的WebView
	                    try {
	                    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		                    startActivity(intent);
	                    } catch(Exception e){
	                    }
	                    
	                }
					return true;
				}

			});
			
			// Exposes the fragment's @JavascriptInterface methods to page scripts as the global
			// object js2java.
			webView.addJavascriptInterface(this, "js2java");
			
			// 开始加载内容
			GalvolinController.getInstance().post2MainThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(url);
				}
			});
			
			// Downloads are not handled in the WebView; each one is handed to an external app
			// through openSystemWebvew.
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Debug.d("DownloadListener" + url);
					openSystemWebvew(url);
				}
			});
			
			break;
		}
		case "redirect": {
			webView.setVisibility(View.GONE);
			
			titleView.setText(notify.subject);
			contentView.setText(notify.content);
			
			confirmButton.setText(notify.btnName);
			// With a null url, the button keeps its text but gets no click listener.
			if (notify.url != null){
				final String url = notify.url;
				confirmButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openSystemWebvew(url);
					}
				});
			}
			
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Called from page scripts through js2java. If any controller call throws, the remaining
	 * entries are skipped, but the entries added so far are still returned. user_id and
	 * login_token appear only while an active user exists.
	 */
	@JavascriptInterface
	public String getInfo() {
		Debug.i("WebviewActivity getInfo pid = " + android.os.Process.myPid() + " , tid = "
				+ android.os.Process.myTid() + " , uid = " + android.os.Process.myUid());
		Map<String, Object> info = new HashMap<String, Object>();
		try {
			info.put("app_id", GalvolinController.getInstance().getAppId());
			info.put("platform_id", GalvolinController.getInstance()
					.getPlatformId());
			info.put("channel_id", GalvolinController.getInstance()
					.getChannelId());
			User user = GalvolinController.getInstance().getUserSession()
					.getActiveUser();
			if (user != null) {
				info.put("user_id", user.getUserId());
				info.put("login_token", user.getToken());
			}
			info.put("udid", GalvolinController.getInstance().getSystemInfo().udid);
		} catch (Exception e) {
			Debug.w(e);
		}
		Debug.i("js bridge getInfo", info.toString());
		return new JSONObject(info).toString();
	}

	@Override
	@JavascriptInterface
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Debug.i("onCreateView event " + notifyData.id + " " + notifyData.subject);
		
		// Inflating only when rootView is null keeps the loaded page and bindings when the view is
		// recreated.
		if (rootView == null){
			rootView = inflater.inflate(TR.layout.gg_notify_stage, container, false);
			
			webView = (WebView) rootView.findViewById(TR.id.gg_webview_notify);
			// 设置Web视图
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setDefaultTextEncodingName("utf-8");

			webView.getSettings().setBlockNetworkImage(false);
			
			titleView = (TextView) rootView.findViewById(TR.id.gg_tv_title);
			contentView = (TextView) rootView.findViewById(TR.id.gg_tv_content);
			confirmButton = (Button) rootView.findViewById(TR.id.gg_btn_notify_confirm);
			
			bindNotify(notifyData);
		}
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		Debug.i("onDestroy event " + notifyData.id + " " + notifyData.subject);
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		Debug.i("onDestroyView event " + notifyData.id + " " + notifyData.subject);
		// The cached view still belongs to its previous container. Without this removal, returning
		// it from onCreateView again would fail when the framework adds it to the new container.
		if (null != rootView) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}


		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		Debug.i("onDetach event " + notifyData.id + " " + notifyData.subject);
		super.onDetach();
	}
	
	// 在当前webview中强制跳转到系统浏览器
    @JavascriptInterface
    public void openSystemWebvew(String url) {
        try {
        	Uri content_url = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
			startActivity(intent);
        } catch (Exception e) {
        	Debug.e(e);
        }
    }

}
