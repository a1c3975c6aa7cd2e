/*
 * Logs in through a third party by sending its name, the access token and optional extra data. It
 * hands back the server's user id, display name and login token. The third party's own name and id
 * are read from an optional extra_data object in the reply and may be null. Failures pass only a
 * message to onLoginFailed, with no code.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TPLoginRequest extends GalvolinRequest
{

	public TPLoginRequest(final String tpName, String accessToken, Map<String, String> extra) {
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/logintp");

		addParam("tp_name", tpName);
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("lang", GalvolinController.getInstance().getAppLanguage());
		addParam("access_token", accessToken);
		// With a null extra map the extra_data param is left out.
		if (extra != null) {
			JSONObject json = new JSONObject(extra);
			addParam("extra_data", json.toString());
		}
		addParam("channel_id", GalvolinController.getInstance().getChannelId());
		addParam("udid",GalvolinController.getInstance().getSystemInfo().udid);
		loadingMessage=GalvolinString.network_loading_login;

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();
				if (code == NetworkCode.NO_ERROR) {
					String userId;
					String displayName;
					String loginToken;
					String tp_name;
					String tp_uid;
					try {
						// user_id, display_name and login_token are all required. If any is
						// missing, getString throws and the login fails with the -122 message.
						userId = data.getString("user_id");
						displayName = data.getString("display_name");
						loginToken = data.getString("login_token");
						tp_name = null;
						tp_uid = null;
						JSONObject extraData = data.optJSONObject("extra_data");
						if (extraData != null) {
							// optString with a null fallback leaves the value null when the key is
							// absent.
							tp_name = extraData.optString("tp_name", null);
							tp_uid = extraData.optString("tp_uid", null);
						}
						onLoginSuccess(userId, displayName, loginToken, tp_name, tp_uid);
					} catch (JSONException e) {
						onLoginFailed(NetworkUtil.getCommonErrorMessage(-122));
						Debug.w("TPLoginRequest", "JSONException");
						Debug.w(e);
					}
				}
				else {
					onLoginFailed(NetworkUtil.getCommonErrorMessage(code));
					Debug.e(new NetworkException("TPLoginRequest", code));
				}
			}
		});
	}

	protected abstract void onLoginSuccess(String userId, String userName, String token, String tvcTPName, String tvcTPId);
	protected abstract void onLoginFailed(String error);

}
