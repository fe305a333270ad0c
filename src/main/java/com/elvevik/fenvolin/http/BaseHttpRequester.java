/*
 * Sends GET and POST requests through the shared client in HttpClientManager and wraps the reply
 * in a Response. execute picks executeGet or executePost from the request's method code. Each
 * attempt builds a fresh request with fixed default headers, lays the request's params over them
 * as headers, adds the query string or form body, and retries only when an exception is thrown, up
 * to the request's retry count. A reply with no status line or entity ends the call with null at
 * once. A 200 reply keeps the entity stream, unzipped when the Content-Encoding mentions gzip,
 * while any other status aborts and returns a Response without content.
 */
package com.elvevik.fenvolin.http;

import android.content.Context;
import android.text.TextUtils;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class BaseHttpRequester implements HttpEngine {
	
	/**
	 * Uses the same logger name, "request", as HttpClientManager.
	 */
	protected static final Logger logger = LoggerFactory.getLogger("request");
	
	/**
	 * Has an empty body here; the retry paths call it after every caught exception, so an override
	 * runs once per failed attempt.
	 */
	@Override
	public void release() {
	}
	
	/**
	 * Turns a map into form pairs in the map's iteration order. Entries whose value is null or
	 * empty are dropped, so {a="1", b=""} yields only a=1. Keys and values must be Strings or the
	 * cast throws ClassCastException.
	 */
	protected List toNameValuePairs(Map data){
		List formParams = new ArrayList();
		Set keys = data.keySet();
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			String value = (String)data.get(key);
			if(!TextUtils.isEmpty(value)){
				formParams.add(new BasicNameValuePair(key, value));
			}
		}
		return formParams;
	}
	
	/**
	 * Builds a GET with the fixed default headers; applyHeaders runs afterwards, so a param with
	 * the same name replaces any of these.
	 */
	private HttpGet createGetRequest(String url){
		HttpGet get = new HttpGet(url);
		get.setHeader("Accept-Encoding", "elvevik-zip");
		get.setHeader("Content-Encoding", "elvevik-zip");
		get.setHeader("Accept", "*/*");
		get.setHeader("Accept-Language", "en-us");
		return get;
	}
	
	/**
	 * Sets the same default headers as createGetRequest; the caller sets the body, not this
	 * method.
	 */
	protected HttpPost createPostRequest(String url,Request request){
		HttpPost post = new HttpPost(url);
		post.setHeader("Accept-Encoding", "elvevik-zip");
		post.setHeader("Content-Encoding", "elvevik-zip");
		post.setHeader("Accept", "*/*");
		post.setHeader("Accept-Language", "en-us");
		return post;
	}
	
	/**
	 * setHeader replaces any header already set under that name, so caller params override the
	 * defaults, while null or empty values are skipped and leave the default in place.
	 */
	protected void applyHeaders(HttpUriRequest request,Map data){
		Set keys = data.keySet();
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			String value = (String)data.get(key);
			if(!TextUtils.isEmpty(value)){
				request.setHeader(key, value);
			}
		}
	}

	/**
	 * Method code 0 means GET and 1 means POST; any other code returns null without sending
	 * anything.
	 */
	@Override
	public Response execute(Context context, Request request) {
		Response rt=null;
		if (request.getMethod() == 0) {
			rt=executeGet(context, request);
		} else if(1 ==request.getMethod()) {
			rt=executePost(context, request);
		}
		return rt;
	}

	/**
	 * Returns the first Response the server gives; only thrown exceptions lead to another attempt,
	 * so with a retry count of 0 or less, or when every attempt throws, the result is null.
	 */
	public Response executePost(Context context, Request request) {
		Response rt = null;
		String url = request.getUrl();
		if (!TextUtils.isEmpty(url)) {
			int responseCode = -1;
			HttpPost post=null;
			for (int i = 0; i < request.getRetryCount(); i++) {
				try {
					long now = System.currentTimeMillis();
					// A new HttpPost is built per attempt, so each attempt starts from a request
					// that an earlier catch block has not aborted.
					post = createPostRequest(url, request);
					applyHeaders(post, request.getParams());
					// A non-empty cookie value is sent as the whole body; only when it is empty is
					// the body data form-encoded, e.g. {a="1", b="x y"} becomes a=1&b=x+y in map
					// order.
					String postData=request.getCookie();
					if(TextUtils.isEmpty(postData) && request.getBodyData()!=null){
						List formParams = toNameValuePairs(request.getBodyData());
						postData=URLEncodedUtils.format(formParams, "UTF-8");
					}
					// With nothing to send no entity is attached, and the POST goes out with an
					// empty body.
					if(!TextUtils.isEmpty(postData)){
						StringEntity entity = new StringEntity(postData, "UTF-8");
						entity.setContentType("application/x-www-form-urlencoded");
						post.setEntity(entity);
					}
					logger.debug("reqeust[post]:" + url+" postData:["+postData+"]");
					HttpResponse httpResponse = HttpClientManager.executePost(
							context, post);
					StatusLine statusLine = httpResponse.getStatusLine();
					// Returning here leaves the retry loop, so a reply without a status line or
					// entity is never retried.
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
					Header contentEncodingHeader = entity.getContentEncoding();
					String contentEncoding = null;
					if(contentEncodingHeader != null) {
						contentEncoding=contentEncodingHeader.getValue();
					}
					responseCode = statusLine.getStatusCode();
					rt.setStatusCode(responseCode);
					rt.setContentEncoding(contentEncoding);
					// Only a 200 keeps the stream open for the caller to read and close; other
					// codes abort so the pooled connection is released, and the Response then
					// holds just the code and encoding.
					if (responseCode == 200) {
						InputStream is = entity.getContent();
						// Matches any Content-Encoding containing gzip in any case, such as "GZIP"
						// or "x-gzip"; GZIPInputStream reads the gzip header as it is built, so a
						// corrupt stream throws IOException and the attempt is retried.
						if (contentEncoding != null&& contentEncoding.toLowerCase().indexOf("gzip") != -1) {
							is = new GZIPInputStream(is);
						}
						rt.setContent(is);
					} else {
						post.abort();
					}

					// Slow calls are logged in whole seconds: 12500 ms logs as 12s.
					long cost = System.currentTimeMillis() - now;
					if (cost > 10000) {
						logger.errorMessage("request url["
								+ url
								+ "] too long，time:" + (cost / 1000) + "s");
					}
					return rt;
				} catch (UnknownHostException e) {
					release();
					logger.error("request url error，url[" + url
							+ "]，responseCode[" + responseCode + "]" +"，tryTime:"+(i+1), e);
					NetUtils.logNetworkState(context);
					if (post != null) {
						post.abort();
					}
					e.printStackTrace();
				} catch (IOException e) {
					release();
					logger.error("request url error，url[" + url
							+ "]，responseCode[" + responseCode + "]" +"，tryTime:"+(i+1), e);
					NetUtils.logNetworkState(context);
					if (post != null) {
						post.abort();
					}
					e.printStackTrace();
				} catch (Exception e) {
					release();
					logger.error("request url error，url[" + url
							+ "]，responseCode[" + responseCode + "]" +"，tryTime:"+(i+1), e);
					NetUtils.logNetworkState(context);
					if (post != null) {
						post.abort();
					}
					e.printStackTrace();
				}
			}
		} else {
			logger.errorMessage("do post request invaild，request url is null，please check");
		}
		return null;
	}
	
	/**
	 * Follows the same flow as executePost, but the body data goes into the query string and the
	 * Response also records the entity's content length.
	 */
	public Response executeGet(Context context, Request request) {
		String url = request.getUrl();
		if (!TextUtils.isEmpty(url)) {
			int responseCode = -1;
			HttpGet get = null;
			for (int i = 0; i < request.getRetryCount(); i++) {
				try {
					long now = System.currentTimeMillis();
					if(request.getBodyData() != null){
						String query=NetUtils.buildQuery(request.getBodyData());
						if(!TextUtils.isEmpty(query)){
							url=request.getUrl()+(request.getUrl().indexOf('?') == -1 ? "?" : "&")+query;
							url=url.replaceAll("\\?&", "?");
						}
					}
					logger.debug("reqeust[get]:"+url);
					get = createGetRequest(url);
					applyHeaders(get, request.getParams());
					HttpResponse httpResponse =  HttpClientManager.executeGet(context, get);
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine == null) {
						get.abort();
						logger.errorMessage("StatusLine is null，url[" + url
								+ "]");
						return null;
					}
					HttpEntity entity = httpResponse.getEntity();
					if (entity == null) {
						get.abort();
						logger.errorMessage("HttpEntity is null，url[" + url
								+ "]");
						return null;
					}
					responseCode = statusLine.getStatusCode();
					Header contentEncodingHeader = entity.getContentEncoding();
					String contentEncoding = null;
					if(contentEncodingHeader != null) {
						contentEncoding=contentEncodingHeader.getValue();
					}
					Response rt = new Response();
					rt.setStatusCode(responseCode);
					rt.setContentEncoding(contentEncoding);
					rt.setContentLength(entity.getContentLength());
					if (responseCode == 200) {
						InputStream is = entity.getContent();
						if (contentEncoding != null&& contentEncoding.toLowerCase().indexOf("gzip") != -1) {
							is = new GZIPInputStream(is);
						}
						rt.setContent(is);
					} else {
						get.abort();
					}

					long cost = System.currentTimeMillis() - now;
					if (cost > 10000) {
						logger.errorMessage("request url["
								+ url
								+ "] too long，time:" + (cost / 1000) + "s");
					}
					return rt;
				} catch (UnknownHostException e) {
					release();
					logger.error("request url error，url[" + url
							+ "]，responseCode[" + responseCode + "]" +"，tryTime:"+(i+1), e);
					NetUtils.logNetworkState(context);
					if (get != null) {
						get.abort();
					}
					e.printStackTrace();
				} catch (IOException e) {
					release();
					logger.error("request url error，url[" + url
							+ "]，responseCode[" + responseCode + "]" +"，tryTime:"+(i+1), e);
					NetUtils.logNetworkState(context);
					if (get != null) {
						get.abort();
					}
					e.printStackTrace();
				} catch (Exception e) {
					release();
					logger.error("request url error，url[" + url
							+ "]，responseCode[" + responseCode + "]" +"，tryTime:"+(i+1), e);
					NetUtils.logNetworkState(context);
					if (get != null) {
						get.abort();
					}
					e.printStackTrace();
				}
			}
		} else {
			logger.errorMessage("do get request invaild，request url is null，please check");
		}
		return null;
	}

}
