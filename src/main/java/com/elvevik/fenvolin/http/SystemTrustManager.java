/*
 * Supplies the trust decisions for SystemTrustSSLSocketFactory's TLS context. It looks up the
 * platform's default X509 trust manager once, at construction, and forwards every client check,
 * server check and issuer query to it unchanged.
 */
package com.elvevik.fenvolin.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every check is passed to the platform's default X509 trust manager. A chain it rejects throws
 * CertificateException here as well.
 */
class SystemTrustManager implements X509TrustManager {

	/**
	 * The socket factory whose TLS context this manager was created for.
	 */
	final SystemTrustSSLSocketFactory owner;

	// 系统默认的证书校验
	private final X509TrustManager defaultTrustManager;

	/**
	 * Finds the delegate at construction, so a platform without a default X509 trust manager fails
	 * here with KeyStoreException, before any handshake.
	 */
	SystemTrustManager(SystemTrustSSLSocketFactory owner)
			throws NoSuchAlgorithmException, KeyStoreException {
		this.owner = owner;
		this.defaultTrustManager = findDefaultTrustManager();
	}

	private static X509TrustManager findDefaultTrustManager()
			throws NoSuchAlgorithmException, KeyStoreException {
		// Initialising with a null KeyStore loads the system default trust store. The first
		// X509TrustManager found is used.
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		// With no X509TrustManager available, constructing the manager, and so the socket factory,
		// fails.
		throw new KeyStoreException("no default X509TrustManager");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// Both arguments reach the delegate untouched, so server checks follow the system trust
		// store and its rules exactly.
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Reports the system store's issuers, so what this manager advertises matches what it
		// accepts.
		return defaultTrustManager.getAcceptedIssuers();
	}
}
