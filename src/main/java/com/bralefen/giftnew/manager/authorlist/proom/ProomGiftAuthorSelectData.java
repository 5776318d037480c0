/*
 * Records one author selection from a room: a primary author, an optional alternate author with a
 * flag choosing it, an index, a level derived from the primary author, a source id and extra text.
 * With the flag on, getEffectiveAuthor returns the alternate even when it is null, while hasAuthor
 * and getSelectedUids fall back to the primary author in that case.
 */
package com.bralefen.giftnew.manager.authorlist.proom;

import com.bralefen.bean.AuchorBean;

public class ProomGiftAuthorSelectData {
    private int index;
    private int level;

    private AuchorBean author;

    private AuchorBean alternateAuthor;

    private boolean alternate;

    private String sourceId;

    private String extraInfo;

    public String getSourceId() {
        return sourceId;
    }

    public int getIndex() {
        return index;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public AuchorBean getEffectiveAuthor() {
        if (alternate) {
            return alternateAuthor;
        }
        return author;
    }

    public int getLevel() {
        return level;
    }

    public AuchorBean getAuthor() {
        return author;
    }

    public String getAuthorUid() {
        if (author != null) {
            return author.getUid();
        } else {
            return "";
        }
    }

    public boolean hasAuthor() {
        return (alternate && alternateAuthor != null) || author != null;
    }

    public boolean isAlternate() {
        return alternate;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAlternateAuthor(AuchorBean alternateAuthor) {
        this.alternateAuthor = alternateAuthor;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setAlternate(boolean alternate) {
        this.alternate = alternate;
    }

    public void setAuthor(AuchorBean author) {
        this.author = author;
        // Level copies the author's feature_level and falls back to 4 when the author is cleared,
        // so it only stays in step when the author is set through here.
        if (author != null) {
            this.level = author.feature_level;
        } else {
            this.level = 4;
        }
    }


    /** The record holds one selected author, so a selection is never of several seats. */
    public boolean isMultiSelected() {
        return false;
    }

    public int getSelectedCount() {
        // Either 0 or 1, following hasAuthor.
        return hasAuthor() ? 1 : 0;
    }

    public String getSelectedUids() {
        if (alternate && alternateAuthor != null) {
            return alternateAuthor.getUid();
        }
        return getAuthorUid();
    }

    public String getSelectedSeats() {
        // One index rendered as text, so index 3 yields "3".
        return String.valueOf(index);
    }
}
