package com.elvevik.fenvolin.request;

import android.content.Context;

import com.elvevik.fenvolin.http.Result;
import com.elvevik.fenvolin.image.ListenableTask;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParseTask extends ListenableTask {
    
    private ResultHandler listener;
    
    public ResponseParseTask(Context context, String name, String key, HttpFetchTask task, ResultHandler resultListener) {
        super(context, name, key, task);
        this.listener = resultListener;
    }
    
    private boolean parseResponse(String res, Map params) {
        JSONArray jsonArray = null;
        JSONObject jsonObject = null;
        try {
            if (listener.isArrayResponse()) {
                jsonArray = new JSONArray(res);
                jsonObject = jsonArray.getJSONObject(0);
            } else {
                jsonObject = new JSONObject(res);
            }
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                String message = jsonObject.getString("message");
                RequestError error = new RequestError(code, message);
                listener.onError(error);
                return false;
            }
            
            if (listener.isStatusCheckEnabled() && !listener.isArrayResponse() && jsonObject != null && jsonObject.has("status")) {
                JSONObject obj = jsonObject.getJSONObject("status");
                int code = obj.getInt("status_code");
                if (code != 0) {
                    String message = obj.getString("status_reason");
                    RequestError error = new RequestError(code, message);
                    listener.onError(error);
                    return false;
                }
            }
            
            if (jsonObject == null && jsonArray == null) {
                listener.onError(null);
                log.errorMessage("can't format response data");
                return false;
            }
            
            Object data = null;
            if (listener.isArrayResponse()) {
                data = listener.parseData(jsonArray);
            } else {
                data = listener.parseData(jsonObject);
            }
            if (data != null) {
                ResponseWrapper wrapper = new ResponseWrapper();
                wrapper.data = data;
                if (params != null && params.containsKey("path")) {
                    wrapper.path = (String) params.get("path");
                }
                listener.onSuccess(wrapper);
            } else {
                listener.onError(new RequestError(1003));
            }
        } catch (JSONException e) {
            log.error("parse response error", e);
            listener.onError(new RequestError(1003));
        } catch (Exception e) {
            log.errorMessage("request error：" + e);
            listener.onError(new RequestError(1003));
        }
        return true;
    }
    
    @Override
    public int getType() {
        return 3;
    }
    
    @Override
    protected void done() {
        super.done();
        if (isInterrupted()) {
            log.errorMessage("task is interrupted");
            return;
        }
        try {
            Result result = (Result) get();
            if (result == null) {
                listener.onError(new RequestError(1003));
            } else {
                int code = result.code;
                if (code != 1000) {
                    listener.onError(new RequestError(code));
                } else {
                    parseResponse(result.message, result.headers);
                }
            }
        } catch (Exception e) {
            log.error("execute business task error", e);
            listener.onError(new RequestError(1003));
        }
    }
    
}
