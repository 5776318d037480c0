/*
 * Holds the per-room live state for the watch screen on top of BaseStateBean. This covers PK,
 * multi-PK, PRoom, party, special, H5 play, privacy, song-request and link flags, plus the H5
 * gift-platform payload. Setters store a flag and report it through one of three single-slot
 * listeners: live data, PRoom data or PK status. Most update methods only forward pushed data
 * without keeping it. getGiftPlatform turns the flags into a platform code by a fixed priority.
 * releaseRoom puts the room flags and H5 gift data back to their constructor defaults so the bean
 * can serve another room.
 */
package com.bralefen.detail.refactor.livefeature;

import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.detail.DispatchChannelInfo;
import com.bralefen.detail.refactor.AudienceFileter;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.fansgroup.InjectHelper;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.utils.DisplayUtils;
import com.prinono.zego.LiveMode;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import org.json.JSONObject;

public class LiveStateBean extends BaseStateBean {
    private DispatchChannelInfo dispatchChannel;
    private boolean supportDianGe;
    private boolean isPK;
    public boolean isPRoom;
    public boolean isSimpleUI;
    public boolean isSpecial;
    /**
     * Also registered as the base class's data listener by setOnLiveDataChangeListener; destroy
     * clears only this field.
     */
    private OnLiveDataChangeListener onLiveDataChangeListener;
    private boolean isPKing;
    private boolean isH5Play;
    private boolean privacy;
    public boolean isMultiPk;
    private ProomLinkDataListener proomLinkDataListener;

    private boolean isParty;
    public boolean linkRoomGiftOpen;
    /**
     * -1 means no H5 platform. Any other value is what getGiftPlatform returns, unless the room is
     * a party or a PRoom.
     */
    public int h5GiftPlatform;
    /**
     * The "members" object from the last H5 gift payload, or null.
     */
    public JSONObject linkMembers;
    public String rewardExtra;

    private boolean supportLink;
    /**
     * Defaults to true, unlike supportLink, and releaseRoom restores true.
     */
    private boolean allowLink;
    /** The room is being watched in the foreground. */
    private boolean active;
    private boolean muted;
    /** The room's views read the state again on their next update. */
    private boolean needRefresh;

    /**
     * Fields not set here start at Java's false, 0 or null. The values set here match what
     * releaseRoom restores.
     */
    public LiveStateBean() {
        supportDianGe = false;
        isH5Play = false;
        privacy = false;
        isPK = false;
        h5GiftPlatform = -1;
        rewardExtra = "";
        supportLink = false;
        allowLink = true;
    }

    public void setSupportLink(boolean bSupport) {
        supportLink = bSupport;
    }

    public boolean isSupportLink() {
        return supportLink;
    }

    public boolean getAllowLink() {return allowLink;}

    public void setAllowLink(boolean bAllowed) { allowLink = bAllowed; }

    /**
     * Single listener slot: a new listener replaces the old one. Null turns updateProomLinkData
     * and updateProomRole into no-ops.
     */
    public void setOnProomLinkDataListener(ProomLinkDataListener l) {
        proomLinkDataListener = l;
    }

    /**
     * The message is only forwarded; the bean keeps no record of it.
     */
    public void updateProomLinkData(BasePushMessage pushMessage) {
        if (proomLinkDataListener != null)
            proomLinkDataListener.onProomLinkData(pushMessage);
    }

    public void updateProomRole(BasePushMessage message) {
        if (proomLinkDataListener != null) {
            proomLinkDataListener.onProomRoleChanged(message);
        }
    }

    /**
     * Only the live-data reference is dropped here; the PRoom and PK listener fields keep their
     * values.
     */
    @Override
    public void destroy() {
        super.destroy();
        onLiveDataChangeListener = null;
    }

    public interface ProomLinkDataListener {
        void onProomRoleChanged(BasePushMessage message);
        void onProomLinkData(BasePushMessage pushMessage);
    }

    /**
     * Extends the base listener type so one object can serve both this bean and BaseStateBean.
     */
    public interface OnLiveDataChangeListener extends OnDataChangeListener {
        void onDianGeStatusChanged(boolean bSupport);

        void onH5PlayChanged(boolean h5Play);

        void onSpecialChanged(boolean isSpecial);

        void onH5GiftPlatformChanged(int platform, JSONObject linkMemberPersonaIdList);

        void onLianmaiUpdated(PushLianmaiBean bean);

        void onLianmaiPkUpdated(LinkPkGetPkInfoBean bean);

        void onPrivacyChanged(boolean privacy);
    }

    private OnPRoomDataChangeListener onPRoomDataChangeListener;
    public long mPRoomIncome;

    public interface OnPRoomDataChangeListener {
        void onProomInfoChanged2(PRoomBean bean);

        void onPRoomLinkChanged(PRoomLinkBean vec);

        void onPRoomIncomeChanged(long income);

        void onPRoomNameChanged(String pRoomName);

        void onPRoomAvatarChanged(String pRoomAvatar);

        void onPRoomCoverChanged(String pRoomCover);

        void onPRoomBackgroundChanged(String pRoomBackground);

        void onPRoomBackgroundPairChanged(String intimateColor,String pRoomBackground);
    }

    /**
     * The same object goes into the base slot and into this class's slot, so it receives both sets
     * of callbacks.
     */
    public void setOnLiveDataChangeListener(OnLiveDataChangeListener
                                                       onLiveDataChangeListener) {
        super.setOnDataChangeListener(onLiveDataChangeListener);
        this.onLiveDataChangeListener = onLiveDataChangeListener;
    }

    public void setOnPRoomDataChangeListener(OnPRoomDataChangeListener onPRoomDataChangeListener) {
        this.onPRoomDataChangeListener = onPRoomDataChangeListener;
    }

    public void updateLianmai(PushLianmaiBean bean) {
        if (onLiveDataChangeListener != null) {
            onLiveDataChangeListener.onLianmaiUpdated(bean);
        }
    }

    public void updateLianmaiPK(LinkPkGetPkInfoBean bean) {
        if (onLiveDataChangeListener != null) {
            onLiveDataChangeListener.onLianmaiPkUpdated(bean);
        }
    }

    public void onProomInfoChanged(PRoomBean item) {
        if (onPRoomDataChangeListener == null) {
            return;
        }
        onPRoomDataChangeListener.onProomInfoChanged2(item);
    }

    /**
     * With no feed, nothing is written and no listener is called. switch_allow takes the raw
     * status even for a non-song feed, but supportDianGe needs both a song feed and status 1. For
     * example, status 1 on a non-song feed gives switch_allow 1 and supportDianGe false.
     */
    public void setDianGeStatus(int status) {
        if (mLiveFeed == null) {
            return;
        }
        if (mLiveFeed.setting != null) {
            mLiveFeed.setting.switch_allow = status;
        }
        supportDianGe = mLiveFeed.isSong() && status == 1;
        if (onLiveDataChangeListener != null) {
            onLiveDataChangeListener.onDianGeStatusChanged(supportDianGe);
        }
    }

    /**
     * The stored flag also requires H5 plugin support, while the listener receives the requested
     * value. With H5 unsupported, setH5Play(true) leaves isH5Play() false but still calls
     * onH5PlayChanged(true).
     */
    public void setH5Play(boolean bH5Play) {
        isH5Play = H5PluginManager.isH5Supported() && bH5Play;
        if (onLiveDataChangeListener != null) {
            onLiveDataChangeListener.onH5PlayChanged(bH5Play);
        }
    }

    /**
     * Absent keys fall back to defaults: platform -1, reward_extra "", linkRoomGiftOpen false
     * through optBoolean's default, and members null. A null object resets the same four fields.
     * The listener hears the resulting values in both cases.
     */
    public void setH5GiftPlatform(JSONObject object) {
        if (object != null) {
            h5GiftPlatform = object.optInt("platform", -1);
            linkRoomGiftOpen = object.optBoolean("linkRoomGiftOpen");
            rewardExtra = object.optString("reward_extra", "");
            linkMembers = object.optJSONObject("members");
        } else {
            h5GiftPlatform = -1;
            linkMembers = null;
            linkRoomGiftOpen = false;
            rewardExtra = "";
        }
        if (onLiveDataChangeListener != null) {
            onLiveDataChangeListener.onH5GiftPlatformChanged(h5GiftPlatform, linkMembers);
        }
    }

    public DispatchChannelInfo getDispatchChannel() {
        return dispatchChannel;
    }

    public void setDispatchChannel(DispatchChannelInfo dispatchChannel) {
        this.dispatchChannel = dispatchChannel;
    }

    public void updatePRoomLink(PRoomLinkBean linkBean) {
        if (onPRoomDataChangeListener != null) {
            onPRoomDataChangeListener.onPRoomLinkChanged(linkBean);
        }
    }

    /**
     * The only PRoom update that keeps its value, in mPRoomIncome, before the listener is
     * notified.
     */
    public void updatePRoomIncome(long income) {
        mPRoomIncome = income;
        if (onPRoomDataChangeListener != null) {
            onPRoomDataChangeListener.onPRoomIncomeChanged(income);
        }
    }

    public void updatePRoomName(String mPRoomName) {
        if (onPRoomDataChangeListener == null) {
            return;
        }
        onPRoomDataChangeListener.onPRoomNameChanged(mPRoomName);
    }

    public void updatePRoomAvatar(String avatar) {
        if (onPRoomDataChangeListener == null) {
            return;
        }
        onPRoomDataChangeListener.onPRoomAvatarChanged(avatar);
    }

    public void updatePRoomCover(String cover) {
        if (onPRoomDataChangeListener == null) {
            return;
        }
        onPRoomDataChangeListener.onPRoomCoverChanged(cover);
    }

    public void updatePRoomBackground(String background) {
        if (onPRoomDataChangeListener == null) {
            return;
        }
        onPRoomDataChangeListener.onPRoomBackgroundChanged(background);
    }
    /**
     * The listener receives the two values in the opposite order: intimateColor first, then
     * background.
     */
    public void updatePRoomBackground(String background,String intimateColor) {
        if (onPRoomDataChangeListener == null) {
            return;
        }
        onPRoomDataChangeListener.onPRoomBackgroundPairChanged(intimateColor,background);
    }

    /**
     * Empty string when no feed is bound.
     */
    public String getProomId() {
        return mLiveFeed != null ? mLiveFeed.publicroom : "";
    }

    /**
     * After the base release, this resets the room flags to their constructor defaults, including
     * the base fields videoLand, watchLand and recordState. isSimpleUI, dispatchChannel,
     * mPRoomIncome and every listener keep their values. mUserList is cleared without a null
     * check.
     */
    @Override
    public void releaseRoom() {
        super.releaseRoom();
        mUserList.clear();
        privacy = false;
        supportDianGe = false;
        isH5Play = false;
        videoLand = false;
        watchLand = false;
        isPKing = false;
        isSpecial = false;
        isPK = false;
        isPRoom = false;
        isParty = false;
        recordState = false;
        isMultiPk = false;
        supportLink = false;
        h5GiftPlatform = -1;
        linkMembers = null;
        linkRoomGiftOpen = false;
        rewardExtra = "";
        allowLink = true;
        active = false;
        muted = false;
        needRefresh = false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Reports the active flag set by setActive.
     */
    public boolean isLiving() {
        return active;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** What the feed says about why it was recommended, handed to the exit recommendation. */
    public String getRecomInfo() {
        return mLiveFeed != null && mLiveFeed.recommend != null ? mLiveFeed.recommend : "";
    }

    /**
     * Checks in a fixed priority: party, then PRoom, then an explicit H5 platform, then PK or
     * multi-PK, then special, else 1. A PRoom with h5GiftPlatform 5 returns 25; a PK room that is
     * also special returns 17.
     */
    public int getGiftPlatform() {
        if (isParty) {
            return 27;
        } else if (isPRoom) {
            return 25;
        } else if (h5GiftPlatform != -1) {
            return h5GiftPlatform;
        }
        if (isPK || isMultiPk) {
            return 17;
        }
        if (isSpecial) {
            return 20;
        }
        return 1;
    }

    /**
     * Looks only at the special flag and ignores party, PRoom, H5 and both PK flags.
     */
    public int getGiftPlatfromSkipPK() {
        if (isSpecial) {
            return 20;
        }
        return 1;
    }

    public boolean isPK() {
        return isPK;
    }

    /**
     * The flag is stored before the listener is told, so the listener already sees the new value
     * through isPK().
     */
    public void setPK(boolean isPK) {
        this.isPK = isPK;
        if (mPkStatusChangeListener != null) {
            mPkStatusChangeListener.onPkChanged(isPK);
        }
    }

    public void setMultiPk(boolean multiPk) {
        isMultiPk = multiPk;
        if (mPkStatusChangeListener != null) {
            mPkStatusChangeListener.onMultiPkChanged(multiPk);
        }
    }

    public void setPRoom(boolean isPRoom) {
        this.isPRoom = isPRoom;
    }

    public void setSimpleUI(boolean isSimpleUI) {
        this.isSimpleUI = isSimpleUI;
    }

    public void setPartyRoom(boolean isParty) {
        this.isParty = isParty;
    }

    private PkStatusChangeListener mPkStatusChangeListener;

    public void setPkStatusChangeListener(PkStatusChangeListener listener) {
        mPkStatusChangeListener = listener;
    }

    public interface PkStatusChangeListener {
        void onMultiPkChanged(boolean bMPK);

        void onPkChanged(boolean bSupport);

        String getPkId();
    }

    public boolean isPKing() {
        return isPKing;
    }

    /**
     * The PK proxy gets the value before the local field changes. The PK id, taken from the
     * listener, is pushed only when a PK status listener is set.
     */
    public void setPKing(boolean PKing) {
        InjectHelper.INSTANCE.getPkProxy().setPKing(PKing);
        if (null != mPkStatusChangeListener) {
            InjectHelper.INSTANCE.getPkProxy().setPkId(mPkStatusChangeListener.getPkId());
        }
        isPKing = PKing;
    }

    /**
     * The listener fires before isSpecial is stored, so a listener reading isSpecial() during the
     * callback sees the old value. The LiveMode passed to the check takes only the landscape and
     * special arguments from live values; every other flag is false.
     */
    public void setSpecial(boolean special) {
        if (onLiveDataChangeListener != null) {
            onLiveDataChangeListener.onSpecialChanged(special);
        }
        AudienceFileter.checkLiveMode(new LiveMode(DisplayUtils.isLandscape(), false, false,
                false, false, false, special, false));
        isSpecial = special;
    }

    public boolean isSupportDianGe() {
        return supportDianGe;
    }

    public boolean isH5Play() {
        return isH5Play;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    /**
     * Unlike setSpecial, the value is stored before the listener fires.
     */
    public void setPrivacy(boolean status) {
        privacy = status;
        if (onLiveDataChangeListener != null) {
            onLiveDataChangeListener.onPrivacyChanged(status);
        }
    }
}
