package com.elvevik.fenvolin.request;

class FailureNotifier implements Runnable {
    final BaseRequest request;
    final RequestError error;
    
    FailureNotifier(BaseRequest request, RequestError error) {
        this.request = request;
        this.error = error;
    }
    
    @Override
    public void run() {
        request.postResult(2, this.error);
    }
}
