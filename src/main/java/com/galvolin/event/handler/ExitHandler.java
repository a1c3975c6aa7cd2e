/*
 * Dispatches an ExitEvent's result to onExit or onCancel, and a subclass supplies both callbacks.
 */
package com.galvolin.event.handler;

import com.galvolin.event.ExitEvent;
import com.galvolin.event.Handle;

/**
 * A once-only handler for the exit dialog's answer.
 */
public abstract class ExitHandler implements OnceEventHandler {

	@Handle(ExitEvent.class)
	private void onExitEvent(ExitEvent event) {
		switch (event.getResult()) {
		case ExitEvent.EXIT:
			this.onExit();
			break;
		case ExitEvent.CANCEL:
			this.onCancel();
			break;
		// Any other result code calls neither callback.
		default:
			break;
		}
	}

	protected abstract void onExit();

	protected abstract void onCancel();

}
