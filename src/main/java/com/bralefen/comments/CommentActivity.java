/*
 * Shows a comment input screen. On creation it reads the related id, reply type and real author
 * uid from the launching intent, builds a CommentView, makes the view's keyboard layout the
 * content and binds those three values to it. When the view reports a send, a "feed_reply"
 * analytics event is recorded, but only for launches that supplied a reply-from value and only for
 * one of four reply types. Closing the screen first asks the comment view to dismiss whatever it
 * is showing.
 */
package com.bralefen.comments;

import android.content.Intent;
import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.statistics.EventAgentWrapper;

import java.util.HashMap;

public class CommentActivity extends BaseFragmentActivity {

    private CommentView commentView;

    private String relateId;

    private String replayType;

    private String realAuthorUid;

    private String replayFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All extras are read once, here; the send listener later reads the fields this call
        // fills.
        handleIntent(getIntent());
    }

    /**
     * The new intent is not passed to handleIntent, so the screen keeps the values from its first
     * launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void handleIntent(Intent intent) {
        if(intent != null){
            try {
                relateId = intent.getStringExtra("relateid");
                replayType = intent.getStringExtra("replay_type");
                realAuthorUid = intent.getStringExtra("realauthoruid");
                commentView = new CommentView(this);
                // replayFrom stays null when the extra is absent, and that null later suppresses
                // the analytics event.
                if(intent.hasExtra("replay_from")){
                    replayFrom = intent.getStringExtra("replay_from");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            commentView.setListener(new CommentView.ICommentViewListener() {
                @Override
                public void onSend() {
                    // Only video, image, text and vote replies are counted; for example, type
                    // "audio" with a reply-from value records nothing.
                    if(replayFrom != null && (replayType.equals("video") || replayType.equals("image") || replayType.equals("text") || replayType.equals("vote"))){
                        HashMap<String,String> map = new HashMap<>();
                        map.put("type",replayType);
                        map.put("from",replayFrom);
                        map.put("relateid",relateId);
                        EventAgentWrapper.onEvent(CommentActivity.this,"feed_reply",map);
                    }

                }
            });
        }else{
            // A missing intent ends the screen, because there are no ids to bind.
            finish();
        }
        // The content view is set and bound only when the comment view was built; otherwise the
        // screen ends.
        if(commentView != null){
            setContentView(commentView.getKeyboardLayout());
            commentView.bind(relateId,replayType,realAuthorUid);
        }else{
            finish();
        }
    }

    @Override
    public void finish() {
        // The null check is needed because finish can run before handleIntent has built the view,
        // as when the intent is missing.
        if (commentView != null){
            commentView.dismissIfShown();
        }
        super.finish();
    }
}
