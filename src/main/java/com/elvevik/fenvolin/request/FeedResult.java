package com.elvevik.fenvolin.request;

import java.util.List;

public class FeedResult {
    public List items;
    public long minTimestamp = Long.MAX_VALUE;
    public long maxTimestamp = 0;
    public boolean isEnd = true;
}
