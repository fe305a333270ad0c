package com.elvevik.fenvolin.request;

import android.content.Context;

import com.elvevik.fenvolin.config.ApiConfig;

import java.util.Map;

public class AddressBookUploadRequest extends BaseRequest {

    public AddressBookUploadRequest(Context context, Map params) {
        super(context, params);
    }
    
    @Override
    public Object parseData(Object res) {
        return res;
    }

    @Override
    protected String getUrl()  {
        return ApiConfig.baseUrl + "wd_vdianLife_addressBook_upload";
    }

}
