/*
 * Adds encryption and gzip negotiation headers to a POST and reads the server's answers to them.
 * Its executePost replaces the base one, so BaseHttpRequester.execute sends method code 1 here.
 * Once attempts run, failures come back as a Response with a result code rather than null. The
 * response stream is handed over as received, with the gzipType header recorded for the caller.
 * When the server reports it could not decrypt, the request is switched to non-async and sent
 * again.
 */
package com.elvevik.fenvolin.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;

public class PostRequestHandler extends BaseHttpRequester {
	
	/**
	 * 获取Response对应的key的Header的Value值
	 */
	private String getHeaderValue(HttpResponse httpResponse, String key) {
		String value = null;
		Header[] headers = httpResponse.getAllHeaders();
		// The first header whose name matches case-insensitively wins; the result is null when
		// none matches or the key is empty.
		if (headers != null && !TextUtils.isEmpty(key)) {
			for (int i = 0; i < headers.length; i++) {
				Header header = headers[i];
				if (header.getName().equalsIgnoreCase(key)) {
					value = header.getValue();
					break;
				}
			}
		}
		return value;
	}
	
	private HttpPost buildPostRequest(Request request) {
		HttpPost post = new HttpPost(request.getUrl());
		post.setHeader("Accept", "*/*");
		post.setHeader("Accept-Encoding", "elvevik-zip");
		post.setHeader("Content-Encoding", "elvevik-zip");
		post.setHeader("Accept-Language", "en-us");
		// encryType tells the server whether the body is encrypted: "1" while the request is
		// async, which is when EncryptedPostRequest encrypts its envelope.
		String encryType = request.isAsync() ? "1" : "0";
		post.setHeader("encryType", encryType);
		post.setHeader("gzipType", "1");
		return post;
	}

	@Override
	public Response executePost(Context context, Request request) {
		Response rt = null;
		String url = request.getUrl();
		if (!TextUtils.isEmpty(url)) {
			int responseCode = -1;
			HttpPost post = null;
			// A failed attempt leaves an error Response in rt and the loop goes on; if every
			// attempt fails, the final attempt's 1002 or 1001 Response is returned, and a retry
			// count of 0 or less returns null.
			for (int i = 0; i < request.getRetryCount(); i++) {
				try {
					long now = System.currentTimeMillis();
					post = buildPostRequest(request);
					applyHeaders(post, request.getParams());
					String postData = request.getCookie();
					// getBodyData is called on every attempt, so an EncryptedPostRequest rebuilds
					// and re-encrypts its envelope each time.
					Map body = request.getBodyData();
					if (TextUtils.isEmpty(postData) && body != null) {
						List formParams = toNameValuePairs(body);
						postData = URLEncodedUtils.format(formParams, "UTF-8");
					}
					if (!TextUtils.isEmpty(postData)) {
						StringEntity entity = new StringEntity(postData, "UTF-8");
						entity.setContentType("application/x-www-form-urlencoded");
						post.setEntity(entity);
					}
					HttpResponse httpResponse = HttpClientManager
							.executePost(context, post);
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine == null) {
						post.abort();
						logger.errorMessage("StatusLine is null，url[" + url
								+ "]");
						return null;
					}
					HttpEntity entity = httpResponse.getEntity();
					if (entity == null) {
						post.abort();
						logger.errorMessage("HttpEntity is null，url[" + url
								+ "]");
						return null;
					}
					rt = new Response();
					String encryptStatus = getHeaderValue(httpResponse, "encryStatus");
					if(!TextUtils.isEmpty(encryptStatus)){
						rt.setEncryptStatus(encryptStatus);
					}
					// the server could not decrypt the data, send it again unencrypted
					if ("-1".equals(rt.getEncryptStatus())) {
						// Turning async off sets encryType to "0" and stops EncryptedPostRequest
						// from encrypting; the resend runs a full new executePost with its own
						// retries, and its result is returned as is.
						logger.errorMessage("server decrypt fail，try to send again by express，url:"+request.getUrl());
						post.abort();
						request.setAsync(false);
						return executePost(context,request);
					}
					// A missing gzipType header is treated as "1", the same value this class
					// sends.
					String gzipType = getHeaderValue(httpResponse, "gzipType");
					if(!TextUtils.isEmpty(gzipType)){
						rt.setGzipType(gzipType);
					}else{
						gzipType="1";
						rt.setGzipType(gzipType);
					}
					Header contentEncodingHeader = entity
							.getContentEncoding();
					String contentEncoding = null;
					if(contentEncodingHeader != null) {
						contentEncoding=contentEncodingHeader.getValue();
					}
					responseCode = statusLine.getStatusCode();
					rt.setStatusCode(responseCode);
					rt.setContentEncoding(contentEncoding);
					// The stream is stored without unzipping, even when the Content-Encoding says
					// gzip.
					if (responseCode == 200) {
						InputStream is = entity.getContent();
						rt.setContent(is);
					}else {
						// A non-200 status is copied into the result code, so callers see HTTP
						// errors and thrown failures through one field.
						rt.setResultCode(responseCode);
						post.abort();
					}

					long cost = System.currentTimeMillis() - now;
					if (cost > 10000) {
						logger.errorMessage("request url["
								+ url
								+ "] too long，time:" + (cost / 1000) + "s");
					}
					// break rather than return, so the single exit below returns rt.
					break;
				} catch (UnknownHostException e) {
					release();
					logger.error("request url error，url[" + url
							+ "]，responseCode[" + responseCode + "]" +"，tryTime:"+(i+1), e);
					NetUtils.logNetworkState(context);
					if (post != null) {
						post.abort();
					}
					e.printStackTrace();
					// 1002 marks an unresolved host, while 1001 in the next block marks any other
					// exception.
					rt = new Response();
					rt.setResultCode(1002);
				} catch (Exception e) {
					release();
					logger.error("request url error，url[" + url
							+ "]，responseCode[" + responseCode + "]" +"，tryTime:"+(i+1), e);
					NetUtils.logNetworkState(context);
					if (post != null) {
						post.abort();
					}
					e.printStackTrace();
					rt = new Response();
					rt.setResultCode(1001);
				}
			}
		} else {
			logger.errorMessage("do post request invaild，request url is null，please check");
		}
		return rt;
	}

}
