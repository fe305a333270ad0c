package com.elvevik.fenvolin.request;

import java.util.List;

public class FeedResult {
    public List items;
    public long minTimestamp = -1;
    public long maxTimestamp = Long.MAX_VALUE;
    public boolean hasMore = true;
}
