/*
 * Fills the payment page request with the active user's id and token and with every PaymentRequest
 * field except extraMap. It then maps the answer to onSucceeded with the page HTML or to onFailed.
 * Unlike the other requests here, the address comes from the caller.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.error.NetworkException;
import com.galvolin.manager.PaymentManager.PaymentRequest;
import com.galvolin.utils.Debug;

import java.util.Locale;

import org.json.JSONException;

/**
 * Asks for the web payment page at the given address for the active user and the payment request.
 * The answer is HTML, which the client hands on as code 6 with the body under "data".
 */
public abstract class WebviewRequest extends GalvolinRequest {

	public WebviewRequest(String url, PaymentRequest paymentRequest) {
		setRequestAddress(url);

		User user = GalvolinController.getInstance().getUserSession().getActiveUser();
		if (user != null) {
			addParam("user_id", user.getUserId());
			// The token is sent only together with a user; with no one logged in, neither
			// parameter is added.
			addParam("login_token", user.getToken());
		}
		addParam("product_id", paymentRequest.getProductId());
		addParam("product_name", paymentRequest.getProductName());
		addParam("product_description", paymentRequest.getProductDescription());
		addParam("currency", paymentRequest.getCurrency());
		// Locale.US forces a dot as the decimal separator, so 4.5f is sent as "4.50" even on a
		// device whose locale would write "4,50".
		addParam("amount", String.format(Locale.US, "%.2f", paymentRequest.getAmount()));
		addParam("game_coin_amount", String.format(Locale.US, "%.2f", paymentRequest.getGameCoinAmount()));
		// Concatenating with "" turns the count into its decimal text, so 1 becomes "1".
		addParam("count", paymentRequest.getCount() + "");
		addParam("server_id", paymentRequest.getServerId());
		addParam("server_name", paymentRequest.getServerName());
		addParam("game_user_id", paymentRequest.getGameUserId());
		addParam("game_user_name", paymentRequest.getGameUsername());
		addParam("game_user_level", paymentRequest.getGameUserLevel());
		addParam("game_extra", paymentRequest.getGameExtra());

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				// Success comes only as the parse-error code with a data object; a NO_ERROR answer
				// or a missing "data" key both fall through to onFailed.
				if (code == NetworkCode.PARSE_JSON_ERROR && result.getData() != null) {
					try {
						onSucceeded(result.getData().getString("data"));
						return;
					} catch (JSONException e) {
						Debug.w("WebviewRequest", "JSONException");
						Debug.w(e);
					}
				}
				onFailed(code, NetworkUtil.getCommonErrorMessage(code));
				Debug.e(new NetworkException(WebviewRequest.class.getSimpleName(), code));
			}
		});
	}

	protected abstract void onSucceeded(String html);
	protected abstract void onFailed(int errorCode, String errorMessage);
}
