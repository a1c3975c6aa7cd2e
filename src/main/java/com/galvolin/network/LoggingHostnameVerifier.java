/*
 * Logs each hostname check, then returns the verdict of the platform verifier captured when this
 * object was created.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class LoggingHostnameVerifier implements HostnameVerifier {

	// platform verifier, captured before this one is installed as the default
	private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
	@Override
	public boolean verify(String hostname, SSLSession session) {
		Debug.d("RestUtilImpl", "Approving certificate for " + hostname);
		if (hostname != null) {
			// A non-null hostname is accepted only if the captured verifier accepts it for this
			// session; null gets false without asking it.
			return defaultVerifier.verify(hostname, session);
		}
		
		return false;
	}
}
