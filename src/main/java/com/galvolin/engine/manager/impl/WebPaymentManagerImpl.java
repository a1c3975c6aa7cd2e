package com.galvolin.engine.manager.impl;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractPaymentManager;
import com.galvolin.entity.Order;
import com.galvolin.entity.OrderStoreHolder;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.CheckOrderRequest;
import com.galvolin.utils.Debug;

import org.json.JSONObject;

/**
 * Checks web orders against the server and records them in the shared order store; paying is not
 * done here.
 */
public class WebPaymentManagerImpl extends AbstractPaymentManager {
	private final int TYPE_WEB = 3;
	
	
	public WebPaymentManagerImpl() {
		super();

	}

	@Override
	public void notifyActivityPayResult(int requestCode, String status,
			String data) {
	}



	@Override
	protected void checkPurchase(final String orderId) {
		new CheckOrderRequest(orderId, null) {
			@Override
			protected void onCheckOrderSuccess(JSONObject response) {
				try {
					Debug.i("WebPaymentManagerImpl", "onCheckOrderSuccess");
					Order order = new Order();
					order.setOrderId(orderId);
					order.setPayWay(response.optString("payment_type"));
					order.setPaymentType(TYPE_WEB);
					order.setPaySum(response.optDouble("paysum"));
					// Integer.parseInt throws on a missing or non-numeric field, since optString
					// then gives an empty string; the catch below turns that into a CHECK_FAILED
					// track event.
					order.setCreatedAt(Integer.parseInt(response
							.optString("create_at")));
					order.setUpdatedAt(Integer.parseInt(response
							.optString("update_at")));
					order.setAmount(Float.parseFloat(response
							.optString("amount")));
					order.setProductId(
							response.optString("product_id"));
					order.setProductName(response.optString("product_name"));
					order.setProductDescription(response
							.optString("product_description"));
					order.setCurrency(response.optString("currency"));
					order.setCount(Integer.parseInt(response
							.optString("count")));
					order.setOrderId(orderId);
					order.setCreatedAt(Integer.parseInt(response
							.optString("create_at")));
					order.setUpdatedAt(Integer.parseInt(response
							.optString("update_at")));
					// The order is stored before its status is read, so unfinished orders are kept
					// too.
					OrderStoreHolder.getStore().putOrder(order);

					// a status of 100 or more means the order is finished
					if (Integer.valueOf(response.optString("status")) >= 100) {
						order.setUpdatedAt(Integer.valueOf(response
								.optString("update_at")));
						
						GalvolinController.getInstance().getTrackManager()
								.trackEvent(new TrackManager.TrackEvent("FINISH_ORDER").addParam(
										"orderId", orderId));
					} else {
						
						GalvolinController.getInstance().getTrackManager()
								.trackEvent(new TrackManager.TrackEvent("CHECK_FAILED").addParam(
										"orderId", orderId));
					}

				} catch (Exception e) {
					Debug.w("WebPaymentManagerImpl", "checkPurchase throw exception");
					Debug.w(e);
					GalvolinController.getInstance().getTrackManager()
							.trackEvent(new TrackManager.TrackEvent("CHECK_FAILED").addParam(
									"orderId", orderId));
				}
				
			}
			
			// A failed check is only logged; no track event is sent.
			@Override
			protected void onCheckOrderFailed(int errorCode, String errorInfo) {
				Debug.w("WebPaymentManagerImpl", "checkPurchase : failed to checkPurchase "+ errorCode + " , "+ errorInfo);
			}
		}.connect();
	}

	@Override
	protected void doPay(PaymentManager.PaymentRequest request) {
		
		
		
	}

}
