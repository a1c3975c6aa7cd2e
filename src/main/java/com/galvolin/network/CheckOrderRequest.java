/*
 * Asks the server about an existing order for the active user and hands the raw data object back
 * on success. The caller's extra params are added first, then the active user's id and login token
 * from the controller session. The progress dialog is switched off for this request.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import java.util.Map;

import org.json.JSONObject;

public abstract class CheckOrderRequest extends GalvolinRequest {

	public CheckOrderRequest(String orderId, Map<String, String> params) {
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/pay/check_order");

		// Both values are read from the active user, so a user must be logged in when this request
		// is built.
		String userId = GalvolinController.getInstance().getUserSession().getActiveUser().getUserId();
		String loginToken = GalvolinController.getInstance().getUserSession().getActiveUser().getToken();

		addParam("order_id", orderId);
		if (params != null) {
			for (Map.Entry<String, String> en : params.entrySet()) {
				addParam(en.getKey(), en.getValue());
			}
		}

		addParam("user_id", userId);
		addParam("login_token", loginToken);

		// This loading text is shown only if a caller turns the dialog back on through
		// enableProgressDialog.
		showProgress = false;
		loadingMessage = GalvolinString.network_loading_pay;

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				final int code = result.getCode();
				if (code == NetworkCode.NO_ERROR) {
					JSONObject data = result.getData();
					onCheckOrderSuccess(data);
				} else {
					onCheckOrderFailed(code, NetworkUtil.getCommonErrorMessage(code));
					Debug.e(new NetworkException(CheckOrderRequest.class.getSimpleName(), code));
				}
			}
		});
	}

	protected abstract void onCheckOrderSuccess(JSONObject data);
	protected abstract void onCheckOrderFailed(int code, String error);
}
