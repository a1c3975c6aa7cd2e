/*
 * Registers a guest account without adding any params of its own and reports the outcome through
 * two abstract callbacks. On NO_ERROR the reply's user_id, login_token, display_name and
 * is_new_user must all be present. Any missing field, or any other code, goes to onError with a
 * code and NetworkUtil's message for it.
 */
package com.galvolin.network;

import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestLoginRequest extends GalvolinRequest{

	protected abstract void onLoginSuccess(String userId, String loginToken, String email, Map<String, String> loginInfo,boolean newGuest);
	
	protected abstract void onError(int code,String message);
	
	public GuestLoginRequest(){
		this.setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/register_guest");
		this.setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();
				
				if(code == NetworkCode.NO_ERROR) {
					
					try {
						
						String id = data.getString("user_id");
						String loginToken = data.getString("login_token");
						// The display_name field is what is passed on in the email slot of
						// onLoginSuccess.
						String email = data.getString("display_name");
						Map<String, String> loginInfo = new HashMap<String, String>();
						// An absent timestamp becomes the text "null" through null + "".
						loginInfo.put("create_at", data.opt("create_at") + "");
						loginInfo.put("last_login_at", data.opt("last_login_at") + "");
						loginInfo.put("login_at", data.opt("login_at") + "");
						
						int user_type = data.getInt("is_new_user");
						
						// newGuest is true only when is_new_user is 2.
						onLoginSuccess(id, loginToken, email, loginInfo,user_type == 2);
					} catch (JSONException e) {
						// Parse failures pass the fixed code -122 together with the message looked
						// up for that same code.
						onError(-122,NetworkUtil.getCommonErrorMessage(-122));
						Debug.w("GuestLoginRequest", "JSONException");
						Debug.w(e);
					}
					
	
				}else{
					
					onError(code,NetworkUtil.getCommonErrorMessage(code));
					Debug.e(new NetworkException("GuestLoginRequest", result.getCode()));
				}
				
			}
		});
	}
}
