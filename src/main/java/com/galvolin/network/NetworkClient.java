/*
 * Runs a request through a fixed sequence that subclasses implement: prepareRequest,
 * markProcessing, sendRequest, markFinished, finishRequest. The sequence runs either on a new
 * thread or on the caller's. Async mode is the default, and in that mode each request also gets a
 * watchdog thread.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

/**
 * 網路處理的類別
 */
public abstract class NetworkClient {
	
	protected boolean async = true;

	protected NetworkClient() {}
	
	public void execute(final HttpRequest request) {
		
	    if (async) {
	    	// Each execute makes its own worker, so requests run concurrently and any callback
	    	// fired from sendRequest runs on that worker, not the caller.
	    	final Thread thread = new Thread() {
	    		
	    		public void run() {
			    	prepareRequest(request);
	    			request.markProcessing();
			    	sendRequest(request);
	    			request.markFinished();
			    	finishRequest(request);
	    		}
	    	};
	    	
	    	// watchdog that interrupts the connect thread if it runs too long
	    	final Thread daemon = new Thread() {
	    		public void run() {
	    			try {
						// After 15000 ms the watchdog calls Thread.interrupt on a worker that is
						// still alive; this does not set the request's own interrupted flag.
						Thread.sleep(15000);
					} catch (InterruptedException e) {
						Debug.w("NetworkClient", "Network Daemon Thread has been interrupted.");
						Debug.w(e);
					}
	    			if(thread.isAlive()){
	    				Debug.i("NetworkClient", "Connect Thread run 10s , try interrupt it.");
	    				thread.interrupt();
	    			}
	    			
	    		}
	    	};
	    	
	    	daemon.start();
	    	thread.start();
	        
	    } 
	    else {
	    	// In sync mode the caller blocks until the response callback and finishRequest have
	    	// returned.
	    	prepareRequest(request);
	    	request.markProcessing();
	    	sendRequest(request);
	    	request.markFinished();
	    	finishRequest(request);
	    }
	}
	
	public void setAsync(boolean async) {
		this.async = async;
	}
	
	protected abstract void prepareRequest(HttpRequest request);
	
	protected abstract void sendRequest(HttpRequest request);
	
	protected abstract void finishRequest(HttpRequest request);
	
}
