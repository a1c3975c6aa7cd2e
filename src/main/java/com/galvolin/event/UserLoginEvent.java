/*
 * Reports a login outcome, the User it concerns and an optional reason text. The codes do not
 * follow declaration order: USER_CANCEL is 1 and FAILED is 2, so compare against the constants
 * rather than assumed numbers.
 */
package com.galvolin.event;

import com.galvolin.entity.User;

public final class UserLoginEvent implements Event {

	public static final int SUCCESS = 0;
	
	public static final int FAILED = 2;
	
	public static final int USER_CANCEL = 1;
	
	public static final int TP_FAILED=3;

	private int result;
	private String reason;
	private User user;

	/**
	 * Leaves reason null, so getReason returns null for events built this way.
	 */
	public UserLoginEvent(int result, User user) {
		this.result = result;
		this.user = user;
	}
	
	public UserLoginEvent(int result, User user, String reason) {
		this.result = result;
		this.user = user;
		this.reason = reason;
	}
	
	public String getReason() {
		return this.reason;
	}
	
	public int getResult() {
		return this.result;
	}
	
	public User getUser() {
		return this.user;
	}

}
