package com.galvolin.event.handler;

import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.SwitchUserEvent;

/**
 * Receives the users before and after a switch; the old user is null when none was logged in.
 */
public abstract class SwitchUserHandler implements EventHandler {

	@Handle(SwitchUserEvent.class)
	private void onSwitchUserEvent(SwitchUserEvent event) {
		// Both users are passed on as the event holds them; neither is checked for null here.
		this.onSwitchUser(event.getOldUser(), event.getNewUser());
	}

	protected abstract void onSwitchUser(User oldUser, User newUser);

}
