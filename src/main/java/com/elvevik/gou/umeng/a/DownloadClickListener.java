/*
 * Handles a choice in an update prompt for one UpdateInfo: it performs the local action for that
 * choice, then tells UpdateAgent's app-wide listener.
 */
package com.elvevik.gou.umeng.a;

import android.content.Context;

/**
 * Handles the choices before anything is downloaded. Status 5 starts the download, 7 stores the
 * version as ignored, and 6 only reaches the app-wide listener.
 */
class DownloadClickListener implements ClickListener {
    private final Context context;
    private final UpdateInfo info;

    DownloadClickListener(Context context, UpdateInfo info) {
        this.context = context;
        this.info = info;
    }

    public void onClick(int status) {
        // Any other status has no local action here.
        switch (status) {
            case 5:
                UpdateAgent.startDownload(context, info);
                break;
            case 7:
                UpdateUtils.setIgnoredVersion(context, info.version);
                break;
        }

        // Read at click time, so a listener set after this object was built still hears the
        // choice, after the local action.
        if (UpdateAgent.clickListener != null) {
            UpdateAgent.clickListener.onClick(status);
        }
    }
}
