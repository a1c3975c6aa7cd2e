/*
 * Holds a logout outcome, SUCCESS or USER_NOT_LOGIN, and the user it concerns; UserLogoutHandler
 * switches on the code to pick its callback.
 */
package com.galvolin.event;

import com.galvolin.entity.User;

public final class UserLogoutEvent implements Event {

	public static final int SUCCESS = 0;

	public static final int USER_NOT_LOGIN = 1;

	private int result;
	private User user;

	public UserLogoutEvent(int result, User user) {
		this.result = result;
		this.user = user;
	}

	public int getResult() {
		return this.result;
	}

	public User getUser() {
		return this.user;
	}

}
