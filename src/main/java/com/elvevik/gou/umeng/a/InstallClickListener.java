/*
 * Acts on the update dialog's result for a downloaded package: 5 opens the file with the system
 * package installer, 7 stores the offered version as ignored, and any status then goes to
 * UpdateAgent's global click listener if set.
 */
package com.elvevik.gou.umeng.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

class InstallClickListener implements ClickListener {
    private final File file;
    private final Context context;
    private final UpdateInfo info;

    InstallClickListener(File file, Context context, UpdateInfo info) {
        this.file = file;
        this.context = context;
        this.info = info;
    }

    public void onClick(int status) {
        switch (status) {
            case 5:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Starting an activity from a context that is not an activity requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
                break;
            case 7:
                UpdateUtils.setIgnoredVersion(context, info.version);
                break;
        }

        if (UpdateAgent.clickListener != null) UpdateAgent.clickListener.onClick(status);
    }
}
