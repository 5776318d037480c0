/*
 * Holds screen launch options and moves them between an Intent's extras and these fields.
 * getInfoFromIntent reads each extra, with defaults for the primitives, and derives isDraftFrom
 * from the source page. setInfoIntoIntent writes the values back under the same keys. A read
 * followed by a write reproduces the extras, except that a missing source_from comes back as an
 * empty string.
 */
package com.dalvalor.info;

import android.content.Intent;

import java.util.ArrayList;

public class ToffeeIntentInfo {
    public static final int REQUESTCODE_MUSIC = 1000;
    public String mUserId = null;
    public ArrayList<String> mLabels = null;
    public String mFrom = null;
    public int mMode = 1;
    public int mLaunchMode = 0;
    public boolean mHideUpload = false;
    public String mTitle = null;
    public boolean mGoFocus = true;

    // 来源页面
    public String mFromActivity = "";
    public boolean isDraftFrom = false;

    // 录制混音额外信息
    public String mMusicPath = null;
    public String mMusicId = null;
    public String mMusicIconUri = null;
    public String mMusicCallFrom = null;

    public String mDraftId = null;

    public void getInfoFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing string extra sets its field to null, so reading a second, sparser intent
        // clears values rather than keeping them.
        mUserId = intent.getStringExtra("UserId");
        mLabels = intent.getStringArrayListExtra("labels");
        mFrom = intent.getStringExtra("from");
        mMode = intent.getIntExtra("mode", 1);
        mLaunchMode = intent.getIntExtra("launch_mode", 0);
        mHideUpload = intent.getBooleanExtra("hide_upload", false);
        mTitle = intent.getStringExtra("title");
        mGoFocus = intent.getBooleanExtra("go_focus", true);
        mFromActivity = intent.getStringExtra("source_from");
        // Normalised to an empty string so the comparison below and later readers get no null from
        // this path.
        if (mFromActivity == null) {
            mFromActivity = "";
        }

        // Only the exact value draft_activity sets the flag; any other source, including a missing
        // one, clears it.
        if ("draft_activity".equals(mFromActivity)) {
            isDraftFrom = true;
        }
        else{
            isDraftFrom = false;
        }


        mMusicPath = intent.getStringExtra("key_mix_music_path");
        mMusicId = intent.getStringExtra("key_mix_music_id");
        mMusicIconUri =  intent.getStringExtra("INTENT_KEY_MUSIC_ICON_URI");
        mMusicCallFrom = intent.getStringExtra("key_call_from");


        mDraftId = intent.getStringExtra("video_id");

    }

    public void setInfoIntoIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Null strings and lists are skipped, leaving any extra the target already holds under
        // that key; mode, launch_mode, hide_upload and go_focus are always written.
        if (mUserId != null) {
            intent.putExtra("UserId", mUserId);
        }

        if (mLabels != null) {
            intent.putStringArrayListExtra("labels", mLabels);
        }

        if (mFrom != null) {
            intent.putExtra("from", mFrom);
        }

        intent.putExtra("mode", mMode);
        intent.putExtra("launch_mode", mLaunchMode);
        intent.putExtra("hide_upload", mHideUpload);

        if (mTitle != null) {
            intent.putExtra("title", mTitle);
        }

        intent.putExtra("go_focus", mGoFocus);

        // Never null after getInfoFromIntent, so source_from is written even when the original
        // intent lacked it.
        if (mFromActivity != null) {
            intent.putExtra("source_from", mFromActivity);
        }

        if (mMusicPath != null) {
            intent.putExtra("key_mix_music_path", mMusicPath);
        }

        if (mMusicId != null) {
            intent.putExtra("key_mix_music_id", mMusicId);
        }

        if(mMusicIconUri != null) {
            intent.putExtra("INTENT_KEY_MUSIC_ICON_URI",mMusicIconUri);
        }

        if(mMusicCallFrom != null) {
            intent.putExtra("key_call_from",mMusicCallFrom);
        }

        if (mDraftId != null) {
            intent.putExtra("video_id", mDraftId);
        }
    }

}
