/*
 * Settings screen with two buttons. One starts downloading an app package from a stored URL, and
 * the other opens the feedback conversation; opening the screen and each download tap are logged
 * as analytics events.
 */
package com.elvevik.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elvevik.gou.feedback.ConversationActivity;
import com.elvevik.fenvolin.flurry.android.FlurryAgent;
import com.elvevik.fenvolin.util.ApkDownloadHelper;
import com.elvevik.fenvolin.util.FileStorage;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private void downloadApp(){
        String url = FileStorage.getDownloadUrl(this);
        // When no URL is stored, no download starts, but the tap is still logged below.
        if(!TextUtils.isEmpty(url)){
            ApkDownloadHelper.startDownload(this, url, "");
        }
        FlurryAgent.logEvent(getString(R.string.download_click));
    }

    private void openFeedback(){
        Intent intent = new Intent(this, ConversationActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.download){
            downloadApp();
        } else if(v.getId() == R.id.feedback) {
            openFeedback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity wraps this layout, so a back swipe finishes the screen.
        setContentView(R.layout.setting);
        findViewById(R.id.download).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        // Logged under the publish_click string each time the screen is created, because the
        // publish button in MainActivity opens it.
        FlurryAgent.logEvent(getString(R.string.publish_click));
    }
}
