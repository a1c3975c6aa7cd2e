/*
 * Carries an invitation result code and a raw List, which is kept by reference as given.
 * InvitationHandler passes the list on only when the result is SUCCESS.
 */
package com.galvolin.event;

import java.util.List;

public final class InvitationEvent implements Event {

	public static final int SUCCESS = 0;
	
	public static final int FAILED = 1;
	
	public static final int USER_CANCEL = 2;
	
	private int result;
	
	private List data;

	public InvitationEvent(int result,List data) {
		this.result = result;
		this.data = data;
	}
	
	public List getData() {
		return data;
	}
	
	public int getResult() {
		return this.result;
	}

}
