/*
 * Carries one account change code, logout 0, login 1 or change 2, which AccountEventHandler
 * switches on; the constructor accepts any int.
 */
package com.galvolin.event;

public final class AccountEvent implements Event {
	
	public static final int ACCOUNT_LOGOUT = 0;
	
	public static final int ACCOUNT_LOGIN = 1;
	
	public static final int ACCOUNT_CHANGE = 2;
	
	private int result;
	public AccountEvent(int result) {
		this.result = result;
	}
	
	public int getResult() {
		return this.result;
	}

}
