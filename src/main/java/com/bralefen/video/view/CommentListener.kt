package com.bralefen.video.view

/** What a feed's comment list hears from its comments (DynamicDetailAdapter hands one to each FeedCommentView). */
interface CommentListener : FeedCommentView.OnFeedCommentClickListener, FeedCommentView.OnFeedCommentReplyClickListener
