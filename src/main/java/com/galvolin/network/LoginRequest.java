/*
 * Logs in with a username and password and reports through onLoginSuccess or onError. The password
 * is sent as its MD5 digest from Md5Util, while the plain value captured by the constructor is
 * passed back to onLoginSuccess. A NO_ERROR reply needs user_id, display_name and login_token. A
 * wrong-credentials code gets its own message, and other codes get NetworkUtil's.
 */
package com.galvolin.network;

import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;
import com.galvolin.utils.Md5Util;
import com.galvolin.utils.GalvolinString;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class  LoginRequest extends GalvolinRequest{

	protected abstract void onLoginSuccess(String email, String phone,String password,String id, String displayName, String loginToken,Map<String, String> loginInfo);
	
	protected abstract void onError(int code,String message);
	
	public LoginRequest(final String username,final String password){
		this.setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/login");
		this.addParam("username", username);
		this.addParam("password", Md5Util.md5(password));
		this.loadingMessage = GalvolinString.network_loading_login;
		this.setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();
				
				if(code == NetworkCode.NO_ERROR) {
					
					try {
						
						String id = data.getString("user_id");
						String name = data.getString("display_name");
						String loginToken = data.getString("login_token");
						Map<String, String> loginInfo = new HashMap<String, String>();
						// An absent timestamp is stored as the text "null", since opt returns null
						// and null + "" gives "null".
						loginInfo.put("create_at", data.opt("create_at") + "");
						loginInfo.put("last_login_at", data.opt("last_login_at") + "");
						loginInfo.put("login_at", data.opt("login_at") + "");
						
						// When isValid rejects the username it fills the phone slot with email "",
						// otherwise the email slot with phone "".
						if(!isValid(username)){
							onLoginSuccess("",username,password, id, name, loginToken,loginInfo);
						}else{
							onLoginSuccess(username,"",password, id, name, loginToken,loginInfo);
						}
						
					} catch (JSONException e) {
						// A missing or mistyped field reports the fixed code -122 with its common
						// message.
						onError(-122, NetworkUtil.getCommonErrorMessage(-122));
						Debug.w("LoginRequest", "JSONException");
						Debug.w(e);
					}
					
	
				}else{
					// USERNAME_PASSWORD_ERROR maps to a dedicated message instead of the common
					// one.
					if (code == NetworkCode.USERNAME_PASSWORD_ERROR) {
						onError(code, GalvolinString.network_login_password_incorrect);
					}else{
						onError(code, NetworkUtil.getCommonErrorMessage(code));
					}
					
					Debug.e(new NetworkException("LoginRequest", result.getCode()));
				}
				
			}
		});
	}
}
