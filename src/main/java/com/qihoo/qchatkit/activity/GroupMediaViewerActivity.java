/*
 * onCreate sets up a black pager and asks the chat manager for the group's messages. show keeps
 * only the pictures and videos, oldest first, and opens the pager at the tapped one. The adapter
 * reports when a video page is set up or torn down, and the listener hands that page's view and
 * message to the single GroupMediaViewerManager. videoShown tells onPause and onDestroy whether
 * the manager has a video to pause or release.
 */
package com.qihoo.qchatkit.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchatkit.adapter.GroupMediaViewerAdapter;
import com.qihoo.qchatkit.adapter.GroupMediaViewerManager;
import com.qihoo.qchatkit.view.GroupVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures and videos of one group chat ("params_groupid"), oldest first, one a page, opened
 * at the tapped message ("params_msgid"). A tap on a picture closes it; a long press saves it. The
 * video on the page in view plays through GroupMediaViewerManager.
 */
public class GroupMediaViewerActivity extends BaseActivity {
    public static final String PARAMS_GROUPID = "params_groupid";
    public static final String PARAMS_MSGID = "params_msgid";
    /**
     * Count passed to the message query in onCreate.
     */
    static final int MAX_MESSAGES = 200;

    private ViewPager pager;
    private GroupMediaViewerAdapter adapter;
    private GroupMediaViewerManager videoManager;
    /**
     * True while the manager holds a video that init set up and onDestroy hasn't yet released.
     */
    private boolean videoShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setBackgroundColor(0xFF000000);
        adapter = new GroupMediaViewerAdapter(this);
        videoManager = new GroupMediaViewerManager(this);
        adapter.setOnItemSelectedListener(new GroupMediaViewerAdapter.OnItemSelectedListener() {
            @Override
            public void onInitVideoView(GroupVideoView videoView, Message message) {
                // Releases any earlier video first, so only one video is live at a time.
                onDestroyVideoView();
                videoManager.setView(videoView);
                videoManager.setData(message);
                videoManager.init();
                videoShown = true;
            }

            @Override
            public void onDestroyVideoView() {
                if (videoShown) {
                    videoShown = false;
                    videoManager.onDestroy();
                }
            }
        });
        setContentView(pager);
        final long msgId = getIntent().getLongExtra(PARAMS_MSGID, 0L);
        ChatManager chat = QChatAgent.getInstance().getChatManager();
        // Without a chat manager nothing is queried and the pager stays empty; a failed query
        // below also leaves it empty.
        if (chat == null) {
            return;
        }
        chat.asyncQueryMessageList(getIntent().getLongExtra(PARAMS_GROUPID, 0L), 0, MAX_MESSAGES, new QChatCallback<List<Message>>() {
            @Override
            public void onSuccess(final List<Message> messages) {
                runOnUiThread(() -> show(messages, msgId));
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoShown) {
            videoManager.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The video is released before the activity itself is torn down.
        if (videoShown) {
            videoShown = false;
            videoManager.onDestroy();
        }
        super.onDestroy();
    }

    /** The messages come newest first. */
    private void show(List<Message> messages, long msgId) {
        if (onDestroy) {
            return;
        }
        List<Message> media = new ArrayList<>();
        int current = 0;
        // Walking from the end reverses the newest-first list. With messages [video B, text, image
        // A], media becomes [image A, video B], and if the tapped id is B's, current is 1. An id
        // that isn't among the media opens the oldest item, page 0.
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (message.getType() == Message.Type.IMAGE || message.getType() == Message.Type.VIDEO) {
                if (message.getMsgId() == msgId) {
                    current = media.size();
                }
                media.add(message);
            }
        }
        adapter.setData(media);
        pager.setAdapter(adapter);
        // Passing false jumps straight to the page without a scroll animation.
        pager.setCurrentItem(current, false);
    }
}
