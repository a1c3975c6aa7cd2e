/*
 * Payment outcome dispatched to handlers: a result code plus order and product ids, all fixed at
 * construction.
 */
package com.galvolin.event;

public final class PaymentEvent implements Event {

	/**
	 * The first five follow GalvolinPaymentManagerImpl's result codes.
	 */
	public static final int SUCCESS = 0;

	public static final int FAILED = 1;

	public static final int USER_CANCEL = 2;

	public static final int USER_TOKEN_UNAVAILABLE = 3;

	public static final int PROCESSING = 4;

	/**
	 * None of AbstractPaymentManager's notify methods sends this code; they send only the other
	 * five.
	 */
	public static final int SERVER_ERROR = 5;

	private int result;
	private String orderId;
	private String productId;

	/**
	 * orderId and productId are null for a token failure and for a failure reported without ids.
	 */
	public PaymentEvent(int result, String orderId, String productId) {
		this.result = result;
		this.orderId = orderId;
		this.productId = productId;
	}

	public int getResult() {
		return this.result;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public String getProductId() {
		return this.productId;
	}

}
