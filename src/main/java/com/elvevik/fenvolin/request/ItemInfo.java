package com.elvevik.fenvolin.request;

import java.util.List;

public class ItemInfo {
    public String name;
    public String price;
    public String comment;
    public String category;
    public String relate;
    public String url;
    public String addTime;
    public List images;
}
