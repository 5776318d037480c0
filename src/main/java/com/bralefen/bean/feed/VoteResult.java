package com.bralefen.bean.feed;

import java.util.List;

/**
 * The counts of a vote after the user voted (posted on the event bus to every list showing it):
 * the vote's id, its options with their new counts and the number of voters.
 */
public class VoteResult {
    private String voteid;
    private List<VoteOption> options;
    private int people;

    public String getVoteid() {
        return voteid;
    }

    public void setVoteid(String voteid) {
        this.voteid = voteid;
    }

    public List<VoteOption> getOptions() {
        return options;
    }

    public void setOptions(List<VoteOption> options) {
        this.options = options;
    }

    public int getPeople() {
        return people;
    }

    public void setPeople(int people) {
        this.people = people;
    }
}
