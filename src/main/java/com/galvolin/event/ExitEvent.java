/*
 * Event with one int result, EXIT (0) or CANCEL (1), set in the constructor.
 */
package com.galvolin.event;

public final class ExitEvent implements Event {

	public static final int EXIT = 0;

	public static final int CANCEL = 1;

	private int result;

	public ExitEvent(int result) {
		this.result = result;
	}

	public int getResult() {
		return this.result;
	}

}
