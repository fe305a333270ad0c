package com.elvevik.fenvolin.request;

import android.content.Context;
import android.os.Message;

import com.elvevik.fenvolin.http.EncryptedPostRequest;
import com.elvevik.fenvolin.http.Request;
import com.elvevik.fenvolin.image.ThreadPoolManager;
import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;
import com.elvevik.fenvolin.util.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseRequest implements ResultHandler {

    protected static final Logger LOGGER = LoggerFactory.getLogger("request");
    
    protected Context context;
    protected Map params;
    private Map fileParams = null;
    private Map extraParams;
    private Message message;
    private ResultListener listener;
    
    public BaseRequest(Context context, Map params) {
        this(context, params, null, null);
    }
    
    public BaseRequest(Context context, Map params, Message message) {
        this(context, params, null, message);
    }

    public BaseRequest(Context context, Map params, Map fileParams, Message message) {
        this.context = context;
        this.params = params;
        this.fileParams = fileParams;
        this.message = message;
    }
    
    private final String buildSignature(Request request) {
        StringBuffer sb = new StringBuffer();
        sb.append(request.getUrl() + ";");

        Map params = request.getBody();
        if (params != null && params.size() > 0) {
            Collection collection = params.values();
            ArrayList arrayList = new ArrayList();

            Iterator it = collection.iterator();
            while (it.hasNext()) {
                String value = (String) it.next();
                if (value != null) {
                    arrayList.add(value);
                }
            }
            Collections.sort(arrayList);
            for (int i = 0; i < arrayList.size(); i++) {
                sb.append(arrayList.get(i) + ";");
            }
        }

        return sb.toString();
    }
    
    final void postResult(int type, Object data) {
        if (message != null) {
            message.arg1 = type;
            message.obj = data;
            message.sendToTarget();
        }
    }
    
    private Request createRequest() {
        Request request;
        if (isStatusCheckEnabled()) {
            request = new EncryptedPostRequest(this.getUrl());
            ((EncryptedPostRequest) request).setFiles(fileParams);
        } else {
            request = new Request(this.getUrl());
        }
        request.setMethod(this.getRequestType());
        request.setRetryCount(this.getRetryCount());
        if (params == null) {
            params = new HashMap();
        }
        request.setBody(params);
        if (extraParams != null) {
            request.addParams(extraParams);
        }
        request.setTag(getVersion());
        return request;
    }
    
    private String getTaskName() {
        return context.getClass().getSimpleName();
    }
    
    public void execute() {
        final Request request = createRequest();
        HttpFetchTask task = new HttpFetchTask(context, request);
        ResponseParseTask parseTask = new ResponseParseTask(context, getTaskName(), buildSignature(request), task, BaseRequest.this);
        ThreadPoolManager.getInstance().execute(parseTask);
    }
    
    @Override
    public void onError(RequestError error) {
        AppContext.post(new FailureNotifier(this, error));
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void onSuccess(Object res) {
        AppContext.post(new SuccessNotifier(this, res));
        if (listener != null) {
            listener.onSuccess(res);
        }
    }
    
    protected abstract String getUrl();
    
    protected int getRequestType() {
        return 1;
    }
    
    protected String getVersion() {
        return "1.4.0";
    }
    
    protected int getRetryCount() {
        return 1;
    }

    @Override
    public boolean isArrayResponse() {
        return false;
    }

    @Override
    public boolean isStatusCheckEnabled() {
        return true;
    }
}
