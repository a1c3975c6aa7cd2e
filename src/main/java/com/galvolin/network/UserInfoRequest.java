/*
 * Posts the user id and login token, and on NO_ERROR unpacks seven fields of the answer's data
 * into onUserInfoReceived. Any other code goes to onFailed and is logged.
 */
package com.galvolin.network;

import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;

import org.json.JSONObject;

/**
 * Reads the account of the given user from the server. guest_flag is empty for an account that is
 * no longer a guest.
 */
public abstract class UserInfoRequest extends GalvolinRequest {
	public UserInfoRequest(String userId, String loginToken) {
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/user_info");

		addParam("user_id", userId);
		addParam("login_token", loginToken);

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if (code == NetworkCode.NO_ERROR) {
					JSONObject data = result.getData();
					// optString yields "" for a missing or null field, so callers get empty
					// strings rather than null; for example, an answer without "phone" gives phone
					// "".
					onUserInfoReceived(data.optString("user_id"), data.optString("account_name"),
							data.optString("guest_flag"), data.optString("email"), data.optString("phone"),
							data.optString("avatar"), data.optString("nickname"));
				} else {
					onFailed(code, NetworkUtil.getCommonErrorMessage(code));
					Debug.e(new NetworkException(UserInfoRequest.class.getSimpleName(), code));
				}
			}
		});
	}

	protected abstract void onUserInfoReceived(String userId, String accountName, String guestFlag, String email,
			String phone, String avatar, String nickname);
	protected abstract void onFailed(int errorCode, String errorMessage);
}
