/*
 * Holds one HTTP request: target address, method, a mutable param map, the Response callback and
 * three volatile state flags. connect passes the request to the controller's NetworkClient, which
 * reads the address, method and params. That client also calls markProcessing and markFinished
 * from its worker thread and delivers the result to response. The flags are volatile because they
 * are written on that thread and read from others.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

	protected Response response;
	/** 如果请求被取消或者马上要结束了，这个就是true，阻断流 **/
	protected volatile boolean interrupted = false;
	protected volatile boolean finished = false;
	protected volatile boolean processing = false;
	
	protected String requestAddress;
	/**
	 * Being a HashMap, it does not keep the order params were added in; a second addParam with the
	 * same key replaces the first value.
	 */
	protected Map<String, String> params = new HashMap<String, String>();
	protected String requestMethod = "POST";
	

	
	public HttpRequest setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
		return this;
	}
	
	public HttpRequest addParam(String key, String value) {
		
		params.put(key, value);
		return this;
	}
	/**
	 * call from http thread
	 * 把请求阶段标识为 Processing
	 */
	protected void markProcessing() {
		processing = true;
    }
	/**
	 * call from http thread
	 */
	protected void markFinished() {
		processing = false;
		finished = true;
	}

	public void connect() {
		// In async mode this returns at once and the callback runs later on another thread.
		GalvolinController.getInstance().getClient().execute(this);
	}

	/**
	 * call from http thread 
	 * @return 返回这个网络请求的全部参数
	 */
	public Map<String, String> getParamMap() {
		// The live map is returned, not a copy, so a client that edits entries changes this
		// request's params.
		return params;
	}

	
	public boolean isFinished() {
		return finished;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public boolean isProcessing() {
		return processing;
	}

	
	/**
	 * Clears all three flags so the same object can be connected again.
	 */
	public void reset() {
		interrupted = false;
		finished = false;
		processing = false;
	}
	
	public String getRequestMethod() {
		return requestMethod;
	}

	public HttpRequest setRequestAddress(String requestAddress) {
		this.requestAddress = requestAddress;
		return this;
	}
	
	public String getRequestAddress() {
		return requestAddress;
	}

	public HttpRequest setResponse(Response response) {
		this.response = response;
		return this;
	}
	
	public Response getResponse() {
		return response;
	}

	public void interrupt() {
		// Only sets the flag; the URL-connection client checks it after connecting, after opening
		// the input stream and before calling response, and skips the callback once it is set.
		interrupted = true;
	}

}
