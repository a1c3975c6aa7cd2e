package com.galvolin.event;

import com.galvolin.entity.User;

public final class SwitchUserEvent implements Event {

	private User oldUser;
	private User newUser;

	/**
	 * oldUser is null when no user was logged in before.
	 */
	public SwitchUserEvent(User oldUser, User newUser) {
		// Both users are held by reference, not copied.
		this.oldUser = oldUser;
		this.newUser = newUser;
	}

	public User getOldUser() {
		return this.oldUser;
	}

	public User getNewUser() {
		return this.newUser;
	}

}
