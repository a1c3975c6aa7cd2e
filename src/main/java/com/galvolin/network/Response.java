package com.galvolin.network;

import org.json.JSONObject;

/**
 * Receives the outcome of an HttpRequest on the network thread.
 */
public interface Response {

	/**
	 * Implementations branch on the code and must cope with data being null.
	 */
	void onResponse(Result result);

	/**
	 * The server's "ret" code, or a local NetworkCode, and the "data" object, which may be null.
	 */
	class Result {

		private int code;
		private JSONObject data;

		public Result(int code, JSONObject data) {
			this.code = code;
			this.data = data;
		}

		public int getCode() {
			return code;
		}

		public JSONObject getData() {
			return data;
		}
	}
}
