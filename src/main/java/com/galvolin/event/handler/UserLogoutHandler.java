/*
 * Routes a UserLogoutEvent: SUCCESS passes the logged-out user to onLogoutSuccess, and
 * USER_NOT_LOGIN calls onUserNotLogin without one.
 */
package com.galvolin.event.handler;

import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.UserLogoutEvent;

/**
 * A once-only handler that maps logout results to two callbacks.
 */
public abstract class UserLogoutHandler implements OnceEventHandler {

	@Handle(UserLogoutEvent.class)
	private void onUserLogout(UserLogoutEvent event) {
		switch (event.getResult()) {
		case UserLogoutEvent.SUCCESS:
			this.onLogoutSuccess(event.getUser());
			break;
		case UserLogoutEvent.USER_NOT_LOGIN:
			this.onUserNotLogin();
			break;
		// Any other code is dropped without a callback.
		default:
			break;
		}
	}

	protected abstract void onLogoutSuccess(User user);

	protected abstract void onUserNotLogin();

}
