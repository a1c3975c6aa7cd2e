/*
 * Builds a create-order request from a payment type and a PaymentRequest, and reports the server's
 * order id back. The constructor keeps both inputs in protected fields for subclasses and reads
 * the active user's id and token. It copies the product, price, count and game-user fields into
 * params, adding the extra map and game extra when present. On a zero code the reply's order id
 * and optional extra_data go to onCreateOrderSuccess; parse and server errors go to
 * onCreateOrderFailed.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.error.NetworkException;
import com.galvolin.manager.PaymentManager.PaymentRequest;
import com.galvolin.utils.Debug;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateOrderRequest extends GalvolinRequest {

	// 由构造函数得到
	protected String paymentType;
	protected PaymentRequest paymentRequest;

	/**
	 * 创建订单申请
	 * @param paymentType - 支付类型
	 * @param paymentRequest - 支付时所需的相关资料
	 */
	public CreateOrderRequest(String paymentType, PaymentRequest paymentRequest) {
		this.paymentType = paymentType;
		this.paymentRequest = paymentRequest;

		String userId = GalvolinController.getInstance().getUserSession().getActiveUser().getUserId();
		String loginToken = GalvolinController.getInstance().getUserSession().getActiveUser().getToken();

		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/pay/create_order");

		addParam("user_id", userId);
		addParam("login_token", loginToken);
		addParam("product_id", paymentRequest.getProductId());
		addParam("product_name", paymentRequest.getProductName());
		addParam("product_description", paymentRequest.getProductDescription());
		addParam("currency", paymentRequest.getCurrency());
		addParam("amount", formatAmount(paymentRequest.getAmount()));
		addParam("game_coin_amount", formatAmount(paymentRequest.getGameCoinAmount()));
		addParam("count", paymentRequest.getCount() + "");
		addParam("server_id", paymentRequest.getServerId());
		addParam("game_user_id", paymentRequest.getGameUserId());
		addParam("game_user_name", paymentRequest.getGameUsername());

		Field extraMapField;
		try {
			// The extra map is read by reflection on the private field named extraMap. Any
			// failure, such as a renamed field or a value of another type, is only logged, and the
			// order is still sent without extra_data.
			extraMapField = PaymentRequest.class.getDeclaredField("extraMap");
			extraMapField.setAccessible(true);
			@SuppressWarnings("unchecked")
			HashMap<String, String> extraMap = (HashMap<String, String>) extraMapField.get(paymentRequest);
			if (extraMap != null) {
				JSONObject json = new JSONObject(extraMap);
				addParam("extra_data", json.toString());
			}

		} catch (Exception e) {
			Debug.w(CreateOrderRequest.class.getSimpleName(), "Cannot get extraMap field.");
			Debug.w(e);
		}
		// Without a game extra the game_extra param is left out rather than sent empty.
		if (paymentRequest.getGameExtra() != null)
			addParam("game_extra", paymentRequest.getGameExtra());
		addParam("payment_type", paymentType);

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				if (result.getCode() == NetworkCode.NO_ERROR) {
					//success
					JSONObject data = result.getData();
					try {
						// A missing sevenga_order_id throws here and fails the creation.
						String sevengaOrderId = data.getString("sevenga_order_id");
						// extraData is null when the reply has no extra_data object.
						JSONObject extraData = data.optJSONObject("extra_data");
						//for call back.
						onCreateOrderSuccess(sevengaOrderId, extraData);
					} catch (JSONException e) {
						// -122 has no entry in getCommonErrorMessage, so the message is the
						// unknown-error text followed by " : -122".
						onCreateOrderFailed(-122, NetworkUtil.getCommonErrorMessage(-122));
						Debug.w(e);
						Debug.e(new NetworkException(CreateOrderRequest.class.getSimpleName() + " " + e.getMessage()));
					}
				} else {
					//failed
					onCreateOrderFailed(result.getCode(), NetworkUtil.getCommonErrorMessage(result.getCode()));
					Debug.e(new NetworkException(CreateOrderRequest.class.getSimpleName(), result.getCode()));
				}
			}
		});
	}

	/**
	 * Locale.US keeps a dot as the decimal separator on any device locale. The output has two
	 * decimals and no grouping, so 4.5f gives "4.50" and 1234.5f gives "1234.50".
	 */
	private String formatAmount(float amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	protected abstract void onCreateOrderSuccess(String sevenGaOrderId, JSONObject extraData);
	protected abstract void onCreateOrderFailed(int errorCode, String errorMessage);
}
