/*
 * Plain mutable holder for a response code, message and header map.
 */
package com.elvevik.fenvolin.http;

import java.util.Map;

/**
 * 请求响应结果封装
 * 
 *
 */
public final class Result {
	
	public int code;
	public String message;
	public Map headers;

}
