/*
 * Builds a share-list request from the active user and the ShareInfo fields. It then maps the
 * client's result either to onSucceeded with the page HTML or to onFailed with a code and its
 * common message. Both callbacks run from the Response, on the network thread.
 */
package com.galvolin.network;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.ShareInfo;
import com.galvolin.entity.User;
import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;

import org.json.JSONException;

/**
 * Asks for the share page of a game user, filtered by tab. The answer is HTML, which the client
 * hands on as code 6 with the body under "data".
 */
public abstract class FacebookShareListRequest extends GalvolinRequest {

	public FacebookShareListRequest(Activity activity, ShareInfo shareInfo, String tab) {
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/fbshare/get_share_list");

		User user = GalvolinController.getInstance().getUserSession().getActiveUser();
		// Without a logged-in user the request goes out with no user_id at all, not an empty one.
		if (user != null) {
			addParam("user_id", user.getUserId());
		}
		addParam("server_id", shareInfo.getServerId());
		addParam("server_name", shareInfo.getServerName());
		addParam("game_user_id", shareInfo.getGameUserId());
		addParam("game_user_name", shareInfo.getGameUsername());
		addParam("game_extra", shareInfo.getGameExtra());
		addParam("tab", tab);

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				// Success arrives as the parse-error code, not NO_ERROR, so a NO_ERROR answer ends
				// in onFailed.
				if (code == NetworkCode.PARSE_JSON_ERROR && result.getData() != null) {
					try {
						onSucceeded(result.getData().getString("data"));
						// Returning here keeps a successful call from also reaching onFailed
						// below.
						return;
					} catch (JSONException e) {
						Debug.w("FacebookShareListRequest", "JSONException");
						Debug.w(e);
					}
				}
				// Reached for every other code and when "data" is missing, so onFailed gets
				// whatever code came back, for example the parse-error code itself.
				onFailed(code, NetworkUtil.getCommonErrorMessage(code));
				Debug.e(new NetworkException(FacebookShareListRequest.class.getSimpleName(), code));
			}
		});
	}

	protected abstract void onSucceeded(String html);
	protected abstract void onFailed(int errorCode, String errorMessage);
}
