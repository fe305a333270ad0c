/*
 * Wraps a request's body into one JSON envelope before a POST sends it. getBodyData, which the
 * requesters call once per attempt, builds {"header": common params, "body": business params}.
 * While the request is async it gzips and encrypts that envelope with the request tag. It returns
 * the result as edata and keyid form fields, plus any attached files.
 */
package com.elvevik.fenvolin.http;

import android.text.TextUtils;

import com.elvevik.fenvolin.util.AppContext;
import com.elvevik.fenvolin.util.ByteEncoder;
import com.elvevik.fenvolin.util.SafeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EncryptedPostRequest extends Request {

	/**
	 * Stays 2 in this class, which has no setter, and so selects the envelope branch of
	 * getBodyData; 1 would send the plain body data.
	 */
	private int mode = 2;
	
	private boolean encrypt=true;
	
	private Map files = null;
	
	/**
	 * Defaults the method code to 1, the POST code in BaseHttpRequester.execute, and marks the
	 * request async so the envelope is encrypted.
	 */
	public EncryptedPostRequest(String url) {
		this(url,1);
		setAsync(true);
	}

	public EncryptedPostRequest(String url, int method) {
		super(url, method);
	}
	
	/**
	 * If compression or encryption throws, the plain JSON is returned and the request goes out
	 * unencrypted.
	 */
	private String encryptData(String postData,String tag){
		String ret = postData;
		try{
			ret=SafeUtil.encrypt(NetUtils.gzipCompress(postData.getBytes()), tag);
		}catch(Exception e){
			log.error("encrypt post data error",e);
		}
		return ret;
	}
	
	private String toJson(Map data){
		String ret = null;
		try{
			ret = NetUtils.toJsonString(data);
		}catch(Exception e){
			log.error("conver to json error", e);
		}
		return ret;
	}
	
	/**
	 * Business values overwrite only keys already present in the common params; keys found only in
	 * the business params stay in the body and never reach the header.
	 */
	private Map buildCommonParams(){
		Map commonParams=NetUtils.getCommonParams(AppContext.getContext());
		Map businessParams=getBody();
		if(businessParams!=null){
			Set keys = commonParams.keySet();
			for (Iterator iter = keys.iterator(); iter.hasNext();) {
				String key = (String)iter.next();
				if(businessParams.containsKey(key)){
					commonParams.put(key, businessParams.get(key));
				}
			}
		}
		return commonParams;
	}
	
	public void setFiles(Map files) {
		this.files = files;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public Map getBodyData() {
		Map data = super.getBodyData();
		Map map = new HashMap();
		if(data != null && data.size()>0){
			map.putAll(data);
		}
		if (getMode() == 1) {
			log.debug("reqeust[post]:" + getUrl());
		} else if (getMode() == 2) {
			Map commonParams = isEncrypt()?buildCommonParams():null;
			Map businessParams = getBody();
			// A failed conversion yields null, and string concatenation then writes "header":null.
			String commonStr=toJson(commonParams);
			String businessStr=toJson(businessParams);
			String headStr = "\"header\"" + ":" + commonStr;
			String bodyStr = "\"body\"" + ":" + businessStr;
			String postData = "{" + headStr + "," + bodyStr + "}";
			log.debug("reqeust[post]:" + getUrl()+" postData:["+postData+"]");
			// The envelope replaces the copied body data rather than joining it.
			map.clear();
			if(!TextUtils.isEmpty(postData) && isAsync()){
				postData=encryptData(postData, getTag());
			}
			if(!TextUtils.isEmpty(postData)){
				map.put("edata", postData);
				map.put("keyid", getTag());
			}
			// Files travel as extra form fields beside edata and keyid, each byte[] value encoded
			// with ByteEncoder.
			if(files != null && files.size() > 0){
				Set keys = files.keySet();
				for (Iterator iter = keys.iterator(); iter.hasNext();) {
					String key = (String)iter.next();
					map.put(key, ByteEncoder.encode((byte[]) files.get(key)));
				}
			}
		}
		
		return map;
	}
	
}
