package com.elvevik.fenvolin.request;

import android.content.Context;

import com.elvevik.fenvolin.http.NetUtils;
import com.elvevik.fenvolin.http.PostRequestHandler;
import com.elvevik.fenvolin.http.Request;
import com.elvevik.fenvolin.http.Response;
import com.elvevik.fenvolin.http.Result;
import com.elvevik.fenvolin.image.TaskCancelledException;
import com.elvevik.fenvolin.image.CallbackTask;
import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;
import com.elvevik.fenvolin.util.SafeUtil;

import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 执行http请求
 */
public class HttpFetchTask extends CallbackTask {

    protected static final Logger LOGGER = LoggerFactory.getLogger("request");
    
    private Context context;
    protected Request requestData;
    
    public HttpFetchTask(Context context, Request requestData) {
        this.context = context;
        this.requestData = requestData;
    }
    
    @Override
    public Object compute() {
        return requestResponse();
    }
    
    private void throwCancelled() throws TaskCancelledException {
        LOGGER.errorMessage("has cancel the runing task：" + requestData.getUrl());
        throw new TaskCancelledException();
    }
    
    public Result requestResponse() {
        PostRequestHandler requestHandler = null;
        Result result = null;
        try {
            requestHandler = new PostRequestHandler();
            Response response = requestHandler.execute(context, requestData);
            if (response != null) {
                result = new Result();
                result.code = response.getResultCode();
                result.headers = response.getHeaders();
                if (response.getResultCode() == 1000) {
                    byte[] ret = readResponseBytes(response);
                    if (ret != null) {
                        result.message = new String(ret);
                        LOGGER.debug("request[" + requestData.getUrl() + "] [" + result.message + "]");
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("parse response error，url[" + requestData.getUrl() + "]", e);
        } finally {
            if (requestHandler != null) {
                requestHandler.release();
            }
        }
        return result;
    }
    
    public byte[] readResponseBytes(Response response) throws Exception {
        if (response == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        InputStream instream = response.getContent();
        if (instream == null) {
            return null;
        }
        if (response.getContentLength() > Integer.MAX_VALUE) {
            instream.close();
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        int i = (int) response.getContentLength();
        if (i < 0) {
            i = 4096;
        }
        ByteArrayBuffer buffer = new ByteArrayBuffer(i);
        try {
            byte[] tmp = new byte[4096];
            int l;
            while ((l = instream.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
                if (isCanceled) {
                    throwCancelled();
                }
            }
        } finally {
            instream.close();
        }
        byte[] data = buffer.toByteArray();
        try {
            if ("1".equals(response.getEncryptStatus())) {
                data = SafeUtil.decrypt(buffer.toByteArray(), false);
            }
            if ("1".equals(response.getGzipType())) {
                data = NetUtils.gzipUncompress(data);
            }
        } catch (Exception e) {
            try {
                LOGGER.error("unzip or decrypt response data error：" + new String(data), e);
            } catch (Exception e1) {}
            throw e;
        }
        return data;
    }
}
