/*
 * Maps InvitationEvent results to three abstract callbacks and implements OnceEventHandler.
 */
package com.galvolin.event.handler;

import com.galvolin.event.Handle;
import com.galvolin.event.InvitationEvent;

import java.util.List;

public abstract class InvitationHandler implements OnceEventHandler {
	
	/**
	 * Only SUCCESS forwards the event's list, which is whatever the sender passed, null included.
	 * FAILED and USER_CANCEL pass nothing, and any other code calls no callback.
	 */
	@Handle(InvitationEvent.class)
	private void onUserInvitation(InvitationEvent event){
		switch(event.getResult()) {
		case InvitationEvent.SUCCESS:
			this.onInvitationSuccess(event.getData());
			break;
		case InvitationEvent.FAILED:
			this.onInvitationFailed();
			break;
		case InvitationEvent.USER_CANCEL:
			this.onInvitationCancel();
			break;
		default:
			break;
		}
	}
	
	protected abstract void onInvitationSuccess(List data);
	
	protected abstract void onInvitationFailed();

	protected abstract void onInvitationCancel();

}
