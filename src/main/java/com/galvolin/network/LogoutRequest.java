/*
 * Logs a user out by sending their user id and login token. A zero code calls onLogoutSuccess; any
 * other code calls onLogoutFailed with a common error message and logs the failure.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;
import com.galvolin.error.NetworkException;

public abstract class LogoutRequest extends GalvolinRequest
{
	public LogoutRequest(String userId, String loginToken) {
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/logout");

		addParam("user_id", userId);
		addParam("login_token", loginToken);
		loadingMessage= GalvolinString.network_loading_loading;

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				// Prints the raw reply code to standard output before the callback is chosen.
				System.out.println(code + " code : ");
				if (code == NetworkCode.NO_ERROR) {
					onLogoutSuccess();
				}
				else {
					onLogoutFailed(code, NetworkUtil.getCommonErrorMessage(code));
					Debug.e( new NetworkException(LogoutRequest.class.getSimpleName(), result.getCode()));
				}
			}
		});
	}

	protected abstract void onLogoutSuccess();
	protected abstract void onLogoutFailed(int errorCode, String errorMessage);
}
