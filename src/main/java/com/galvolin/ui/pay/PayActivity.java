/*
 * Shows a payment selection page in a WebView for the order passed in the intent, and reports how
 * it ends. onCreate stores orderId, fetches the page HTML through SelectPaymentRequest and loads
 * it on the main thread; the page talks back through the js2java bridge. payResult forwards the
 * page's result to the payment manager and shows its message, and closeDialog dispatches result 1
 * and closes. The close button or the back key asks for confirmation before dispatching result 2.
 * The orderId field is shared by these paths and is only set in onCreate.
 */
package com.galvolin.ui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.exevent.ActivityPayResultEvent;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.SelectPaymentRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 *
 */
public class PayActivity extends Activity {
	
	/**
	 * Built when the activity object is constructed, and used as the base URL of the loaded HTML
	 * so its relative links and origin resolve against the payment path.
	 */
	private final String payUrl = NetworkUtil.getBaseUrl()+"/mobile/pay/select";
	private String orderId;

	/**
	 * Returns a builder, so each close request creates a fresh dialog; confirming dispatches
	 * result 2 with a null cp order id and finishes, while cancel only dismisses.
	 */
	public AlertDialog.Builder buildCancelDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(TR.string.gg_pay_cancel_tips);
		builder.setTitle(TR.string.gg_pay_title);
		builder.setPositiveButton(TR.string.gg_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dispatchPayResult(2, orderId,null);
				PayActivity.this.finish();
			}
		});
		builder.setNegativeButton(TR.string.gg_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder;
	}
	

	/**
	 * Used after payResult has already reported the result, so confirming only finishes the
	 * activity.
	 */
	public AlertDialog.Builder buildMessageDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(TR.string.gg_pay_title);
		builder.setPositiveButton(TR.string.gg_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PayActivity.this.finish();
			}
		});
		return builder;
	}

	protected void dispatchPayResult(int result, String orderId,String cpOrderId) {
		GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityPayResultEvent(result, orderId,cpOrderId));
	}

	@JavascriptInterface
	public void closeDialog(){
		// JavaScript bridge calls arrive on a WebView background thread, so the work is moved to
		// the UI thread before the activity is finished.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Debug.d("PayActivity", "closeDialog");
				// 直接关闭支付界面
				dispatchPayResult(1, orderId, null);
				PayActivity.this.finish(); 
			}
		});
	}

	@JavascriptInterface
	@SuppressLint({ "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(TR.layout.gg_payment_activity);

		// 获取参数信息
		Intent intent = getIntent();
		String userId = intent.getStringExtra("userId");
		orderId = intent.getStringExtra("orderId");

		WebView webView = (WebView) findViewById(TR.id.gg_webview_payment);
		Button closeButton = (Button) findViewById(TR.id.gg_btn_close);

		// 绑定事件
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buildCancelDialog().create().show();
			}
		});

		// 设置信息
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setBlockNetworkImage(false);

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load rather than proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web URLs stay in this WebView, and other schemes are handed to the system
				// through ACTION_VIEW, with a failure to start logged. Returning true in both
				// cases stops the WebView from loading the URL itself.
				if(url.startsWith("http") || url.startsWith("https")){
					webView.loadUrl(url);
				}else{
					try {
						//新建Intent对象并且传入启动行为
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						Debug.w("PayActivity", "shouldOverrideUrlLoading");
						Debug.w(e);
					}
				}
				return true;
			}
		});

		// Exposes this activity to page scripts as js2java; only methods marked
		// JavascriptInterface are reachable from the page.
		webView.addJavascriptInterface(this, "js2java");

		new SelectPaymentRequest(this, userId, orderId) {
			@Override
			protected void onError(int code, String message) {
			}

			@Override
			protected void onSelectSuccess(final String html) {
				// The load is posted to the main thread because WebView methods must be called
				// there.
				GalvolinController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						webView.loadDataWithBaseURL(payUrl, html, "text/html", "UTF-8", null);
					}
				});
			}
		}.connect();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GalvolinController.getInstance().getActivityManager().notifyActivityChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Consuming the back key keeps the activity open until the user confirms the cancellation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			buildCancelDialog().create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Debug.i("PayActivity", "onStart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Debug.i("PayActivity", "onStop");
	}
	@JavascriptInterface
	public void payResult(final String payload){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() { 
				try {
					// Missing ret, msg, orderId or type keys make the getters throw JSONException,
					// which is logged; then no result is reported and no dialog appears. Note that
					// orderId here is the page's value, shadowing the field, and cpOrderId comes
					// from the type key.
					JSONObject jsonObj = new JSONObject(payload);
					int ret = jsonObj.getInt("ret");
					Debug.d("PayActivity", "ret = " + ret);
					String msg = jsonObj.getString("msg");
					String orderId = jsonObj.getString("orderId");
					String cpOrderId = jsonObj.getString("type");
					GalvolinPlatform.getInstance().getPaymentManager().notifyActivityPayResult(ret, orderId,cpOrderId); 
					buildMessageDialog(msg).create().show();
				} catch (JSONException e) {
					Debug.w("PayActivity", "payResult throw exception: ");
					Debug.w(e);
				}
			}
		});
	}
}
