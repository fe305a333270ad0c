package com.elvevik.gou.umeng.a;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {

    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // The dialog opens only for code 0 with dialogs enabled. pendingContext is cleared after
        // every message, whether or not the dialog opened.
        if (msg.what == 0 && UpdateUtils.isShowDialog()) {
            UpdateAgent.showDialog(UpdateAgent.pendingContext, (UpdateInfo)msg.obj);
        }
        UpdateAgent.pendingContext = null;
        if (UpdateAgent.resultListener != null) {
            UpdateAgent.resultListener.onResult(msg.what, (UpdateInfo)msg.obj);
        }
    }

}
