/*
 * Contract for an engine that turns a Request into a Response and later releases its resources.
 */
package com.elvevik.fenvolin.http;

import android.content.Context;

/**
 *  Http引擎请求接口定义
 * 
 *
 */
public interface HttpEngine {
   
    public abstract Response execute(Context context, Request request);

    /**
     * 请求释放相关资源
     *
     */
    public void release();
}
