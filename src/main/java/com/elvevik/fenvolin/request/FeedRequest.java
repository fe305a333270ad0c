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

public class FeedRequest extends BaseRequest {

    public FeedRequest(Context context, Map params, Message message) {
        super(context, params, message);
    }

    @Override
    public Object parseData(Object res) throws JSONException {
        FeedResult result = new FeedResult();
        JSONObject jsonData = ((JSONObject) res).optJSONObject("result");
        JSONArray items = jsonData.optJSONArray("items");

        List itemsList = new ArrayList();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.name = item.optString("name");
            itemInfo.url = item.optString("url");
            itemInfo.relate = item.optString("relate");
            itemInfo.comment = item.optString("item_comment");
            itemInfo.category = item.optString("cate_title");
            itemInfo.price = item.optString("price");
            itemInfo.addTime = item.optString("add_time");

            long timestamp = item.optLong("timestamp");
            if (timestamp < result.minTimestamp) {
                result.minTimestamp = timestamp;
            }
            if (timestamp > result.maxTimestamp) {
                result.maxTimestamp = timestamp;
            }

            List images = new ArrayList();
            JSONArray imgList = item.optJSONArray("img");
            if (imgList != null && imgList.length() > 0) {
                for (int j = 0; j < imgList.length(); j++) {
                    images.add(imgList.getString(j));
                }
                itemInfo.images = images;
            }
            itemsList.add(itemInfo);
        }
        result.items = itemsList;
        result.isEnd = (jsonData.optInt("isEnd") == 1);
        return result;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.baseUrl + "wd_vdianLife_feed_getList";
    }

}
