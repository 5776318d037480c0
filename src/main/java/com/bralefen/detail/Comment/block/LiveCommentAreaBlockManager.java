package com.bralefen.detail.Comment.block;

/** The host's own choice of chat message types to hide while broadcasting, kept apart from the viewer's. */
public class LiveCommentAreaBlockManager extends CommentAreaBlockManager {

    static final String KEY_LIVE = "live_comment_area_blocked_types";

    private static final LiveCommentAreaBlockManager instance = new LiveCommentAreaBlockManager();

    public static LiveCommentAreaBlockManager getInstance() {
        return instance;
    }

    private LiveCommentAreaBlockManager() {
        super(KEY_LIVE);
    }
}
