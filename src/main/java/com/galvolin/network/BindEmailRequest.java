/*
 * Binds an email and password to a guest account by sending the user id, login token, email and
 * password to the bind-email endpoint. The reply code picks one of two abstract callbacks. A zero
 * code reports success with the email that was bound. Any other code is mapped to display text,
 * passed to the failure callback and then logged as a network exception.
 */
package com.galvolin.network;

import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

public abstract class BindEmailRequest extends GalvolinRequest {
	public BindEmailRequest(String userId, String loginToken, final String email, final String password) {
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/guest_bind_email");

		addParam("user_id", userId);
		addParam("email", email);
		addParam("password", password);
		addParam("login_token", loginToken);

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();

				if(code == NetworkCode.NO_ERROR){
					onBindEmailSuccess(email);
				}else{
					String message;
					// Only these three codes get their own text. Every other code, such as -1,
					// gets the shared text from NetworkUtil.getCommonErrorMessage.
					switch(code){
					case NetworkCode.EMAIL_HAS_BEEN_BOUND:
						message = GalvolinString.network_email_has_been_bound;
						break;
					case NetworkCode.EMAIL_FORMAT_INCORRECT:
						message = GalvolinString.email_format_incorrect;
						break;
					case NetworkCode.USERNAME_PASSWORD_ERROR:

						message = GalvolinString.network_login_password_incorrect;
						break;
					default:
						message = NetworkUtil.getCommonErrorMessage(code);
						break;
					}
					onBindEmailFailed(code, message);
					Debug.e(new NetworkException("BindEmailRequest", result.getCode()));
				}

			}
		});
	}

	protected abstract void onBindEmailSuccess(String email);
	protected abstract void onBindEmailFailed(int errorCode, String errorMessage);
}
