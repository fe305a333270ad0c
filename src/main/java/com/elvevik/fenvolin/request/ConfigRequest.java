package com.elvevik.fenvolin.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.elvevik.fenvolin.config.ApiConfig;
import com.elvevik.fenvolin.util.AppContext;
import com.elvevik.fenvolin.util.FileStorage;

import java.util.Map;

import org.json.JSONObject;

public class ConfigRequest extends BaseRequest{

    public ConfigRequest(Context context, Map params) {
        super(context, params);
    }

    public ConfigRequest(Context context, Map params, Message message) {
        super(context, params, message);
    }
    
    private void scheduleConfigRefresh() {
        AppContext.postDelayed(new DelayedRefresh(ConfigRequest.this), 20000L);
    }

    @Override
    public Object parseData(Object res) {
        JSONObject obj = ((JSONObject) res).optJSONObject("result");
        JSONObject object = obj.optJSONObject("systemParam");
        String guid = object.optString("guid");
        if (!TextUtils.isEmpty(guid)) {
            FileStorage.saveGuid(context, guid);
        } else {
            scheduleConfigRefresh();
        }
        String downloadUrl = object.optString("downloadUrl");
        if (!TextUtils.isEmpty(downloadUrl)) {
            FileStorage.setDownloadUrl(context, downloadUrl);
        }
        return res;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.baseUrl + "wd_vdianLife_getconfig";
    }

}
