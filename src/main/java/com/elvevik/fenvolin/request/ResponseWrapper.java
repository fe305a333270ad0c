package com.elvevik.fenvolin.request;

public class ResponseWrapper {
    public Object data;
    public String path;
}
