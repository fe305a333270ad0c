package com.elvevik.fenvolin.request;

public class RequestError {

    private int code;
    private String message;
    
    public RequestError(int code) {
        this(code, null);
    }
    
    public RequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }
    
    public int getCode() {
        return code;
    }
    
}
