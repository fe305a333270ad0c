package com.elvevik.fenvolin.http;

import java.io.InputStream;
import java.util.Map;

/**
 * HttpEngine返回结果对象
 * 
 *
 */
public class Response {

    private InputStream content;

    private int statusCode;

    private String message;

    /**
     * Zero until setContentLength is called.
     */
    private long contentLength;

    private Map headers;

    /**
     * Defaults to 1000 until setTimeout is called.
     */
    private int timeout = 1000;

    /**
     * code and subCode both start as "0" until set.
     */
    private String code = "0";

    private String subCode = "0";

    public InputStream getContent() {
        return content;
    }

    public void setContent(InputStream content) {
        this.content = content;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    public String getCode() {
        return code;
    }

    public String getSubCode() {
        return subCode;
    }

    public int getTimeout() {
        return timeout;
    }

    public Map getHeaders() {
        return headers;
    }

}
