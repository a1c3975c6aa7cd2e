/*
 * Carries the registered user to handlers; the user is fixed once constructed.
 */
package com.galvolin.event;

import com.galvolin.entity.User;

public final class UserRegisterEvent implements Event {

	private User user;

	public UserRegisterEvent(User user) {
		this.user = user;
	}

	public User getUser() {
		return this.user;
	}

}
