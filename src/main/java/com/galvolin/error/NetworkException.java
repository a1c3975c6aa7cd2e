package com.galvolin.error;

/**
 * Describes a failed request for the log: the request's name and, where known, its result code.
 */
public class NetworkException extends Exception {

	public NetworkException(String tag) {
		super(tag);
	}

	public NetworkException(String tag, int code) {
		// For example, ("checkOrder", 500) gives the message "checkOrder code : 500".
		super(tag + " code : " + code);
	}
}
