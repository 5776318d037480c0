/*
 * Describes one receiver choice in a multi-PK send: an author, an optional delegate that stands in
 * for it while delegated is set, and a session id with its PK members, plus index, tag, extra text
 * and feature level. getActiveAuthor and getSelectedCount read the delegated flag to decide who
 * receives a gift and how many receivers there are.
 */
package com.bralefen.giftnew.manager.authorlist.multipk;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;

import java.util.List;

public class MultipkGiftAuthorSelectData {

    private String sessionId;

    private AuchorBean author, delegate;

    private int index;

    private boolean delegated;

    private String extra, tag;

    private List<MultipkGiftAuthorViewManager.PKMember> members;

    private int featureLevel;


    /**
     * Author and delegate are copied through their own clone, but the members list is assigned by
     * reference, so the copy and the source share one list.
     */
    @Override
    public MultipkGiftAuthorSelectData clone() {
        MultipkGiftAuthorSelectData to = new MultipkGiftAuthorSelectData();
        to.sessionId = sessionId;
        to.author = author != null ? author.clone() : null;
        to.featureLevel = featureLevel;
        to.index = index;
        to.delegated = delegated;
        to.extra = extra;
        to.tag = tag;
        to.delegate = delegate != null ? delegate.clone() : null;
        to.members = members;
        return to;
    }

    /**
     * True only when the session id is non-empty and a members list is set, even if that list is
     * empty.
     */
    public boolean hasMembers() {
        return !TextUtils.isEmpty(sessionId) && members != null;
    }

    public List<MultipkGiftAuthorViewManager.PKMember> getMembers() {
        return members;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getExtra() {
        return extra;
    }

    public int getIndex() {
        return index;
    }

    public String getTag() {
        return tag;
    }

    /**
     * While delegated this returns the delegate even if it is null, never falling back to the
     * author.
     */
    public AuchorBean getActiveAuthor() {
        return delegated ? delegate : author;
    }

    public int getFeatureLevel() {
        return featureLevel;
    }

    public AuchorBean getAuthor() {
        return author;
    }

    /**
     * Returns an empty string, not null, when no author is set.
     */
    public String getUid() {
        return author != null ? author.getUid() : "";
    }

    /**
     * True whenever an author is set, whatever the delegation, so a delegated entry with a null
     * delegate still counts while getActiveAuthor returns null.
     */
    public boolean hasAuthor() {
        return (delegated && delegate != null) || author != null;
    }

    public boolean isDelegated() {
        return delegated;
    }

    public void setMembers(List<MultipkGiftAuthorViewManager.PKMember> members) {
        this.members = members;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDelegate(AuchorBean delegate) {
        this.delegate = delegate;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDelegated(boolean delegated) {
        this.delegated = delegated;
    }

    public void setAuthor(AuchorBean author) {
        this.author = author;
        // featureLevel is copied only from a non-null author, so setting null keeps the previous
        // level.
        if (author != null)
            this.featureLevel = author.feature_level;
    }



    /** How many receivers a send goes to: every member when delegated to the whole room, else one. */
    public int getSelectedCount() {
        // For example, delegated with 4 members gives 4; not delegated gives 1 even with members
        // set; delegated with a null list also gives 1.
        return isDelegated() && members != null ? members.size() : 1;
    }
}
