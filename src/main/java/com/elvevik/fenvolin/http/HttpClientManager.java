/*
 * Keeps one DefaultHttpClient, created on first use and shared by every request in the process,
 * and runs GET and POST requests on it. Before each call the shared client's default proxy is set
 * from the system proxy when the device is not on Wi-Fi. On Wi-Fi it is removed, so a proxy left
 * by an earlier call doesn't carry over to the next. POSTs are also repeated when the peer resets
 * the connection, and every other failure goes back to the caller.
 */
package com.elvevik.fenvolin.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientManager {

	/**
	 * Created by initClient on first use and kept for the life of the process; its params,
	 * including the proxy, are shared by all callers.
	 */
	private static DefaultHttpClient client;
	private static final Logger logger=LoggerFactory.getLogger("request");

	public static HttpResponse executeGet(Context context, HttpGet get)
			throws IOException, ClientProtocolException {
		HttpResponse response = null;
		if (client == null) {
			initClient();
		}
		// A proxy is used only off Wi-Fi, and only when the system reports a non-empty default
		// proxy host.
		if (!isWifi(context) && isProxySet()) {
			applyProxy();
			return client.execute(get);
		} else {
			// Clearing the proxy matters because the params are shared: a proxy set while on
			// mobile data would otherwise stay after switching to Wi-Fi.
			HttpHost proxy = (HttpHost) client.getParams().getParameter(
					ConnRoutePNames.DEFAULT_PROXY);
			if (proxy != null) {
				client.getParams()
						.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}
			response = client.execute(get);
		}
		return response;
	}
	
	public static HttpResponse executePost(Context context, HttpPost post)
			throws IOException, ClientProtocolException {
		int count=0;
		HttpResponse response = null;
		// retry up to five times when the connection was reset by the peer; the fifth reset is thrown
		while(count++<5){
			try {
				if (client == null) {
					initClient();
				}
				if (!isWifi(context) && isProxySet()) {
					applyProxy();
					return client.execute(post);
				} else {
					HttpHost proxy = (HttpHost) client.getParams().getParameter(
							ConnRoutePNames.DEFAULT_PROXY);
					if (proxy != null) {
						client.getParams()
								.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
					}
					response = client.execute(post);
					return response;
				}
			} catch (SocketException e) {
				String msg = e.getMessage();
				// Only resets are retried; any other SocketException is rethrown on its first
				// occurrence, and other IOExceptions are not caught here at all.
				if (msg != null && msg.indexOf("reset by peer") != -1 && count < 5) {
					e.printStackTrace();
					continue;
				} else {
					throw e;
				}
			}
		}
		return response;
	}

	/**
	 * The null check is repeated inside the lock so two threads that both saw null build only one
	 * client.
	 */
	private synchronized static void initClient() {
		if (client == null) {
			// Sets up the http part of the service.
			final HttpParams params = new BasicHttpParams();

			// 50000 ms serves as both the socket read timeout and the connect timeout set below.
			int maxTimeoutConnection = 50000;
			ConnManagerParams.setTimeout(params, maxTimeoutConnection);
			// The pool holds at most 10 connections to any one route and 20 in total.
			int maxConnPerRoute = 10;
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(maxConnPerRoute));
			int max = 20;
			ConnManagerParams.setMaxTotalConnections(params, max);
			// This second call replaces the 50000 set above, so waiting for a free pooled
			// connection is limited to 2000 ms.
			ConnManagerParams.setTimeout(params, 2000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// 设置文档字符集
			HttpProtocolParams.setContentCharset(params,"UTF-8");
			HttpProtocolParams.setUserAgent(params, "Android client");
			// 设置连接超时和 Socket 超时 
			HttpConnectionParams.setSoTimeout(params, maxTimeoutConnection);
			HttpConnectionParams.setConnectionTimeout(params,maxTimeoutConnection);
			HttpConnectionParams.setSocketBufferSize(params, 8192);
			// 设置我们的HttpClient 支持HTTP and HTTPS two kinds of schemes
			SchemeRegistry schemeeg = new SchemeRegistry();
			schemeeg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// If the SSL factory can't be obtained, only http is registered and https URLs have no
			// scheme to connect with.
			try {
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
				schemeeg.register(new Scheme("https", sf, 443));
			} catch (Exception e) {
				logger.errorMessage("process ssl error");
			}
			// ThreadSafeClientConnManager lets concurrent callers share the one client within the
			// pool limits above.
			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					params, schemeeg);

			client = new DefaultHttpClient(manager, params);
		}
	}
	
	/**
	 * Returns false when there is no active network, so that case counts as not Wi-Fi.
	 */
	private static boolean isWifi(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isProxySet() {
		String host = Proxy.getDefaultHost();
		if (!TextUtils.isEmpty(host)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the system default port reported along with the host.
	 */
	private static void applyProxy() {
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		if (!TextUtils.isEmpty(host)) {
			HttpHost proxy = new HttpHost(host, port);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}
	}

}
