/*
 * Holds SendGiftParamsBean, a mutable record of one gift send's arguments, filled by chaining
 * setters. Each setter assigns one field and returns the same instance, so
 * create().gift(g).platform(p).receiver(a) yields one object that carries all three values. No
 * setter checks its argument. A field left unset keeps its Java default (null, 0 or false), and a
 * later call to the same setter replaces the earlier value.
 */
package com.bralefen.detail.gift;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorSelectData;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import org.json.JSONObject;

/**
 * Send-gift helpers of GiftSendManager.
 */
public class GiftSendHelper {

    /**
     * Everything one gift send was made with, kept so that the same send can be made again (for
     * example after the user confirms a changed price). Built with create() and the chained
     * setters; the fields are read back directly.
     */
    public static class SendGiftParamsBean {
        /**
         * The gift to send. Readers take it from this field directly, so a bean built without
         * gift() carries null here.
         */
        public GiftModel mGiftBean;
        public int mPlatform;
        public String mFeedId;
        public JSONObject mRelative;
        public boolean mIsAllMai;
        public String mReceivers;
        public MultipkGiftAuthorSelectData mSelectAuthor;
        public ProomGiftAuthorSelectData mProomGiftAuthorSelectData;
        public String mPkid;
        public AuchorBean mReceiver;
        public LinkPkGetPkInfoBean mPkInfoBean;
        public boolean mIsOfficialPK;
        public String mOfficialId;
        /**
         * An int with no setter default other than 0, so a bean that never calls balanceType()
         * reads back 0.
         */
        public int mBalanceType;
        public String mTjdot;
        public String rewardExtra;

        /**
         * Starts with every field at its default; the chained setters then fill only what the
         * caller passes.
         */
        public static SendGiftParamsBean create() {
            return new SendGiftParamsBean();
        }

        /**
         * Stores the reference as given, including null, and returns this so the next setter can
         * follow in the same expression.
         */
        public SendGiftParamsBean gift(GiftModel gift) {
            mGiftBean = gift;
            return this;
        }

        public SendGiftParamsBean platform(int platform) {
            mPlatform = platform;
            return this;
        }

        public SendGiftParamsBean feedId(String feedId) {
            mFeedId = feedId;
            return this;
        }

        public SendGiftParamsBean relative(JSONObject relative) {
            mRelative = relative;
            return this;
        }

        /**
         * Left false unless set; a boolean field cannot hold an unset state apart from false.
         */
        public SendGiftParamsBean isAllMai(boolean isAllMai) {
            mIsAllMai = isAllMai;
            return this;
        }

        public SendGiftParamsBean receivers(String receivers) {
            mReceivers = receivers;
            return this;
        }

        public SendGiftParamsBean selectAuthor(MultipkGiftAuthorSelectData selectAuthor) {
            mSelectAuthor = selectAuthor;
            return this;
        }

        public SendGiftParamsBean proomGiftAuthorSelectData(ProomGiftAuthorSelectData selectData) {
            mProomGiftAuthorSelectData = selectData;
            return this;
        }

        public SendGiftParamsBean pkid(String pkid) {
            mPkid = pkid;
            return this;
        }

        public SendGiftParamsBean receiver(AuchorBean receiver) {
            mReceiver = receiver;
            return this;
        }

        public SendGiftParamsBean pkInfo(LinkPkGetPkInfoBean pkInfo) {
            mPkInfoBean = pkInfo;
            return this;
        }

        /**
         * Like isAllMai, an unset bean reads back false.
         */
        public SendGiftParamsBean isOfficialPK(boolean isOfficialPK) {
            mIsOfficialPK = isOfficialPK;
            return this;
        }

        public SendGiftParamsBean officialId(String officialId) {
            mOfficialId = officialId;
            return this;
        }

        public SendGiftParamsBean balanceType(int balanceType) {
            mBalanceType = balanceType;
            return this;
        }

        public SendGiftParamsBean tjdot(String tjdot) {
            mTjdot = tjdot;
            return this;
        }

        /**
         * This field alone has no m prefix, so code that reads the bean must use rewardExtra
         * rather than mRewardExtra.
         */
        public SendGiftParamsBean rewardExtra(String extra) {
            rewardExtra = extra;
            return this;
        }
    }
}
