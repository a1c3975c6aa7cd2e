/*
 * Asks the payment endpoint for a payment-selection URL for one order, identifying the app by id,
 * channel, language and its own package name and version. Success is the client's PARSE_JSON_ERROR
 * path: the raw reply text it carries under "data" is handed to onSelectSuccess. Every other code
 * goes to onError with NetworkUtil's message.
 */
package com.galvolin.network;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SelectPaymentRequest extends GalvolinRequest{

	protected abstract void onSelectSuccess(String url);
	
	protected abstract void onError(int code,String message);
	
	public SelectPaymentRequest(Activity activity,String userId, String orderno){
		setRequestAddress(NetworkUtil.getBaseUrl() + "/mobile/pay/select");
		String pkgName = null;
		String pkgVersion = null;
		try {
			pkgName = activity.getApplicationContext().getApplicationInfo().packageName;
			// If the lookup throws NameNotFoundException, pkgName is already set but pkgVersion
			// stays null, and the URL-connection client then sends it as an empty value.
			pkgVersion = activity.getPackageManager().getPackageInfo(activity.getApplicationInfo().packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Debug.e(e);
		}
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("channel_id", GalvolinController.getInstance().getChannelId());
		addParam("user_id", userId);
		addParam("sevenga_order_id", orderno);
		addParam("package_name", pkgName);
		addParam("package_version", pkgVersion);
		addParam("lang", GalvolinController.getInstance().getAppLanguage());
		this.loadingMessage = GalvolinString.network_loading_login;
		this.setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();
				
				// A body with a readable integer "ret" never reaches onSelectSuccess, even when
				// ret is NO_ERROR; it goes to onError instead.
				if(code == NetworkCode.PARSE_JSON_ERROR) {
					
					try {
						
						onSelectSuccess(data.getString("data"));
						
					} catch (JSONException e) {
						
						// Only logs; neither onSelectSuccess nor onError runs in this case.
						Debug.w("SelectRequest", "JSONException");
						Debug.w(e);
					}
					
	
				}else{
					onError(code, NetworkUtil.getCommonErrorMessage(code));
					Debug.e(new NetworkException("SelectRequest", code));
				}
				
			}
		});
	}
}
