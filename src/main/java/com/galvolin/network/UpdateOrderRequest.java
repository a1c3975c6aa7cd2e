/*
 * Reports the final status of an order to the server by its order id, with FAILED, CANCEL or
 * SUCCESS as the status. Caller map entries are added after the id and status. Then come the
 * active user's id and the app, channel and device identifiers, and the progress dialog is turned
 * off. The reply only selects the success or failure callback.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import java.util.Map;

public abstract class UpdateOrderRequest extends GalvolinRequest {
	/** 订单状态 - 失败 */
	public static final int FAILED = 1;
	/** 订单状态 - 取消 */
	public static final int CANCEL = 2;
	/** 订单状态 - 成功 */
	public static final int SUCCESS = 3;

	public UpdateOrderRequest(String sevenGaOrderId, int status) {
		this(sevenGaOrderId, status, null);
	}

	public UpdateOrderRequest(String sevenGaOrderId, int status, Map<String, String> map) {
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/pay/update_order");

		addParam("sevenga_order_id", sevenGaOrderId);
		// The status is sent as decimal text, so SUCCESS goes as "3". Any int is accepted and sent
		// as it is.
		addParam("status", status + "");

		if (map != null) {
			for (Map.Entry<String, String> en : map.entrySet()) {
				addParam(en.getKey(), en.getValue());
			}
		}
		showProgress = false;

		User user = GalvolinController.getInstance().getUserSession().getActiveUser();
		// With no active user the id is sent as "-1" instead of failing.
		String userId = user == null ? "-1" : user.getUserId();

		addParam("user_id", userId);
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("channel_id", GalvolinController.getInstance().getChannelId());
		addParam("udid", GalvolinController.getInstance().getSystemInfo().udid);

		loadingMessage = GalvolinString.network_loading_pay;

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if (code == NetworkCode.NO_ERROR) {
					//success
					onUpdateOrderSuccess();
				} else {
					//failed
					onUpdateOrderFailed(code, NetworkUtil.getCommonErrorMessage(code));
					Debug.e(new NetworkException(UpdateOrderRequest.class.getSimpleName(), code));
				}
			}
		});
	}

	protected abstract void onUpdateOrderSuccess();
	protected abstract void onUpdateOrderFailed(int errorCode, String errorMessage);
}
