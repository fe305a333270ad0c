package com.elvevik.fenvolin.request;

import android.content.Context;
import android.text.TextUtils;

import com.elvevik.fenvolin.config.ApiConfig;
import com.elvevik.fenvolin.util.FileStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryRequest extends BaseRequest {

    public CategoryRequest(Context context, Map params) {
        super(context, params);
    }
    
    public static List loadCachedCategories(Context context) {
        List list = new ArrayList();
        try {
            String categories = FileStorage.getPref(context, "category");
            if (!TextUtils.isEmpty(categories)) {
                JSONObject obj = new JSONObject(categories);
                JSONArray array = obj.optJSONArray("result");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    CategoryItem categoryItem = new CategoryItem();
                    categoryItem.liveId = item.optString("liveid");
                    categoryItem.title = item.optString("title");
                    categoryItem.imageUrl = item.optString("img");
                    list.add(categoryItem);
                }
            }
        } catch (Exception e) {
            LOGGER.error("load catetory error", e);
        }
        return list;
    }

    @Override
    public Object parseData(Object res) {
        FileStorage.putPref(context, "category", res.toString());
        return res;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.baseUrl + "wd_vdianLife_cate_getList";
    }

}
