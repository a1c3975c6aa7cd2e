/*
 * Turns AccountEvent codes into three abstract callbacks that subclasses implement.
 */
package com.galvolin.event.handler;

import com.galvolin.event.AccountEvent;
import com.galvolin.event.Handle;

public abstract class AccountEventHandler implements EventHandler {

	@Handle(AccountEvent.class)
	private void onAccountEvent0(AccountEvent event) {
		switch (event.getResult()) {
		case AccountEvent.ACCOUNT_LOGOUT:
			this.onAccountLogout();
			break;
		case AccountEvent.ACCOUNT_LOGIN:
			this.onAccountLogin();
			break;
		case AccountEvent.ACCOUNT_CHANGE:
			this.onAccountChange();
			break;
		default:
			break;
		}
	}
	
	protected abstract void onAccountLogout();
	
	protected abstract void onAccountLogin();
	
	protected abstract void onAccountChange();

}
