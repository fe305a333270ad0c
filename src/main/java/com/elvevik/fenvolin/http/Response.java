/*
 * Carries what an HttpEngine call produced: the body as an InputStream, plus status code, content
 * length, content encoding, headers and the result, encryption and gzip markers. Each value is set
 * separately by whoever builds the response and is read back through getters. The response keeps
 * references only and does no reading, decompression or decoding of the content itself.
 */
package com.elvevik.fenvolin.http;

import java.io.InputStream;
import java.util.Map;

/**
 * HttpEngine返回结果对象
 * 
 *
 */
public class Response {

    /**
     * Stored as given; nothing here reads, buffers or closes the stream.
     */
    private InputStream content;

    private int statusCode;

    private String contentEncoding;

    /**
     * Stays 0 until setContentLength is called.
     */
    private long contentLength;

    private Map headers;

    /**
     * Defaults to 1000 until setResultCode is called.
     */
    private int resultCode = 1000;

    /**
     * encryptStatus and gzipType both start as "0" until set.
     */
    private String encryptStatus = "0";

    private String gzipType = "0";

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

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setEncryptStatus(String encryptStatus) {
        this.encryptStatus = encryptStatus;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setGzipType(String gzipType) {
        this.gzipType = gzipType;
    }

    public String getEncryptStatus() {
        return encryptStatus;
    }

    public String getGzipType() {
        return gzipType;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Map getHeaders() {
        return headers;
    }

}
