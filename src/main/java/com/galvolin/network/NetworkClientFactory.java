/*
 * Every call builds a new NetworkClientURLConnectionImpl, the only client type it returns.
 */
package com.galvolin.network;

/**
 * 網路請求的工廠方法實現
 */
public class NetworkClientFactory {
	public static NetworkClient createClient() {
	    return new NetworkClientURLConnectionImpl();
	}
}
