package com.galvolin.event;

public final class ShareEvent implements Event {

	public static final int SUCCESS = 0;

	public static final int FAILED = 1;

	public static final int PLATFORM_DISABLED = 2;

	public static final int NOT_SUPPORT = 3;

	public static final int USER_CANCEL = 4;

	private int result;

	/**
	 * The share id on success, the error text on failure, or null.
	 */
	private String data;

	/**
	 * The constructor does not check that data matches result; the pairing is up to the sender.
	 */
	public ShareEvent(int result, String data) {
		this.result = result;
		this.data = data;
	}

	public int getResult() {
		return this.result;
	}

	public String getData() {
		return this.data;
	}

}
