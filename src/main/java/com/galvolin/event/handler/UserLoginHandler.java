/*
 * Routes a UserLoginEvent by result code. Success hands over the logged-in user and TP_FAILED
 * hands over its reason, while cancel and plain failure carry nothing.
 */
package com.galvolin.event.handler;

import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.UserLoginEvent;

/**
 * A once-only handler that maps login results to four callbacks.
 */
public abstract class UserLoginHandler implements OnceEventHandler {

	@Handle(UserLoginEvent.class)
	private void onUserLogin(UserLoginEvent event) {
		switch (event.getResult()) {
		case UserLoginEvent.SUCCESS:
			this.onLoginSuccess(event.getUser());
			break;
		case UserLoginEvent.USER_CANCEL:
			this.onUserCancel();
			break;
		case UserLoginEvent.FAILED:
			this.onLoginFailed();
			break;
		case UserLoginEvent.TP_FAILED:
			this.onTPLoginFailed(event.getReason());
			break;
		// A result code other than these four calls no callback.
		default:
			break;
		}
	}

	protected abstract void onLoginSuccess(User user);

	protected abstract void onUserCancel();

	protected abstract void onLoginFailed();

	protected abstract void onTPLoginFailed(String reason);

}
