/*
 * Adapts the HttpClient SSLSocketFactory so that TLS sockets come from an SSLContext whose only
 * trust manager is SystemTrustManager. The superclass is still built from the given truststore,
 * but both socket-creating overrides go to sslContext, so the system trust store decides which
 * servers are accepted.
 */
package com.elvevik.fenvolin.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory that creates its sockets from its own TLS context
 */
public final class SystemTrustSSLSocketFactory extends SSLSocketFactory {

	/**
	 * The overridden createSocket methods take their sockets from this context, not from the
	 * truststore passed to the superclass.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	/**
	 * The field initialiser has already created sslContext when this body runs; the context
	 * receives its trust managers only through init, so SystemTrustManager must be built first.
	 */
	public SystemTrustSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		TrustManager tm = new SystemTrustManager(this);

		// Null key managers and a null random source leave the platform defaults in place.
		// SystemTrustManager is the only trust manager.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	/**
	 * Wraps an already connected socket; host and port are used for the handshake, not to open a
	 * connection.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// autoClose decides whether closing the returned socket also closes the wrapped one.
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket; once the caller connects it, the handshake uses
		// sslContext's trust manager.
		return sslContext.getSocketFactory().createSocket();
	}

}
