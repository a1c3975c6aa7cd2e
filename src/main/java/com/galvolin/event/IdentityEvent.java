/*
 * Carries one identity check result, success 0, failed 1 or underage 2, which IdentityHandler
 * dispatches on; the constructor accepts any int.
 */
package com.galvolin.event;

public final class IdentityEvent implements Event {

	public static final int SUCCESS = 0;
	
	public static final int FAILED = 1;
	
	public static final int UNDERAGE = 2;

	private int result;

	public IdentityEvent(int result) {
		this.result = result;
	}

	public int getResult() {
		return this.result;
	}

}
