package com.galvolin.engine.manager.impl;

import com.galvolin.engine.manager.AbstractPaymentManager;
import com.galvolin.entity.Order;
import com.galvolin.manager.PaymentManager;

/**
 * Checks web orders as AbstractPaymentManager does, each as a new order of the web type; paying is
 * not done here.
 */
public class WebPaymentManagerImpl extends AbstractPaymentManager {
	private final int TYPE_WEB = 3;
	
	
	public WebPaymentManagerImpl() {
		super();

	}

	@Override
	public void notifyActivityPayResult(int resultCode, String orderId,
			String productId) {
	}



	@Override
	protected Order checkedOrder(String orderId) {
		Order order = new Order();
		order.setPaymentType(TYPE_WEB);
		return order;
	}

	@Override
	protected void doPay(PaymentManager.PaymentRequest request) {
		
		
		
	}

}
