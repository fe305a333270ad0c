/*
 * Finishes its activity when the app-wide exit broadcast arrives; BaseActivity registers one per
 * screen, so every open screen closes.
 */
package com.elvevik.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvevik.fenvolin.application.ElveVikApplication;

class ExitReceiver extends BroadcastReceiver {

	final BaseActivity activity;

	ExitReceiver(BaseActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored even if it is delivered.
        if(ElveVikApplication.ACTION_EXIT_APP.equals(intent.getAction())) {
            activity.finish();
        }
    }
}
