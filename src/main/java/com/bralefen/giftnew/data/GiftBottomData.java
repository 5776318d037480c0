package com.bralefen.giftnew.data;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.GiftBurstsBean;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.pk.PkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorSelectData;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.bralefen.wallet.MyWalletCache;

import java.util.List;

/**
 * The state of the gift panel's send bar: where gifts go (platform, source, room, feed, receiver,
 * the PK / party-room / multi-PK selection), the selected gift and its repeat-send run, the
 * waits between sends, and how the user pays (beike or the current method).
 */
public class GiftBottomData {

    public int platform;
    public int source;
    public String feedId;
    public String proomId;
    public String tjdot;
    public String rewardExtra;
    public BaseFocusFeed feed;
    public AuchorBean liveAuthor;
    public AuchorBean receiverAuthor;
    public GiftModel selectedGift;
    public GiftBurstsBean burstsBean = new GiftBurstsBean();
    public List<GiftCustomRepeatBean> customRepeatConfig;
    public PkGiftAuthorSelectData pkSelectData;
    public ProomGiftAuthorSelectData proomSelectData;
    public MultipkGiftAuthorSelectData multipkSelectData;
    public VirtualCurrentBean virtualBean;
    public String virtualImage;
    public boolean payWithBeike;
    public boolean isLandscape;
    public boolean isVideoLand;
    public boolean isMultiMember;
    public boolean isPking;
    public boolean sayHello;
    public boolean giftViewShowed;
    public boolean sendViewRepeat;
    public boolean supportVirtualGift;
    public boolean support3DGift;
    public boolean timerCancelled;
    public long walletBalance;
    /** Seconds to wait after a send before the next one (from the server), and the count left. */
    public int waitTime;
    public int countDownSeconds;
    /** Seconds below which repeated taps count as too fast. */
    public float repeatWaitTime;

    /** The receiving side of a send: the receiver's uid (the chat partner on the message platform). */
    public String getPlatformKey() {
        return receiverAuthor != null && receiverAuthor.getUid() != null ? receiverAuthor.getUid() : "";
    }

    /** How many receivers one tap pays for: the selected seats of a party room, else one. */
    public int getQuanMaiSize() {
        if (proomSelectData != null && proomSelectData.isMultiSelected()) {
            return Math.max(1, proomSelectData.getSelectedCount());
        }
        return 1;
    }

    /** Whether every seat of the party room is selected. */
    public boolean isAllSeatSelected() {
        return proomSelectData != null && proomSelectData.isMultiSelected();
    }

    /** Whether the PK the gift goes to is an official one. */
    public boolean isPkOwner() {
        return pkSelectData != null && pkSelectData.pkInfoBean != null && pkSelectData.pkInfoBean.isOfficial();
    }

    /**
     * How many more of the gift in the repeat run the balance of the pay mode covers (909: beike,
     * 804: noble beans, else the main balance).
     */
    public long getMaxRepeatCount(int payMode) {
        GiftModel gift = burstsBean.giftBean != null ? burstsBean.giftBean : selectedGift;
        long price = gift != null ? gift.getRealAmount() * getQuanMaiSize() : 0;
        long balance = payMode == 909 ? MyWalletCache.getBeikeBalance()
                : payMode == 804 ? MyWalletCache.getNobleBalance() : MyWalletCache.getBalance();
        return price <= 0 ? 0 : Math.max(0, balance) / price;
    }

    /** Ends the repeat run: the next send starts a new run with the gift still selected. */
    public void resetSelection() {
        burstsBean.repeatCount = 0;
        burstsBean.addRepeatNum = 0;
        burstsBean.lastSendTime = 0;
    }
}
