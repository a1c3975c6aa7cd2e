/*
 * Starts a payment for a PaymentRequest and reports the outcome to a once-only PaymentHandler,
 * while pay pages feed their results back through notifyActivityPayResult. The request is a
 * serializable bean that the network layer reads getter by getter, for instance to fill the web
 * payment page's parameters.
 */
package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.utils.NotProguard;

import java.io.Serializable;
import java.util.HashMap;

public interface PaymentManager extends NotProguard {

	/**
	 * 單次的支付資訊
	 */
	public static class PaymentRequest implements Serializable, NotProguard {

		/**
		 * Fixed so that Java serialization keeps accepting stored or passed requests across
		 * compatible changes to the fields.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Amounts are floats, and WebviewRequest sends them with two decimals, so 4.5f goes out as
		 * "4.50".
		 */
		private float amount;
		private float gameCoinAmount;
		/**
		 * Defaults to 1, so a request that never calls setCount is for a single item.
		 */
		private int count = 1;
		private String productId;
		private String productName;
		private String productDescription;
		private String currency;
		private String serverId;
		private String serverName;
		private String gameUserId;
		private String gameUsername;
		private String gameUserLevel;
		private String gameExtra;

		/**
		 * Read by CreateOrderRequest through reflection under this name and sent as extra_data.
		 */
		private HashMap<String, String> extraMap;

		public float getAmount() {
			return amount;
		}

		public int getCount() {
			return count;
		}

		public String getCurrency() {
			return currency;
		}

		public float getGameCoinAmount() {
			return gameCoinAmount;
		}

		public String getGameExtra() {
			return gameExtra;
		}

		public String getGameUserId() {
			return gameUserId;
		}

		public String getGameUserLevel() {
			return gameUserLevel;
		}

		public String getGameUsername() {
			return gameUsername;
		}

		public String getProductDescription() {
			return productDescription;
		}

		public String getProductId() {
			return productId;
		}

		public String getProductName() {
			return productName;
		}

		public String getServerId() {
			return serverId;
		}

		public String getServerName() {
			return serverName;
		}

		public void setAmount(float amount) {
			this.amount = amount;
		}

		/**
		 * Nothing checks the value here; zero or a negative count is passed on as given, for
		 * example as "0" by WebviewRequest.
		 */
		public void setCount(int count) {
			this.count = count;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		/**
		 * The map is stored, not copied, so entries added after this call are still seen when it
		 * is read.
		 */
		public void setExtraMap(HashMap<String, String> extraMap) {
			this.extraMap = extraMap;
		}

		public void setGameCoinAmount(float gameCoinAmount) {
			this.gameCoinAmount = gameCoinAmount;
		}

		public void setGameExtra(String gameExtra) {
			this.gameExtra = gameExtra;
		}

		public void setGameUserId(String gameUserId) {
			this.gameUserId = gameUserId;
		}

		public void setGameUserLevel(String gameUserLevel) {
			this.gameUserLevel = gameUserLevel;
		}

		public void setGameUsername(String gameUsername) {
			this.gameUsername = gameUsername;
		}

		public void setProductDescription(String productDescription) {
			this.productDescription = productDescription;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public void setServerName(String serverName) {
			this.serverName = serverName;
		}
	}

	/**
	 * The handler is once-only, so one requestPay call gets at most one payment callback; pass a
	 * new handler for each payment.
	 */
	void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler);

	/**
	 * Receives a result reported by a pay page, for example PayActivity's payResult.
	 */
	void notifyActivityPayResult(int resultCode, String orderId, String productId);

}
