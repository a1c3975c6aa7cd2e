/*
 * Lazily builds one CustomSslSocketFactory and reuses it. If construction throws any of the four
 * caught exceptions, the failure is logged, null is returned and the next call tries again.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLSocketFactory;

public class SslSocketFactoryProvider {

	/**
	 * Public and static, so it is shared by every caller and can be replaced from outside this
	 * class.
	 */
	public static CustomSslSocketFactory socketFactory;
	
	public static SSLSocketFactory getSocketFactory() {
		// Once a call has succeeded, later calls skip construction and return the same instance.
		if (socketFactory == null) {
			try {
				socketFactory = new CustomSslSocketFactory();
			} catch (KeyManagementException e) {
				Debug.w("SSL", "getSocketFactoryAx KeyManagementException");
				Debug.w(e);
			} catch (UnrecoverableKeyException e) {
				Debug.w("SSL", "getSocketFactoryAx UnrecoverableKeyException");
				Debug.w(e);
			} catch (NoSuchAlgorithmException e) {
				Debug.w("SSL","getSocketFactoryAx NoSuchAlgorithmException");
				Debug.w(e);
			} catch (KeyStoreException e) {
				Debug.w("SSL","getSocketFactoryAx KeyStoreException");
				Debug.w(e);
			}	
		}
		return socketFactory;
	}
}
