/*
 * Base Handler that unpacks request replies into typed hooks. A message's what is the request
 * code, and arg1 decides whether obj is read as a ResponseWrapper or a RequestError.
 */
package com.elvevik.friends;

import android.os.Handler;
import android.os.Message;

import com.elvevik.fenvolin.request.RequestError;
import com.elvevik.fenvolin.request.ResponseWrapper;

public abstract class MessageHandler extends Handler {

    protected abstract void handleResult(int what, RequestError error);

    protected abstract void handleData(int what, Object data);

    /**
     * Optional hook, so subclasses that ignore paths need not override it.
     */
    protected void handlePath(int what, String data){

    };

    @SuppressWarnings("unchecked")
	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A message without obj, or with any other arg1, is dropped without a callback.
        if(msg.obj != null){
            // arg1: 1 = data response, 2 = error
            if(msg.arg1 == 1){
                ResponseWrapper wrapper = (ResponseWrapper) msg.obj;
                // The path is delivered before the data, so handleData runs after any path set by
                // handlePath.
                handlePath(msg.what, wrapper.path);
                handleData(msg.what, wrapper.data);
            } else if(msg.arg1 == 2){
                RequestError error = (RequestError) msg.obj;
                handleResult(msg.what, error);
            }
        }
    }

}
