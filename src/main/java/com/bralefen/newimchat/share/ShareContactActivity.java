package com.bralefen.newimchat.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.share.ShareInfo;

/**
 * Sends a share card to private-chat contacts and groups picked from the contact list
 * (ShareContactListView).
 */
public class ShareContactActivity extends BaseFragmentActivity {

    static final String EXTRA_CARD = "share_card";
    static final String EXTRA_INFO = "share_info";

    private ShareContactListView listView;

    public static void start(Activity activity, ShareSendCarBean card, ShareInfo info) {
        Intent intent = new Intent(activity, ShareContactActivity.class);
        intent.putExtra(EXTRA_CARD, card);
        intent.putExtra(EXTRA_INFO, info);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSendCarBean card = getIntent().getParcelableExtra(EXTRA_CARD);
        ShareInfo info = getIntent().getParcelableExtra(EXTRA_INFO);
        listView = new ShareContactListView(this, card, info);
        // The list's back button and a finished send close the screen.
        listView.setChatClickListener(type -> finish());
        setContentView(listView.getView());
    }

    /** The list loads the friends and listens for their arrival only while resumed. */
    @Override
    protected void onResume() {
        super.onResume();
        listView.onResume();
    }

    @Override
    protected void onPause() {
        listView.onPause();
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listView != null) {
            listView.dispatchTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (listView != null && !listView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
