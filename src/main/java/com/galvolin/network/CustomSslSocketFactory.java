/*
 * Wraps the SSLSocketFactory of its own TLS SSLContext and forwards each socket and cipher-suite
 * call to it unchanged, so it can stand wherever an SSLSocketFactory is expected. The context is
 * built once in the constructor, and any failure there surfaces as one of its declared checked
 * exceptions.
 */
package com.galvolin.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS socket factory whose SSLContext trusts exactly what the default TrustManagerFactory trusts.
 */
public class CustomSslSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory delegate;

	public CustomSslSocketFactory() throws KeyManagementException, UnrecoverableKeyException,
			NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the TrustManagerFactory load the platform's default trusted
		// certificate authorities.
		tmf.init((KeyStore) null);
		// "TLS" lets the provider choose from the protocol versions it supports instead of fixing
		// one version.
		SSLContext context = SSLContext.getInstance("TLS");
		// With no key managers no client certificate is offered, and a null SecureRandom selects
		// the default source.
		context.init(null, tmf.getTrustManagers(), null);
		delegate = context.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	/**
	 * Returns an unconnected socket from the delegate, which the caller connects later.
	 */
	@Override
	public Socket createSocket() throws IOException {
		return delegate.createSocket();
	}

	/**
	 * Layers TLS over the already connected socket s; when autoClose is true, closing the TLS
	 * socket also closes s.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return delegate.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return delegate.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return delegate.createSocket(address, port, localAddress, localPort);
	}
}
