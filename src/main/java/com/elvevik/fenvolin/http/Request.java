/*
 * Holds the settings for one HTTP call, namely URL, numeric method, query parameters, body map,
 * retry count, async flag and tag, for an HttpEngine to read. Values are set through the
 * constructors and setters and read back through getters, and nothing here validates them.
 */
package com.elvevik.fenvolin.http;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 *  http请求通用定义
 * 
 *
 */
public class Request {
    protected static final Logger log = LoggerFactory.getLogger("request");
	
    // 请求地址
    private String url;
    
    // 请求方法
    private int method = 0;

    // 通用参数
    private Map params = new HashMap();
    
    // 报头参数
    private Map headers = new HashMap();
    
    // 请求体数据
    private Map body = null;
    
    // Cookie
    private String cookie = null;
    
    /**
     * Starts at 1; setRetryCount stores any value without a range check.
     */
    private int retryCount = 1;

    private boolean async;

    private String tag;

    public Request(String url) {
        // A request built without a method gets method 0.
        this(url, 0);
    }

	public Request(String url, int method){
		this.url = url;
		this.method = method;
	}

    public void setMethod(int method) {
        this.method = method;
    }

    public void setTag(String tag){ this.tag = tag;}
    
    public void setAsync(boolean async){
        this.async = async;
    }
    
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Merges into the existing parameters: a key already present takes the new value, and null
     * adds nothing.
     */
    public void addParams(Map extraParams){
        if (extraParams != null) {
            this.params.putAll(extraParams);
        }
    }

    /**
     * Returns the same map as getBody, or null if setBody was never called.
     */
    public Map getBodyData(){
        return getBody();
    }

    public void setBody(Map body){
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map getBody() {
        return body;
    }

    public Map getParams() {
        return params;
    }

    public String getCookie() {
        return cookie;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isAsync() {
        return async;
    }

    public String getTag(){ return tag;}
}
