package com.elvevik.fenvolin.request;

import android.content.Context;
import android.os.Message;

import com.elvevik.fenvolin.config.ApiConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCategoryRequest extends BaseRequest {

    public SearchCategoryRequest(Context context, Map params, Message message) {
        super(context, params, message);
    }

    @Override
    public Object parseData(Object res) throws JSONException {
        List itemList = new ArrayList();
        JSONObject jsonData = ((JSONObject) res).optJSONObject("result");
        JSONArray items = jsonData.optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject itemInfo = item.optJSONObject("item");
            ItemInfo info = new ItemInfo();
            info.name = itemInfo.optString("shop_name");
            info.url = itemInfo.optString("url");
            info.relate = itemInfo.optString("relate");
            info.comment = itemInfo.optString("name");
            info.price = itemInfo.optString("price");
            
            List images = new ArrayList();
            JSONArray imgList = itemInfo.optJSONArray("img_description");
            if (imgList != null && imgList.length() > 0) {
                for (int j = 0; j < imgList.length(); j++) {
                    images.add(imgList.getString(j));
                }
                info.images = images;
            }
            itemList.add(info);
        }
        return itemList;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.baseUrl + "appserver_searchCategoryItems";
    }

}
