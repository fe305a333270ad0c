/*
 * Screen where the user edits a contact string kept in the feedback user info. onCreate sets the
 * layout, then initViews creates the FeedbackAgent and finds the views, then loadContact fills the
 * field from the stored "plain" entry; initViews must come first because loadContact uses both.
 * Save writes the field back and closes the screen, while back closes it without saving.
 */
package com.elvevik.gou.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvevik.friends.BaseActivity;
import com.elvevik.friends.R;
import com.elvevik.gou.umeng.fb.FeedbackAgent;
import com.elvevik.gou.umeng.fb.d.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class ContactActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private EditText contactInput;
    private FeedbackAgent feedbackService;
    private Button saveButton;

    private void initViews() {
        this.feedbackService = new FeedbackAgent(this);
        this.backButton = (ImageView) findViewById(R.id.mlg_umeng_fb_back);
        this.saveButton = (Button) findViewById(R.id.mlg_umeng_fb_save);
        this.contactInput = (EditText) findViewById(R.id.mlg_umeng_fb_contact_info);
        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
    }

    /**
     * The stored user info and its map are reused when non-null, so other map entries survive and
     * only "plain" is replaced. Failures are printed and swallowed.
     */
    private void saveContact() {
        try {
            UserInfo userInfo = this.feedbackService.getUserInfo();
            if (userInfo == null) {
                userInfo = new UserInfo();
            }
            Map contactMap = userInfo.getContact();
            if (contactMap == null) {
                contactMap = new HashMap();
            }
            // An empty field stores an empty string; it does not remove the entry.
            contactMap.put("plain", this.contactInput.getEditableText().toString());
            userInfo.setContact(contactMap);
            this.feedbackService.setUserInfo(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadContact() {
        try {
            // Any null in this chain, such as no stored user info, throws and is caught, and the
            // field stays empty.
            this.contactInput.setText((String) this.feedbackService.getUserInfo().getContact().get("plain"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        // Clicks are matched by object identity against the two buttons found in initViews; any
        // other view is ignored.
        if (view == this.backButton) {
            finish();
        } else if (view == this.saveButton) {
            saveContact();
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_umeng_fb_activity_contact);
        initViews();
        loadContact();
    }
}
