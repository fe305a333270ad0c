package com.elvevik.fenvolin.request;

import com.elvevik.fenvolin.util.AppContext;

class DelayedRefresh implements Runnable {
    final ConfigRequest owner;
    
    DelayedRefresh(ConfigRequest task) {
        this.owner = task;
    }
    
    @Override
    public void run() {
        AppContext.refreshConfig();
    }
}
