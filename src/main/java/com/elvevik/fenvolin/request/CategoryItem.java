package com.elvevik.fenvolin.request;

public final class CategoryItem {

    public String liveId;
    public String title;
    public String imageUrl;

}
