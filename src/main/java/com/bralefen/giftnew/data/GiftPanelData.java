/*
 * Holds the gift panel's room state in private fields behind plain getters and setters. No setter
 * checks, copies or derives anything, so each getter returns the last value set, or the field's
 * default (0, false or null) before any set. No call order is needed.
 */
package com.bralefen.giftnew.data;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

/**
 * What the gift panel's manager knows of its room: the gift platform and type (104: say-hello),
 * where the version check was asked from, the orientation, the author, the list shown and its
 * half-screen settings, the selected gift and PK receiver. Released once the panel is let go.
 */
public class GiftPanelData {

    /**
     * Starts at 0 until setPlatform is called; nothing here maps the number to a platform.
     */
    private int platform;
    private int giftType;
    private String versionPos;
    private boolean landscape;
    private boolean multiMember;
    /**
     * Stays false until setReleased(true). No other accessor reads this flag, so fields can still
     * be set and read after release.
     */
    private boolean released;
    private String rewardExtra;
    private AuchorBean author;
    private GiftListBean giftList;
    private GiftHalfBean giftHalf;
    /**
     * Holds the caller's own object, not a copy, so changes the caller makes to that gift show
     * here too.
     */
    private GiftModel selectedGift;
    private LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkSelectedUser;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public String getVersionPos() {
        return versionPos;
    }

    public void setVersionPos(String versionPos) {
        this.versionPos = versionPos;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isMultiMember() {
        return multiMember;
    }

    public void setMultiMember(boolean multiMember) {
        this.multiMember = multiMember;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Only records the flag; it clears none of the other fields, so a released instance still
     * returns its last author, list and selection.
     */
    public void setReleased(boolean released) {
        this.released = released;
    }

    public String getRewardExtra() {
        return rewardExtra;
    }

    public void setRewardExtra(String rewardExtra) {
        this.rewardExtra = rewardExtra;
    }

    public AuchorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuchorBean author) {
        this.author = author;
    }

    public GiftListBean getGiftList() {
        return giftList;
    }

    public void setGiftList(GiftListBean giftList) {
        this.giftList = giftList;
    }

    public GiftHalfBean getGiftHalf() {
        return giftHalf;
    }

    public void setGiftHalf(GiftHalfBean giftHalf) {
        this.giftHalf = giftHalf;
    }

    public GiftModel getSelectedGift() {
        return selectedGift;
    }

    public void setSelectedGift(GiftModel selectedGift) {
        this.selectedGift = selectedGift;
    }

    public LinkPkGetPkInfoBean.ContextBean.PkinfoBean getPkSelectedUser() {
        return pkSelectedUser;
    }

    /**
     * Null clears the chosen PK receiver; getPkSelectedUser then returns null.
     */
    public void setPkSelectedUser(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkSelectedUser) {
        this.pkSelectedUser = pkSelectedUser;
    }
}
