package com.elvevik.fenvolin.request;

class SuccessNotifier implements Runnable {
    final BaseRequest request;
    final Object data;
    
    SuccessNotifier(BaseRequest request, Object res) {
        this.request = request;
        this.data = res;
    }

    @Override
    public void run() {
        request.postResult(1, this.data);
    }
}
