/*
 * Routes a PaymentEvent by its result code to one abstract callback, so a subclass implements each
 * of the six outcomes and is dropped after its first event.
 */
package com.galvolin.event.handler;

import com.galvolin.event.Handle;
import com.galvolin.event.PaymentEvent;

/**
 * A once-only handler that maps payment results to six callbacks.
 */
public abstract class PaymentHandler implements OnceEventHandler {

	@Handle(PaymentEvent.class)
	private void onPayment(PaymentEvent event) {
		switch (event.getResult()) {
		case PaymentEvent.SUCCESS:
			// Only success receives the whole event; every other outcome gets no data.
			this.onPaymentSuccess(event);
			break;
		case PaymentEvent.FAILED:
			this.onPaymentFailed();
			break;
		case PaymentEvent.USER_CANCEL:
			this.onUserCancel();
			break;
		case PaymentEvent.USER_TOKEN_UNAVAILABLE:
			this.onUserTokenUnavailable();
			break;
		case PaymentEvent.PROCESSING:
			this.onPaymentProcessing();
			break;
		case PaymentEvent.SERVER_ERROR:
			this.onServerError();
			break;
		// A code outside the six reaches no callback.
		default:
			break;
		}
	}

	protected abstract void onPaymentSuccess(PaymentEvent event);

	protected abstract void onPaymentProcessing();

	protected abstract void onPaymentFailed();

	protected abstract void onUserTokenUnavailable();

	protected abstract void onServerError();

	protected abstract void onUserCancel();

}
