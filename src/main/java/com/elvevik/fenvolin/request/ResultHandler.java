package com.elvevik.fenvolin.request;

import org.json.JSONException;

public interface ResultHandler {
    void onSuccess(Object res);
    void onError(RequestError error);
    
    Object parseData(Object res) throws JSONException;
    boolean isArrayResponse();
    boolean isStatusCheckEnabled();
}
