/*
 * Registers a new account from an email and password and reports the server's user id back. A zero
 * code with a user_id in the data calls onRegisterSuccess, passing the email as both the name and
 * the email. A zero code without one becomes a -122 failure. Other codes get specific text for
 * five values and common text for the rest, and are then logged.
 */
package com.galvolin.network;

import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterEmailRequest extends GalvolinRequest {
	public RegisterEmailRequest(final String email, final String password) {
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/register_email");

		addParam("email", email);
		addParam("password", password);

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();

				if(code == NetworkCode.NO_ERROR){
					String user_id;
					try {
						user_id = data.getString("user_id");
						// Success requires user_id in the data. If it is absent, the registration
						// fails.
						onRegisterSuccess(email, password, user_id, email);
					} catch (JSONException e) {
						onRegisterFailed(-122, NetworkUtil.getCommonErrorMessage(-122));
						Debug.w("RegisterRequest", "JSONException");
						Debug.w(e);
					}
				} else {
					String message;
					// These literals match NetworkCode: -116 EMAIL_FORMAT_INCORRECT, -101
					// PASSWORD_ERROR, -100 USERNAME_ERROR, -107 USERNAME_EXISTS and -117
					// EMAIL_HAS_BEEN_BOUND.
					switch(code) {
					case -116:
						message = GalvolinString.email_format_incorrect;
						break;
					case -101:
						message = GalvolinString.password_format_incorrect;
						break;
					case -100:
						message = GalvolinString.username_format_incorrect;
						break;
					case -107:
						message = GalvolinString.username_exists;
						break;
					case -117:
						message = GalvolinString.network_email_has_been_bound;
						break;
					default:
						message = NetworkUtil.getCommonErrorMessage(code);
					}
					onRegisterFailed(code, message);
					Debug.e(new NetworkException("RegisterRequest", code));
				}
			}
		});
	}

	protected abstract void onRegisterSuccess(String name, String password, String userId, String email);
	protected abstract void onRegisterFailed(int errorCode, String errorMessage);
}
