package com.bralefen.giftnew.data;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.pk.PkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorSelectData;

/**
 * What the backpack panel's manager knows of its room: the gift platform and source, the live
 * and its author, the party room or (multi-)PK receiver chosen, the selected item and the user
 * an item is used for (the live author, or another user picked through the search).
 */
public class BackpackPanelData {

    private int platform;
    private int source;
    private String feedId;
    private String proomId;
    private String tjdot;
    private String rewardExtra;
    private boolean landscape;
    private boolean multiMember;
    private boolean showAuthorView;
    private AuchorBean liveAuthor;
    private AuchorBean selectedAuthor;
    private BackpackItem selectedItem;
    private ProomGiftAuthorSelectData proomSelectData;
    private MultipkGiftAuthorSelectData multipkSelectData;
    public PkGiftAuthorSelectData pkSelectData;
    public boolean isPking;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /** Where the item is used from, as the use request names it: the gift panel's source. */
    public String getUseFrom() {
        return String.valueOf(source);
    }

    public String getLiveId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getProomId() {
        return proomId;
    }

    public void setProomId(String proomId) {
        this.proomId = proomId;
    }

    public String getTjdot() {
        return tjdot;
    }

    public void setTjdot(String tjdot) {
        this.tjdot = tjdot;
    }

    public String getRewardExtra() {
        return rewardExtra;
    }

    public void setRewardExtra(String rewardExtra) {
        this.rewardExtra = rewardExtra;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setMultiMember(boolean multiMember) {
        this.multiMember = multiMember;
    }

    public void setShowAuthorView(boolean showAuthorView) {
        this.showAuthorView = showAuthorView;
    }

    /** The author picker row takes room above the send bar. */
    public boolean useLargeBottomMargin() {
        return showAuthorView;
    }

    public void setLiveAuthor(AuchorBean liveAuthor) {
        this.liveAuthor = liveAuthor;
    }

    public String getAuthorUid() {
        return liveAuthor != null ? liveAuthor.getUid() : null;
    }

    public AuchorBean getSelectedAuthor() {
        return selectedAuthor;
    }

    public void setSelectedAuthor(AuchorBean selectedAuthor) {
        this.selectedAuthor = selectedAuthor;
    }

    /** The user the item is used for when that is not the live author, else null. */
    public String getPayforUid() {
        if (selectedAuthor == null || TextUtils.equals(selectedAuthor.getUid(), getAuthorUid())) {
            return null;
        }
        return selectedAuthor.getUid();
    }

    public BackpackItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(BackpackItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    public ProomGiftAuthorSelectData getProomSelectData() {
        return proomSelectData;
    }

    public void setProomSelectData(ProomGiftAuthorSelectData proomSelectData) {
        this.proomSelectData = proomSelectData;
    }

    public MultipkGiftAuthorSelectData getMultipkSelectData() {
        return multipkSelectData;
    }

    public void setMultipkSelectData(MultipkGiftAuthorSelectData multipkSelectData) {
        this.multipkSelectData = multipkSelectData;
    }

    public boolean isProom() {
        return GiftBaseCache.isRoomType(platform);
    }

    public boolean isMultiPk() {
        return multiMember;
    }

    public boolean isLinkPk() {
        return GiftBaseCache.isPkType(platform);
    }

    public boolean hasProomReceiver() {
        return proomSelectData != null && proomSelectData.hasAuthor();
    }

    public boolean hasMultipkReceiver() {
        return multipkSelectData != null && multipkSelectData.hasAuthor();
    }

    /** An item can be used for another user only in a plain live room (no party room or PK). */
    public boolean isPayForAnotherEnabled() {
        return !isProom() && !isMultiPk() && !isLinkPk();
    }

    /** The search for that other user shows where using for another is possible. */
    public boolean isShowSearch() {
        return isPayForAnotherEnabled();
    }

    /** The box page belongs to a live: it opens only with one. */
    public boolean isBoxEnabled() {
        return !TextUtils.isEmpty(feedId);
    }
}
