/*
 * Maps IdentityEvent results to onSuccess, onFailed and onUnderage, and implements
 * OnceEventHandler rather than EventHandler.
 */
package com.galvolin.event.handler;

import com.galvolin.event.Handle;
import com.galvolin.event.IdentityEvent;

public abstract class IdentityHandler implements OnceEventHandler {
	
	/**
	 * Private, so subclasses cannot override it; any result other than 0, 1 or 2 calls no
	 * callback.
	 */
	@Handle(IdentityEvent.class)
	private void onIdentityEvent(IdentityEvent event){
		switch(event.getResult()) {
		case IdentityEvent.SUCCESS:
			this.onSuccess();
			break;
		case IdentityEvent.FAILED:
			this.onFailed();
			break;
		case IdentityEvent.UNDERAGE:
			this.onUnderage();
			break;
		default:
			break;
		}
	}
	
	protected abstract void onSuccess();
	
	protected abstract void onFailed();

	protected abstract void onUnderage();

}
