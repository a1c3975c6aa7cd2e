/*
 * Binds a third-party access token to an existing user by posting it with the user's id, login
 * token, app and device identifiers, and the extra map as JSON. The reply code picks the callback:
 * zero calls onBindSuccess with the same access token that was sent, and anything else calls
 * onBindFailed with a message.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.GalvolinString;

import java.util.Map;

import org.json.JSONObject;

public abstract class BindFacebookRequest extends GalvolinRequest {
	public BindFacebookRequest(String userId, String loginToken, Map<String, String> extra, final String accessToken) {
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/tpuser/bindfacebook");

		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("channel_id", GalvolinController.getInstance().getChannelId());
		addParam("user_id", userId);
		addParam("login_token", loginToken);
		// The whole extra map goes as one JSON object string under extra_data.
		addParam("extra_data", new JSONObject(extra).toString());
		addParam("access_token", accessToken);
		addParam("udid", GalvolinController.getInstance().getSystemInfo().udid);

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();

				if(code == NetworkCode.NO_ERROR){
					onBindSuccess(accessToken);
				}else{
					String message;
					// Uses the same code-to-message mapping as the email binding request.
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
					onBindFailed(code, message);
				}

			}
		});
	}

	protected abstract void onBindSuccess(String tvcTPToken);
	protected abstract void onBindFailed(int errorCode, String errorMessage);
}
