package com.bralefen.bean.feed;

/**
 * What a vote sends: the vote's id, the chosen option ids joined by commas, and the feed it sits in.
 */
public class VoteParam {
    private final String voteId;
    private final String options;
    private final String feedId;

    public VoteParam(String voteId, String options, String feedId) {
        this.voteId = voteId;
        this.options = options;
        this.feedId = feedId;
    }

    public String getVoteId() {
        return voteId;
    }

    public String getOptions() {
        return options;
    }

    public String getFeedId() {
        return feedId;
    }
}
