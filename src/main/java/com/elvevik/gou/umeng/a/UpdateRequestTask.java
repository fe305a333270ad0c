/*
 * Runs one update check and posts the outcome through UpdateAgent.sendResult: 3 when the check
 * returns null, 1 when no update is available, 0 when one is.
 */
package com.elvevik.gou.umeng.a;

import android.content.Context;

import com.elvevik.gou.umeng.common.Log;

class UpdateRequestTask implements Runnable {

    Context context;

    public UpdateRequestTask(Context context) {
        this.context = context;
    }

    public void run() {
        try {
            UpdateChecker checker = new UpdateChecker(context);
            UpdateInfo info = checker.check();

            if (info == null) {
                UpdateAgent.sendResult(3, null);
            } else {
                if (!info.hasUpdate) {
                    UpdateAgent.sendResult(1, info);
                } else {
                    UpdateAgent.sendResult(0, info);
                }
            }
        } catch (Exception e) {
            // An exception reports 1 with no info; an Error is only logged and posts no result.
            UpdateAgent.sendResult(1, null);
            Log.error("update", "request update error", e);
        }catch(Error e){
            Log.error("update", "request update error" + e.getMessage());
        }
    }

}
