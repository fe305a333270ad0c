package com.elvevik.fenvolin.request;

public interface ResultListener {
    void onSuccess(Object res);
    void onError(RequestError error);
}
