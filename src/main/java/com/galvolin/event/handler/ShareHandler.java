/*
 * Routes a ShareEvent by result code to one abstract callback. Unlike the payment, login and
 * logout handlers, it is a plain EventHandler, not a OnceEventHandler.
 */
package com.galvolin.event.handler;

import com.galvolin.event.Handle;
import com.galvolin.event.ShareEvent;

/**
 * Maps share results to five callbacks; ShareManagerImpl swaps it out on the next request.
 */
public abstract class ShareHandler implements EventHandler {

	@Handle(ShareEvent.class)
	private void onShare(ShareEvent event) {
		switch (event.getResult()) {
		case ShareEvent.SUCCESS:
			// Only success passes on the event's data string; the failure callbacks take no
			// arguments.
			this.onShareSuccess(event.getData());
			break;
		case ShareEvent.FAILED:
			this.onShareFailed();
			break;
		case ShareEvent.PLATFORM_DISABLED:
			this.onPlatformDisabled();
			break;
		case ShareEvent.NOT_SUPPORT:
			this.onPlatformNotSupport();
			break;
		case ShareEvent.USER_CANCEL:
			this.onUserCancel();
			break;
		// Other codes reach no callback.
		default:
			break;
		}
	}

	protected abstract void onShareSuccess(String data);

	protected abstract void onShareFailed();

	protected abstract void onPlatformDisabled();

	protected abstract void onPlatformNotSupport();

	protected abstract void onUserCancel();

}
