package com.elvevik.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ExitReceiver extends BroadcastReceiver {

	final BaseActivity activity;

	ExitReceiver(BaseActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        if("com.elvevik.fenvolin.exit_app".equals(intent.getAction())) {
            activity.finish();
        }
    }
}
