/*
 * Sends a Facebook third-party token to the login endpoint and turns the reply into one of two
 * abstract callbacks that a subclass implements. The constructor fills the params from the
 * caller's token and from GalvolinController's app, language, channel and device values. It then
 * installs a Response that runs when the network client delivers the result. A NO_ERROR reply with
 * all required fields reaches onLoginSuccess; a missing or mistyped field, or any other code,
 * reaches onLoginError with a message from NetworkUtil.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FacebookLoginRequest extends GalvolinRequest{

	protected abstract void onLoginSuccess(String userId, String displayName, String loginToken,String tp_name,String tp_uid,Map<String, String> loginInfo,boolean isNewUser);
	
	protected abstract void onLoginError(String message);
	
	public FacebookLoginRequest(String accessTokenName,String accessTokenValue,Map<String, String> extraData){
		this.setRequestAddress(NetworkUtil.getBaseUrl() + "/api/tpuser/Facebooklogin");
		this.addParam("tp_name", accessTokenName);
		this.addParam("app_id", GalvolinController.getInstance().getAppId());
		this.addParam("lang", GalvolinController.getInstance().getAppLanguage());
		this.addParam("access_token", accessTokenValue);
		if(extraData != null){
			// The whole map is sent as one param holding its JSON text, e.g. {"k":"v"}; when
			// extraData is null the param is left out entirely.
			this.addParam("extra_data", new JSONObject(extraData).toString());
		}
		this.addParam("channel_id", GalvolinController.getInstance().getChannelId());
		this.addParam("udid", GalvolinController.getInstance().getSystemInfo().udid);
		this.loadingMessage = GalvolinString.network_loading_login;
		this.setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();
				
				if(code == NetworkCode.NO_ERROR) {
					
					try {
						
						String userId = data.getString("user_id");
						String name = data.getString("display_name");
						String loginToken = data.getString("login_token");
						// getString and getInt throw JSONException when a field is absent or has
						// the wrong type, which sends control to the catch below with the fixed
						// code -122.
						int isNewUser = data.getInt("is_new_user");
						
						String tp_name = null;
						String tp_uid = null;
						JSONObject extra_data = data.optJSONObject("extra_data");
						if(extra_data != null){
							// optString with a null fallback keeps tp_name and tp_uid null when
							// extra_data or either key is missing.
							tp_name = extra_data.optString("tp_name",null);
							tp_uid = extra_data.optString("tp_uid",null);
						}
						
						Map<String, String> loginInfo = new HashMap<String, String>();
						// opt returns null for an absent key, and null + "" is the text "null", so
						// a reply without create_at stores "null" rather than dropping the entry.
						loginInfo.put("create_at", data.opt("create_at") + "");
						loginInfo.put("last_login_at", data.opt("last_login_at") + "");
						loginInfo.put("login_at", data.opt("login_at") + "");
						
						// Only is_new_user equal to 2 counts as a new user; 0 or 1 gives false.
						onLoginSuccess(userId, name, loginToken,tp_name,tp_uid,loginInfo,isNewUser == 2);
						
					} catch (JSONException e) {
						onLoginError(NetworkUtil.getCommonErrorMessage(-122));
						Debug.w("FacebookLoginRequest", "JSONException");
						Debug.w(e);
					}
					
	
				}else{
					onLoginError(NetworkUtil.getCommonErrorMessage(code));
					Debug.e(new NetworkException("FacebookLoginRequest", result.getCode()));
				}
				
			}
		});
	}
}
