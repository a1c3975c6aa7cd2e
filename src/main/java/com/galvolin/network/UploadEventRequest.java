/*
 * Sends one share or invitation record for the active user and the game user in ShareInfo. Only
 * NO_ERROR counts as success; any other code goes to onFailed with the common message for that
 * code and is logged.
 */
package com.galvolin.network;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.ShareInfo;
import com.galvolin.entity.User;
import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;

/**
 * Records a share (type "1") or an invitation (type "2") of a game user; content is the event's
 * JSON text.
 */
public abstract class UploadEventRequest extends GalvolinRequest {

	public UploadEventRequest(Activity activity, ShareInfo shareInfo, String type, String content) {
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/fbshare/upload_event");

		User user = GalvolinController.getInstance().getUserSession().getActiveUser();
		// user_id is left out entirely when no user is logged in.
		if (user != null) {
			addParam("user_id", user.getUserId());
		}
		addParam("server_id", shareInfo.getServerId());
		addParam("server_name", shareInfo.getServerName());
		addParam("game_user_id", shareInfo.getGameUserId());
		addParam("game_user_name", shareInfo.getGameUsername());
		addParam("type", type);
		// type and content go out as given; nothing here checks type against the two known values.
		addParam("content", content);

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if (code == NetworkCode.NO_ERROR) {
					onUploadSucceeded();
				} else {
					onFailed(code, NetworkUtil.getCommonErrorMessage(code));
					Debug.e(new NetworkException(UploadEventRequest.class.getSimpleName(), code));
				}
			}
		});
	}

	protected abstract void onUploadSucceeded();
	protected abstract void onFailed(int errorCode, String errorMessage);
}
