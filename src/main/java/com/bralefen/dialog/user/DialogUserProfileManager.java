/*
 * Shows a bottom-docked profile card for another user in a room and wires its actions: follow,
 * chat, say hello, mute, kick, blacklist, report, tags and the area-controller toggle. Each
 * show*Profile entry point records the viewer and target roles in profileType and the target in
 * uid, then calls showProfile. showProfile picks one of three paths: a mystery card, a separate
 * self-profile manager when the target is the logged-in user, or the card itself, built by
 * initView, reset by resetMiniView, shown by showMiniDialog and filled by loadProfile. loadProfile
 * starts up to four independent requests (user bean, mini profile, rank gift, achievement wall),
 * and each callback drops its result if uid has changed since the request or the activity is
 * finishing. Follow, unfollow, blacklist and notice outcomes arrive as UserBean events on the user
 * event bus, which showProfile registers for and onDestroy unregisters from.
 */
package com.bralefen.dialog.user;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.network.utils.EncryptBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FanClubInfo;
import com.bralefen.bean.LevelIconInfo;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.knightgroup.activities.KnightGroupOtherDialogActivity;
import com.bralefen.live.KickUserListManager;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.areacontroller.AreaControllerBean;
import com.bralefen.live.areacontroller.AreaControllerStateBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.dialog.LiveMysteryCardDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonPostRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.newimchat.main.ImChatDialog;
import com.bralefen.newimchat.newsyahello.SayHelloDialogManager;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.tagging.SetMakingsTagsActivity;
import com.bralefen.tagging.bean.ChangeMakingsTag;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.SexAgeView;
import com.bralefen.views.TitleCardView;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.bralefen.wallet.MyWalletCache;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every clickable view on the card, and onClick dispatches
 * by view id. Most view fields are assigned in initView, so any method that touches them needs
 * initView to have run at least once.
 */
public class DialogUserProfileManager implements View.OnClickListener, IDialogUserProfileManager {
    private static final String TAG = DialogUserProfileManager.class.getSimpleName();
    /**
     * Created anew on every tap of the more icon or more text in onClick; refresh and dismissAll
     * close it.
     */
    DialogSelectMore moreDialog = null;
    /**
     * Replaced by a new Dialog on every showMiniDialog call. Its dismiss listener compares the
     * dismissed dialog against this field, so only the current card clears the disturb state.
     */
    public Dialog miniDialog = null;
    private Activity activity = null;
    private View rootView;
    private SimpleDraweeView miniCardImage;
    private GoldBorderRoundedView avatarBorder;
    private TextView nameText;
    private SexAgeView sexAgeView;
    private TextView channelVerifyText;
    private TextView signatureText;
    private RelativeLayout charmLevelLayout;
    private RelativeLayout knightLayout;
    private RelativeLayout achievementLayout;
    private RelativeLayout fanClubLayout;
    RelativeLayout normalLevelLayout;
    RelativeLayout vipClubLayout;
    private TextView levelText;
    private TextView charmLevelText;
    private TextView vipClubLevelText;
    private TextView fanClubMembersText;
    private TextView knightMembersText;
    private TextView achievementCountText;
    private TextView messageText;
    private LinearLayout messageLayout;
    private LinearLayout actionLayout;
    private SimpleDraweeView nobleIcon;
    private RoundedImageView avatarImage;
    private TextView uidText;
    private ImageView copyIcon;

    private ImageView areaControllerIcon;
    private ImageView moreIcon;
    public TextView moreTagsText;
    public TextView helpText;
    public SimpleDraweeView extraIcon;
    private TextView moreText;

    private LinearLayout followButton;
    private TextView followButtonText;
    private View followingsLayout;
    private TextView followingsText;
    private TextView followersText;
    private TextView sendCountText;
    private TextView receiveCountText;
    private TextView sendHiddenTag;
    private TextView receiveHiddenTag;
    private TextView locationText;
    private TextView sendButtonText;
    private TextView areaControllerText;

    private LinearLayout sendLayout;
    private LinearLayout receiveLayout;
    private LinearLayout sayHelloLayout;

    private View profileButton;
    private View sendButton;

    /**
     * Target user id. Every async callback captures this value when its request is built and
     * compares it again on arrival, so a card reopened for another user ignores late answers.
     */
    private String uid;
    private String invariableId;
    private String displayUid;
    /**
     * Loaded data for the target. Callers may pass it in, and the user request's response replaces
     * it. When showProfile runs with false, as refresh does, an existing bean is bound again
     * without a request.
     */
    private AuchorBean anchorBean;
    private String anchorName;
    private String authorUid;
    private CustomDialogNew kickDialog;
    private TitleCardView titleCardView;

    // 显示个人资料的类型，如：做为用户时、做为主播时……
    private ProfileType profileType;

    // 如果是为了其它用途，可以自己设置profileMode
    private int profileMode = 0;

    private PRoomPermission permission;

    /**
     * Once true, the more menu is built with showProomItems and the stored permission instead of
     * showItems.
     */
    private boolean hasPermission = false;

    /**
     * resetMiniView clears this and the mini-profile response fills it. It holds the viewer's and
     * the target's area-controller, fans-VIP, author and silence flags read by bindMiniProfile,
     * onMuteClick and toggleAreaController.
     */
    private MiniProfileBean miniProfile = null;
    private String roomId = "";
    private String roomType;
    /**
     * Passed to showItems so the more menu can offer area-controller actions. HOST_LOOK_AT_USER
     * sets it to true; for other types bindMiniProfile computes it from the mini profile.
     */
    private boolean isAreaController = false;
    public HorizontalScrollView tagScrollView;
    public TextView tagView1;
    public TextView tagView2;
    public TextView tagView3;
    public TextView tagView4;
    public TextView tagView5;
    public TextView noTagsView;
    public SimpleDraweeView virtualImageView;

    /**
     * Read from BlackManager in resetMiniView and changed by UserBean events 28 and 29; passed to
     * the more menu.
     */
    private boolean isBlacklisted = false;
    /**
     * Decides in onMuteClick whether a tap unmutes at once or asks for confirmation before muting.
     */
    private boolean isMuted = false;
    /**
     * When true, tapping the more icon or more text only shows a toast and opens no menu;
     * showUserProfile copies it from its isAuthor argument.
     */
    private boolean isPrivateShow = false;
    public boolean isAnchorMode = false;
    /**
     * Forwarded to the self-profile manager. Together with USER_LOOK_AT_HOST it makes that manager
     * open in its host form.
     */
    private boolean isSelfAsHost = false;

    private CustomDialogNew blacklistDialog;
    private CustomDialogNew muteDialog;

    private ImChatDialog imChatDialog = null;

    private ProgressDialog progressDialog;
    private SayHelloDialogManager sayHelloManager;

    private IDialogUserProfileMySelfManager mySelfManager = null;

    /**
     * Cached achievement data. loadAchievementWall reuses it instead of requesting again when
     * called with false.
     */
    private MiniAchievementWallBean achievementWall;
    private ReportAuchorListener reportListener = null;
    private KickUserListener kickUserListener = null;
    private OnClickToSayListener onClickToSayListener;
    private ClickVirtualListener clickVirtualListener = null;

    // 神秘匿名人弹框
    private LiveMysteryCardDialog mysteryCardDialog = null;

    public interface ReportAuchorListener {
        public void onReport(String uid);
    }

    public interface KickUserListener {
        void onUserKicked(String uid);

        void onGoToLive(String uid);
    }

    public interface OnClickToSayListener {
        public void onClickToSay(String anchor_name);
    }

    public interface ClickVirtualListener {
        public void onClickVirtual(String userName, VirtualHallImageInfo info);
    }

    /**
     * 不同的资料窗口类型
     */
    public enum ProfileType {
        USER_LOOK_AT_USER,// 观众看其它观众
        USER_LOOK_AT_HOST,// 用户看主播
        HOST_LOOK_AT_USER,// 主播看用户
        PROOM_USER_LOOK_AT_HOST, // proom房间观众看主播
        PROOM_USER_LOOK_AT_USER; // proom房间观众看观众
    }

    SimpleDraweeView charmLevelIcon;
    SimpleDraweeView userLevelIcon;

    SimpleDraweeView fanClubIcon;
    SimpleDraweeView knightIcon;
    SimpleDraweeView achievementIcon;

    SimpleDraweeView vipLevelIcon;

    /**
     * Only stores the activity. Views are not built until a show*Profile call reaches initView.
     */
    public DialogUserProfileManager(Activity activity) {
        this.activity = activity;
    }

    public void checkHostMode() {
        if (profileType == ProfileType.USER_LOOK_AT_HOST || profileType == ProfileType.USER_LOOK_AT_USER) {

        } else if (profileType == ProfileType.HOST_LOOK_AT_USER) {
        }
    }

    /**
     * 设置资料显示模式
     */
    @Override
    public void setProfileMode(int mode) {
        this.profileMode = mode;
    }

    /**
     * profileButton is shown only when a rank user exists and the config does not hide rank gifts.
     * It stays enabled unless the stored rank item has is_hide equal to 1. loadRankGift stores
     * rankGiftItem before calling this, so the enabled state matches the same rank entry.
     */
    private void bindRankGift(AuchorBean rankUser) {
        this.rankUser = rankUser;
        if (this.rankUser == null) {
            this.profileButton.setVisibility(View.GONE);
        } else if (XpackConfig.INSTANCE.hideRankGift()) {
            this.profileButton.setVisibility(View.GONE);
        } else {
            this.profileButton.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(this.avatarImage, this.rankUser.avatar, "user_dialog");
            if (this.rankGiftItem != null) {
                this.profileButton.setEnabled(this.rankGiftItem.is_hide != 1);
            }
        }
    }

    /**
     * Read by onClick when the profile button is tapped, to open that user's personal page.
     */
    private AuchorBean rankUser;

    @Override
    public void setVirtualClickListener(ClickVirtualListener listener) {
        clickVirtualListener = listener;
    }

    /**
     * A null permission leaves hasPermission unchanged, so an earlier true value stays.
     */
    @Override
    public void setPermission(PRoomPermission permission) {
        this.permission = permission;
        if (this.permission != null) {
            hasPermission = true;
        }
    }

    /**
     * True for either look-at-host type, or whenever hostUid is non-empty and not "0", whatever
     * the type. For example, HOST_LOOK_AT_USER with hostUid "123" counts as a visitor, which hides
     * the knight layout and shows the fan club layout.
     */
    public boolean isVisitor() {
        return profileType == ProfileType.USER_LOOK_AT_HOST || profileType == ProfileType.PROOM_USER_LOOK_AT_HOST || (!TextUtils.isEmpty(hostUid) && !TextUtils.equals(hostUid, "0"));
    }

    /**
     * Opens the card as a host viewing a user. isAuthor becomes isPrivateShow, which blocks the
     * more menu.
     */
    public void showUserProfile(String uid,
                                String displayUid,
                                String anchorName,
                                String roomId,
                                boolean canSay,
                                final AuchorBean anchorBean, boolean isAuthor) {
        profileType = ProfileType.HOST_LOOK_AT_USER;
        this.roomId = roomId;
        this.uid = uid;
        this.displayUid = displayUid;
        this.anchorName = anchorName;
        this.anchorBean = anchorBean;
        isPrivateShow = isAuthor;
        showProfile(true);
    }

    /**
     * Opens the card as a viewer looking at another viewer. isPrivateShow is cleared so the more
     * menu works.
     */
    @Override
    public void showPeerProfile(String uid,
                                String displayUid,
                                String anchorName,
                                final AuchorBean anchorBean) {
        profileType = ProfileType.USER_LOOK_AT_USER;
        this.uid = uid;
        this.anchorName = anchorName;
        this.displayUid = displayUid;
        this.anchorBean = anchorBean;
        isPrivateShow = false;
        showProfile(true);
    }

    /**
     * Opens the card in the room-permission flow. Both the permission and hasPermission are set,
     * so the more menu uses showProomItems. roomType and invariableId feed putRoomParams, so mute,
     * unmute and kick requests carry them.
     */
    @Override
    public void showProomProfile(String uid,
                                 String displayUid,
                                 String anchorName,
                                 final AuchorBean anchorBean,
                                 PRoomPermission permission,
                                 String roomType,
                                 String invariableId,
                                 String roomId,
                                 boolean canSay, boolean isAuthor) {
        profileType = ProfileType.PROOM_USER_LOOK_AT_HOST;
        this.uid = uid;
        this.anchorName = anchorName;
        this.displayUid = displayUid;
        this.anchorBean = anchorBean;
        this.permission = permission;
        this.roomId = roomId;
        this.roomType = roomType;
        this.invariableId = invariableId;
        hasPermission = true;
        isPrivateShow = false;
        isSelfAsHost = isAuthor;
        showProfile(true);
    }

    /**
     * Opens the card as a viewer looking at the host. isVisitor is then true, so the knight layout
     * and noble icon stay hidden.
     */
    @Override
    public void showHostProfile(String uid,
                                String displayUid,
                                String anchorName,
                                String roomId,
                                final AuchorBean anchorBean) {
        profileType = ProfileType.USER_LOOK_AT_HOST;
        this.uid = uid;
        this.anchorName = anchorName;
        this.displayUid = displayUid;
        this.anchorBean = anchorBean;
        isPrivateShow = false;
        showProfile(true);
    }

    /**
     * The preference defaults to 0, so the virtual image stays off until the stored value is
     * exactly 1.
     */
    public static boolean isVirtualMiniEnabled() {
        return PreferenceManagerLite.getInt("k_vd_show_mini", 0) == 1;
    }

    /**
     * All four conditions must hold; landscape alone turns the virtual image off.
     */
    public static boolean isVirtualImageEnabled() {
        return PreferenceManager.isVirtualHallEnabled() && PreferenceManager.isVirtualImageOpened()
                && !DisplayUtils.isLandscape() && isVirtualMiniEnabled();
    }

    public void setSelfAsHost(boolean isSelfAsHost) {
        this.isSelfAsHost = isSelfAsHost;
    }

    public void setAuthorUid(String authorUid) {
        this.authorUid = authorUid;
    }

    @Override
    public void setOnClickToSayListener(OnClickToSayListener listener) {
        onClickToSayListener = listener;
    }

    @Override
    public void setKickUserListener(KickUserListener listener) {
        kickUserListener = listener;
    }

    @Override
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void setAnchorMode(boolean isAnchorMode) {
        this.isAnchorMode = isAnchorMode;
    }

    /**
     * Unlike hideMiniDialogs, this closes only the card and leaves the self-profile and mystery
     * dialogs alone.
     */
    private void dismissMiniDialog() {
        if (this.miniDialog != null) {
            this.miniDialog.dismiss();
        }
    }

    /**
     * Inflates a fresh layout on every call, so each showProfile rebuilds every view field and
     * drops any state left on the previous views. Orientation chooses between the two layouts.
     */
    private void initView() {
        this.rootView = LayoutInflater.from(activity).inflate(
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? com.ixvavan.kuaiya.R.layout.nk : com.ixvavan.kuaiya.R.layout.nl, null);
        // Inflating with a null parent leaves the root without layout params, so full width and
        // wrapped height are supplied here.
        if (rootView.getLayoutParams() == null) {
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        moreIcon = (ImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.cav);
        moreText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.eaj);
        moreText.setVisibility(View.GONE);
        // This is only the first state. When the mini profile arrives, loadProfile switches
        // between the icon and the text based on the viewer's rights.
        if (profileType == ProfileType.HOST_LOOK_AT_USER) {
            moreIcon.setVisibility(View.VISIBLE);
        } else {
            moreIcon.setVisibility(View.GONE);
        }
        miniCardImage = (SimpleDraweeView) rootView.findViewById(com.ixvavan.kuaiya.R.id.k5);
        avatarBorder = (GoldBorderRoundedView) rootView.findViewById(com.ixvavan.kuaiya.R.id.elz);
        nameText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.emn);
        channelVerifyText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.ehw);
        signatureText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.dis);
        charmLevelLayout = (RelativeLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.d81);
        knightLayout = (RelativeLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.d8p);
        achievementLayout = (RelativeLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.d7z);
        fanClubLayout = (RelativeLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.d8b);
        // Visitors see the fan club entry and non-visitors the knight entry. bindAnchorInfo later
        // hides knight again unless club data exists.
        if (isVisitor()) {
            knightLayout.setVisibility(View.GONE);
            fanClubLayout.setVisibility(View.VISIBLE);
        } else {
            knightLayout.setVisibility(View.VISIBLE);
            fanClubLayout.setVisibility(View.GONE);
        }
        normalLevelLayout = (RelativeLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.d9k);
        userLevelIcon = (SimpleDraweeView) rootView.findViewById(com.ixvavan.kuaiya.R.id.dc5);
        levelText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.eho);
        vipClubLayout = (RelativeLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.d9l);
        vipLevelIcon = (SimpleDraweeView) rootView.findViewById(com.ixvavan.kuaiya.R.id.dc6);
        vipClubLevelText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.ehs);
        charmLevelIcon = (SimpleDraweeView) rootView.findViewById(com.ixvavan.kuaiya.R.id.dbj);
        fanClubIcon = (SimpleDraweeView) rootView.findViewById(com.ixvavan.kuaiya.R.id.dbo);
        knightIcon = (SimpleDraweeView) rootView.findViewById(com.ixvavan.kuaiya.R.id.dbw);
        achievementIcon = (SimpleDraweeView) rootView.findViewById(com.ixvavan.kuaiya.R.id.dbi);
        charmLevelText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e1t);
        fanClubMembersText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e5n);
        knightMembersText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e90);
        achievementCountText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e15);
        ((TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e16))
                .setText(AppEnvLite.getContext().getResources().getString(com.ixvavan.kuaiya.R.string.bn2));
        levelText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        vipClubLevelText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        charmLevelText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        fanClubMembersText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        knightMembersText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        achievementCountText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        followButtonText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.elx);
        followButton = (LinearLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.bnd);
        followingsLayout = rootView.findViewById(com.ixvavan.kuaiya.R.id.arn);
        followingsText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e63);
        followersText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.amt);
        locationText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.b3g);
        sendButtonText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.eei);
        sendButton = rootView.findViewById(com.ixvavan.kuaiya.R.id.bpi);
        // 主播正在其它房间直播时，显示直播中标识
        if (!TextUtils.isEmpty(hostUid) && !TextUtils.equals(roomId, hostUid) && profileType != ProfileType.HOST_LOOK_AT_USER) {
            // Runs when the target's hostUid is set, differs from the current room and the viewer
            // is not the host. A live marker replaces the send text, and the send button's weight
            // grows to 1.5, but only if it sits in a LinearLayout.
            View livingView = rootView.findViewById(com.ixvavan.kuaiya.R.id.bzp);
            if (livingView != null) {
                livingView.setVisibility(View.VISIBLE);
                sendButtonText.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams layoutParams = sendButton.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).weight = 1.5F;
            }
        }
        sendLayout = (LinearLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.c0o);
        receiveLayout = (LinearLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.c0p);
        XpackConfig config = XpackConfig.INSTANCE;
        // Each hide* check on XpackConfig removes a feature from the card, regardless of the
        // profile type.
        if (config.hideReceiveLayout()) {
            receiveLayout.setVisibility(View.GONE);
        }
        TextView unusedText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.eme);
        sayHelloLayout = (LinearLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.bpj);
        if (config.hideSayHello()) {
            sayHelloLayout.setVisibility(View.GONE);
        } else {
            sayHelloLayout.setVisibility(View.VISIBLE);
            if (sayHelloLayout != null) {
                sayHelloLayout.setOnClickListener(this);
            }
        }
        rootView.findViewById(com.ixvavan.kuaiya.R.id.bov);
        profileButton = rootView.findViewById(com.ixvavan.kuaiya.R.id.bno);
        profileButton.setVisibility(View.GONE);
        avatarImage = (RoundedImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.b_l);
        uidText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.ehn);
        copyIcon = (ImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e8b);
        messageText = (TextView) rootView.findViewById(com.qihoo.qchatkit.R.id.tv_message);
        sexAgeView = (SexAgeView) rootView.findViewById(com.ixvavan.kuaiya.R.id.bbr);
        nobleIcon = (SimpleDraweeView) rootView.findViewById(com.ixvavan.kuaiya.R.id.dbz);
        areaControllerIcon = (ImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.b8j);
        titleCardView = (TitleCardView) rootView.findViewById(com.ixvavan.kuaiya.R.id.cvg);
        messageLayout = (LinearLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.bp0);
        actionLayout = (LinearLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.bm8);
        areaControllerText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e2b);
        sendCountText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e6z);
        receiveCountText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e6u);
        sendHiddenTag = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e70);
        receiveHiddenTag = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e6v);
        // A tap on the root layout closes the card and the related dialogs through
        // hideMiniDialogs.
        rootView.findViewById(com.qihoo.qchatkit.R.id.root_layout).setOnClickListener(this);
        followButton.setOnClickListener(this);
        avatarBorder.setOnClickListener(this);
        nameText.setOnClickListener(this);
        uidText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        messageText.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        moreText.setOnClickListener(this);
        actionLayout.setOnClickListener(this);
        tagScrollView = (HorizontalScrollView) rootView.findViewById(com.ixvavan.kuaiya.R.id.dpv);
        tagView1 = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.c8b);
        tagView2 = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.c8d);
        tagView3 = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.c8k);
        tagView4 = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.c8c);
        tagView5 = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.c8a);
        moreTagsText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.c8_);
        helpText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e44);
        helpText.setOnClickListener(this);
        moreTagsText.setOnClickListener(this);
        extraIcon = (SimpleDraweeView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e9k);
        if (extraIcon != null) {
            extraIcon.setOnClickListener(this);
        }
        noTagsView = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.eb7);
        // Visitors get the add-tag and help entries unless the config hides them. Non-visitors
        // never see them.
        if (isVisitor()) {
            moreTagsText.setVisibility(View.VISIBLE);
            helpText.setVisibility(View.VISIBLE);
            if (config.hideTagActions()) {
                moreTagsText.setVisibility(View.GONE);
                helpText.setVisibility(View.GONE);
            } else {
                moreTagsText.setVisibility(View.VISIBLE);
                helpText.setVisibility(View.VISIBLE);
            }
        } else {
            moreTagsText.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
        }
        virtualImageView = (SimpleDraweeView) rootView.findViewById(com.ixvavan.kuaiya.R.id.acr);
        virtualImageView.setOnClickListener(this);
        // The config check comes second, so it wins over the enabled check. INVISIBLE keeps the
        // view's space in the layout.
        if (isVirtualImageEnabled()) {
            virtualImageView.setVisibility(View.VISIBLE);
        }
        if (config.hideVirtualImage()) {
            virtualImageView.setVisibility(View.INVISIBLE);
        }
        // Runs after the visitor choice above, so hideLevels removes charm, knight and fan club
        // entries for every profile type.
        if (config.hideLevels()) {
            charmLevelLayout.setVisibility(View.GONE);
            knightLayout.setVisibility(View.GONE);
            fanClubLayout.setVisibility(View.GONE);
        }
        if (config.hideSendLayout()) {
            sendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new Dialog around the current rootView every time. Any card still showing is
     * dismissed first, because rootView can only have one parent window.
     */
    private void showMiniDialog() {
        if (this.miniDialog != null && this.miniDialog.isShowing()) {
            this.miniDialog.dismiss();
        }

        this.miniDialog = new Dialog(this.activity, com.qihoo.qchatkit.R.style.UserMiniDialogWithTags);
        this.miniDialog.setCanceledOnTouchOutside(true);
        this.miniDialog.setContentView(this.rootView);
        // Dialog delivers onDismiss through a posted message, so by the time it runs this field
        // may already hold the replacement card. The identity check stops an old card from
        // clearing the disturb state that the new one just set.
        this.miniDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                MyWalletCache.getInstance().refresh();
                if (dialog == DialogUserProfileManager.this.miniDialog) {
                    DialogDisturbWatcher.getInstance().setDisturbState(3, false);
                }
            }
        });
        Window dialogWindow = this.miniDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Both branches below overwrite this width. Portrait gives a full-width sheet of wrapped
        // height; landscape gives a 375dp-wide, full-height panel. Both are pinned to the bottom.
        lp.width = DisplayUtils.getScreenWidth();
        if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
        } else {
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            int dialogWidth = KMusicManager.dpToPx(375);
            lp.width = dialogWidth;
            lp.gravity = Gravity.BOTTOM;
        }
        dialogWindow.setAttributes(lp);
        // Disturb state 3 is raised only when the live screen is showing or the app is living. The
        // dismiss listener lowers it again.
        if (LiveFragment.isLiveShowing() || AppEnvLite.isLiving()) {
            DialogDisturbWatcher.getInstance().setDisturbState(3, true);
        }
        this.miniDialog.show();
    }

    public void setIsAreaController(boolean isAreaController) {
        this.isAreaController = isAreaController;
    }

    /**
     * Needs initView to have run, since it touches actionLayout and areaControllerText. When
     * disabled, the label falls back to the same text bindMiniProfile shows for a target who is
     * not an area controller.
     */
    public void setAreaControllerEnabled(boolean enabled) {
        actionLayout.setEnabled(enabled);

        if (!enabled) {
            areaControllerText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.uz));
        }
    }

    @Override
    public void setReportListener(ReportAuchorListener reportListener) {
        this.reportListener = reportListener;
    }

    /**
     * Sent as the "from" value of the follow statistics event in onFollowClick.
     */
    private String fromSource;

    @Override
    public void setFromSource(String source) {
        fromSource = source;
    }

    @Override
    public void setHostUid(String uid) {
        this.hostUid = uid;
    }

    /**
     * Set through setHostUid. isVisitor, initView, handleAvatarClick, onClick and the self-profile
     * manager compare it with roomId to tell whether the target is live in another room.
     */
    private String hostUid;

    /**
     * A null argument, as passed by resetMiniView, shows "--" for both totals. A null
     * display_config leaves the views unchanged.
     */
    public void setGiftTotals(MiniGiftBean disRewardTotal) {
        if (null == disRewardTotal) {
            sendCountText.setText("--");
            receiveCountText.setText("--");
            return;
        }
        DisplayConfigBean displayConfigBean = disRewardTotal.display_config;
        if (displayConfigBean != null) {
            // When self is set, both totals are formatted and each hidden tag mirrors its hidden
            // flag. Otherwise a hidden total is shown as the raw server string, a visible one is
            // formatted, and both tags are hidden.
            if (displayConfigBean.self) {
                sendCountText.setText(NumberUtils.formatGiftCount(disRewardTotal.display_totalsend));
                sendHiddenTag.setVisibility(displayConfigBean.hidden_sender ? View.VISIBLE : View.GONE);
                receiveCountText.setText(NumberUtils.formatGiftCount(disRewardTotal.display_totalreceive));
                receiveHiddenTag.setVisibility(displayConfigBean.hidden_receiver ? View.VISIBLE : View.GONE);
            } else {
                sendCountText.setText(displayConfigBean.hidden_sender ? disRewardTotal.display_totalsend : NumberUtils.formatGiftCount(disRewardTotal.display_totalsend));
                if (displayConfigBean.hidden_sender)
                    receiveLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showToastRes(AppEnvLite.getContext(), com.ixvavan.kuaiya.R.string.ai_);
                        }
                    });
                receiveCountText.setText(
                        displayConfigBean.hidden_receiver ? disRewardTotal.display_totalreceive : NumberUtils.formatGiftCount(disRewardTotal.display_totalreceive));
                if (displayConfigBean.hidden_receiver)
                    sendLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showToastRes(AppEnvLite.getContext(), com.ixvavan.kuaiya.R.string.ai_);
                        }
                    });

                sendHiddenTag.setVisibility(View.GONE);
                receiveHiddenTag.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens the achievement-wall web page for the target uid with a dark title bar, and records a
     * statistics event first.
     */
    private void openAchievementsH5() {
        if (activity != null) {
            EventAgentWrapper.onEvent(activity, "MINICARD_chengjiu_entrance");
            JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.ACHIEVEMENT_WALL);
            inner.setUid(uid);
            inner.setTitleBarColor(com.qihoo.qchat.R.color.color_gray_222222);
            inner.setTitleColor(com.qihoo.qchat.R.color.color_white_ffffff);
            inner.start();
        }
    }

    /**
     * Assumes achievementWall is non-null; both callers only get here after checking that its
     * count is above zero.
     */
    private void bindAchievementCount() {
        if (XpackConfig.INSTANCE.hideAchievement()) {
            achievementLayout.setVisibility(View.GONE);
        } else {
            achievementLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(achievementWall.icon))
                FrescoImageLoader.getInstance().loadImage(achievementIcon, achievementWall.icon, "user_dialog");
            achievementCountText.setText(String.valueOf(achievementWall.count));
        }
    }

    /**
     * The title card shows only when the loaded bean reports a valid title card. resetMiniView
     * calls this as well, and at that point it still sees any bean the caller passed in.
     */
    private void bindTitleCard() {
        if (anchorBean != null && anchorBean.isTitleCardValid()) {
            titleCardView.setVisibility(View.VISIBLE);
            titleCardView.bind(anchorBean.getTitleCardBean());
        } else {
            titleCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the card from anchorBean and is a no-op while it is null. It runs from the user
     * response, or right away from a cached bean. It ends by binding the mini card image, tags and
     * title card.
     */
    private void bindAnchorInfo() {
        if (anchorBean == null)
            return;

        sexAgeView.setTextSizeDp(10);
        sexAgeView.setGenderAge(anchorBean.gender, 0);
        avatarBorder.setAuthor(anchorBean, false, true);
        nameText.setText(anchorBean.getVerifiedName());
        // The noble icon is shown only to non-visitors and only when the bean has a noble icon
        // URL.
        if (anchorBean.noble != null && !TextUtils.isEmpty(anchorBean.noble.icon) && !isVisitor()) {
            nobleIcon.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(nobleIcon, anchorBean.noble.icon, "user_dialog");
        } else {
            nobleIcon.setVisibility(View.GONE);
        }
        String channelVerifyTxt = anchorBean.channel_verify_text;
        if (TextUtils.isEmpty(channelVerifyTxt)) {
            channelVerifyText.setVisibility(View.GONE);
        } else {
            channelVerifyText.setVisibility(View.VISIBLE);
            channelVerifyText.setText(channelVerifyTxt);
        }
        // VIP club members see the VIP level first. Both layouts get a click handler that flips to
        // the other one, so a member can toggle back and forth. For non-members the normal
        // layout's handler is removed.
        if (anchorBean.isVIPClub()) {
            normalLevelLayout.setVisibility(View.GONE);
            vipClubLayout.setVisibility(View.VISIBLE);

            this.vipClubLevelText.setText(String.valueOf(anchorBean.getVipClubLevel()));
            vipClubLayout.setOnClickListener(v -> onVipClubClick(v));
            normalLevelLayout.setOnClickListener(v -> onNormalLevelClick(v));
        } else {
            normalLevelLayout.setVisibility(View.VISIBLE);
            vipClubLayout.setVisibility(View.GONE);
            normalLevelLayout.setOnClickListener(null);
        }

        // Each level icon loads only when its URL is non-empty. An icon with no URL keeps whatever
        // the view already showed.
        LevelIconInfo levelIconInfo = anchorBean.level_icon;
        if (levelIconInfo != null) {
            if (!TextUtils.isEmpty(levelIconInfo.vip)) {
                FrescoImageLoader.getInstance().loadImage(this.vipLevelIcon, this.anchorBean.level_icon.vip, "user_dialog");
            }
            if (!TextUtils.isEmpty(this.anchorBean.level_icon.user)) {
                FrescoImageLoader.getInstance().loadImage(this.userLevelIcon, this.anchorBean.level_icon.user, "user_dialog");
            }

            if (!TextUtils.isEmpty(this.anchorBean.level_icon.charm)) {
                FrescoImageLoader.getInstance().loadImage(this.charmLevelIcon, this.anchorBean.level_icon.charm, "user_dialog");
            }
        }

        FanClubInfo fanClubInfo = anchorBean.fan_club;
        if (fanClubInfo != null) {
            if (!TextUtils.isEmpty(fanClubInfo.icon)) {
                FrescoImageLoader.getInstance().loadImage(fanClubIcon, anchorBean.fan_club.icon, "user_dialog");
            }

            fanClubMembersText.setText(String.valueOf(anchorBean.fan_club.members));
        }

        // In mode 3 the fan club entry is shown but not clickable.
        if (profileMode != 3) {
            fanClubLayout.setOnClickListener(v -> onFansGroupClick(v));
        } else {
            fanClubLayout.setOnClickListener(null);
        }

        achievementLayout.setOnClickListener(v -> onAchievementsClick(v));

        XpackConfig config = XpackConfig.INSTANCE;
        // The knight entry appears only for non-visitors, with levels not hidden and a non-empty
        // club id. onKnightLayoutClick relies on this check because it reads knight_info without a
        // null test.
        if (config.hideLevels() || isVisitor()) {
            knightLayout.setVisibility(View.GONE);
        } else {
            if (anchorBean.knight_info != null && !TextUtils.isEmpty(anchorBean.knight_info.clubId)) {
                knightLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(anchorBean.knight_info.icon)) {
                    FrescoImageLoader.getInstance().loadImage(knightIcon, anchorBean.knight_info.icon, "user_dialog");
                }
                knightMembersText.setText(String.valueOf(anchorBean.knight_info.clubMembers));

                if (profileMode != 3) {
                    knightLayout.setOnClickListener(v -> onKnightLayoutClick(v));
                } else {
                    knightLayout.setOnClickListener(null);
                }

            } else {
                knightLayout.setVisibility(View.GONE);
            }
        }

        levelText.setText(String.valueOf(anchorBean.level));

        // A charm level below 1, for example 0, hides the charm entry. With hideLevels on, the
        // entry stays hidden from initView.
        if (!config.hideLevels()) {
            if (anchorBean.charmlevel < 1) {
                charmLevelLayout.setVisibility(View.GONE);
            } else {
                charmLevelLayout.setVisibility(View.VISIBLE);
                charmLevelText.setText(String.valueOf(anchorBean.charmlevel));
            }
        }

        setSignature(anchorBean.getVerifiedDes());
        setSignatureStyle(anchorBean.signature_style);
        setFollowingsCount(anchorBean);
        setFollowersCount(anchorBean.followers);

        // Without a display uid, the card shows the prefix string followed by the raw uid in grey,
        // with no copy icon. With one, the display uid is shown in the accent colour along with
        // the copy icon.
        if (TextUtils.isEmpty(anchorBean.display_uid)) {
            uidText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.tc) + this.uid);
            uidText.setTextColor(Color.parseColor("#b0b0b0"));
            copyIcon.setVisibility(View.GONE);
        } else {
            copyIcon.setVisibility(View.VISIBLE);
            uidText.setText(anchorBean.display_uid);
            uidText.setTextColor(Color.parseColor("#ff4f6c"));
        }

        setLocation(anchorBean.location);
        setFollowState(this.anchorBean.followed);

        // An empty list is passed when the bean has no makings tags, so bindTags shows its empty
        // state instead of receiving null.
        List<String> labels = new ArrayList<String>();
        if (anchorBean.tags != null && anchorBean.tags.makings != null) {
            labels.addAll(anchorBean.tags.makings);
        }
        bindMiniCard();
        bindTags(labels);
        bindTitleCard();
    }

    /**
     * Closes every dialog this manager may have opened. Each one is checked for null and showing
     * state first, so calling this repeatedly is harmless.
     */
    @Override
    public void dismissAll() {
        this.hideMiniDialogs();
        if (this.blacklistDialog != null && this.blacklistDialog.isShowing()) {
            this.blacklistDialog.dismiss();
        }
        if (this.progressDialog != null && this.progressDialog.isDialogShowing()) {
            this.progressDialog.dismissDialog();
        }
        if (this.muteDialog != null && this.muteDialog.isShowing()) {
            this.muteDialog.dismiss();
        }
        if (this.kickDialog != null && this.kickDialog.isShowing()) {
            this.kickDialog.dismiss();
        }

        if (this.imChatDialog != null && this.imChatDialog.isShowing()) {
            this.imChatDialog.dismiss();
        }

        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
        if (sayHelloManager != null) {
            sayHelloManager.dismiss();
        }
    }

    /**
     * Notes whether the card, the self-profile dialog or the mystery card was visible before
     * closing everything, and reopens only in that case. It passes false, so existing user and
     * mini-profile data are bound again without new requests. The rank-gift request is still sent,
     * because loadRankGift ignores the flag.
     */
    @Override
    public void refresh() {

        boolean hasLoginedDialogShowing = this.miniDialog != null && this.miniDialog.isShowing();
        hasLoginedDialogShowing = hasLoginedDialogShowing || (mySelfManager != null && mySelfManager.isShowing());
        hasLoginedDialogShowing = hasLoginedDialogShowing || (mysteryCardDialog != null && mysteryCardDialog.isShowing());
        dismissAll();
        if (hasLoginedDialogShowing) {
            showProfile(false);
        }
        if (moreDialog != null) {
            moreDialog.dismiss();
        }

    }

    private RankGiftItemBean rankGiftItem;

    /**
     * Quietly returns when the activity is gone. Otherwise exactly one of three paths runs:
     * mystery card, self profile, or the card itself.
     */
    private void showProfile(boolean useCache) {
        if (isActivityInvalid())
            return;

        // A target whose noble data says mystery_online gets the mystery card instead of the
        // normal card. The disturb state is raised here and lowered in that dialog's dismiss
        // listener.
        if (anchorBean != null && anchorBean.noble != null && anchorBean.noble.mystery_online) {
            mysteryCardDialog = new LiveMysteryCardDialog(activity);
            mysteryCardDialog.setIsAuthor(TextUtils.equals(uid, authorUid));
            mysteryCardDialog.showDialog();
            mysteryCardDialog.setData(anchorBean, anchorBean.noble.mystery_id);
            mysteryCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    DialogDisturbWatcher.getInstance().setDisturbState(3, false);
                }
            });

            DialogDisturbWatcher.getInstance().setDisturbState(3, true);
            return;
        }

        if (!TextUtils.equals(UserUtilsLite.getUserId(), uid)) {
            // The order matters. resetMiniView writes to the views initView just created,
            // showMiniDialog needs rootView, and loadProfile runs last so its callbacks bind into
            // views that are already on screen.
            initView();
            resetMiniView();
            showMiniDialog();
            loadProfile(useCache);

            // EventBus throws if the same subscriber registers twice, and showProfile can run many
            // times on one manager.
            if (!EventBusManager.getInstance().getUserBus().isRegistered(this)) {
                EventBusManager.getInstance().getUserBus().register(this);
            }
        } else {
            if (mySelfManager != null) {
                mySelfManager.dismiss();
            }

            // The self-profile manager opens in its host form for HOST_LOOK_AT_USER, or for
            // USER_LOOK_AT_HOST while isSelfAsHost is set. The second argument to show tells it
            // whether a hostUid is known.
            mySelfManager = new DialogUserProfileMySelfManager(activity, (profileType == ProfileType.HOST_LOOK_AT_USER) || (profileType == ProfileType.USER_LOOK_AT_HOST && isSelfAsHost));
            mySelfManager.setProfileMode(profileMode);
            mySelfManager.setRoomId(roomId);
            mySelfManager.setHostUid(hostUid);
            mySelfManager.setVirtualClickListener(clickVirtualListener);
            mySelfManager.setSelfAsHost(isSelfAsHost);
            mySelfManager.show(useCache, !TextUtils.isEmpty(hostUid));
        }
    }

    /**
     * Clears miniProfile first, so no menu decision uses the previous user's flags, then puts
     * placeholder values on every data view until the requests answer.
     */
    private void resetMiniView() {
        miniProfile = null;
        if (isActivityInvalid())
            return;

        sexAgeView.setVisibility(View.GONE);
        nobleIcon.setVisibility(View.GONE);
        avatarBorder.setAuthor(null);

        if (!TextUtils.isEmpty(this.anchorName)) {
            nameText.setText(this.anchorName);
        } else {
            nameText.setText("");
        }

        setLocation(StringUtils.getString(com.ixvavan.kuaiya.R.string.tv));
        channelVerifyText.setVisibility(View.GONE);
        setSignature("");


        // For visitors initView already hid the knight entry, so only non-visitors need it hidden
        // here.
        if (!isVisitor())
            knightLayout.setVisibility(View.GONE);
        charmLevelLayout.setVisibility(View.GONE);
        levelText.setText("0");
        charmLevelText.setText("0");
        fanClubMembersText.setText("0");
        knightMembersText.setText("0");
        achievementCountText.setText("0");

        // Click handlers are removed until bindAnchorInfo adds them back, so a tap during loading
        // does nothing.
        fanClubLayout.setOnClickListener(null);
        knightLayout.setOnClickListener(null);
        achievementLayout.setOnClickListener(null);

        followingsText.setText("--");
        followingsText.setTextColor(AppEnvLite.getContext().getResources().getColor(com.ixvavan.kuaiya.R.color.a3m));
        if (followingsLayout != null) {
            followingsLayout.setOnClickListener(null);
        }
        followersText.setText("--");
        setGiftTotals(null);
        setFollowState(false);

        // In both orientations the mini card image ends up hidden here; bindMiniCard shows it once
        // a URL is known.
        if (Utils.isActivityLandscape(activity)) {
            clearMiniCardImage();
        } else {
            loadMiniCardImage("");
        }

        setSignatureStyle(false);
        bindTitleCard();

        if (TextUtils.isEmpty(displayUid)) {
            uidText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.tc) + uid);
            uidText.setTextColor(Color.parseColor("#999999"));
            copyIcon.setVisibility(View.GONE);
        } else {
            copyIcon.setVisibility(View.VISIBLE);
            uidText.setText(displayUid);
            uidText.setTextColor(Color.parseColor("#FF4C26"));
        }

        // Blacklist state comes from the local BlackManager, so the more menu is correct even
        // before any request answers.
        if (BlackManager.getInstance().isInBlacklist(uid)) {
            isBlacklisted = true;
        } else {
            isBlacklisted = false;
        }
        if (profileMode == 3) {
            sendButton.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.VISIBLE);
        }

        // The host sees the area-controller action at once, but disabled until bindMiniProfile
        // knows the target's current status.
        if (this.profileType == ProfileType.HOST_LOOK_AT_USER) {
            setIsAreaController(true);

            actionLayout.setVisibility(View.VISIBLE);
            setAreaControllerEnabled(false);

        } else {
            setIsAreaController(false);

            actionLayout.setVisibility(View.GONE);
        }

        areaControllerIcon.setVisibility(View.GONE);
    }

    /**
     * Called after a successful add or remove. It writes the new status into miniProfile and binds
     * again, and that bind sets the matching label. With no miniProfile, the bind returns early.
     */
    public void updateAreaController(boolean success) {
        setAreaControllerEnabled(true);
        if (miniProfile != null) {
            miniProfile.setMiniUserAreaController(success);
        }
        bindMiniProfile();
    }

    /**
     * Shows at most five labels in order, and any extra labels are ignored: seven labels fill tag
     * views one to five. An empty list shows the no-tags view to non-visitors, while visitors keep
     * the scroll view so the add-tag entry stays reachable.
     */
    private void bindTags(List<String> labels) {
        tagView1.setVisibility(View.GONE);
        tagView2.setVisibility(View.GONE);
        tagView3.setVisibility(View.GONE);
        tagView4.setVisibility(View.GONE);
        tagView5.setVisibility(View.GONE);
        if (isVisitor()) {
            tagScrollView.setVisibility(View.VISIBLE);
        }
        if (labels != null && labels.size() > 0) {
            noTagsView.setVisibility(View.GONE);

            final int size = labels.size();
            for (int i = 0; i < 5 && i < size; i++) {
                String label = labels.get(i);
                switch (i) {
                    case 0:
                        tagView1.setVisibility(View.VISIBLE);
                        tagView1.setText(label);
                        break;

                    case 1:
                        tagView2.setVisibility(View.VISIBLE);
                        tagView2.setText(label);
                        break;

                    case 2:
                        tagView3.setVisibility(View.VISIBLE);
                        tagView3.setText(label);
                        break;

                    case 3:
                        tagView4.setVisibility(View.VISIBLE);
                        tagView4.setText(label);
                        break;

                    case 4:
                        tagView5.setVisibility(View.VISIBLE);
                        tagView5.setText(label);
                        break;
                }
            }
        } else {
            if (!isVisitor()) {
                tagScrollView.setVisibility(View.GONE);
                noTagsView.setVisibility(View.VISIBLE);
            }
        }

        // The 200ms delay gives the new tag widths time to lay out before scrolling to the right
        // end; the finishing check skips the scroll once the activity is closing.
        tagScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tagScrollView != null && !activity.isFinishing()) {
                    tagScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        }, 200);
    }

    /**
     * Binds the mini-profile flags and does nothing before they arrive. It also decides
     * isAreaController and isMuted, which the more menu reads later.
     */
    private void bindMiniProfile() {
        if (this.miniProfile == null) {
            return;
        }

        setGiftTotals(miniProfile.disRewardTotal);

        boolean isLoginUserAreaController = miniProfile.isLoginUserAreaController();
        boolean isLoginUserFansVip = miniProfile.isLoginUserFansVip();
        boolean isMiniUserAreaController = miniProfile.isMiniUserAreaController();
        boolean isMiniUserFansVip = miniProfile.isMiniUserFansVip();
        // Viewers looking at the host never see the area-controller badge; for other types it
        // follows the target's flag.
        if (profileType == ProfileType.USER_LOOK_AT_HOST || profileType == ProfileType.PROOM_USER_LOOK_AT_HOST) {
            areaControllerIcon.setVisibility(View.GONE);
        } else {
            if (isMiniUserAreaController) {
                areaControllerIcon.setVisibility(View.VISIBLE);
            } else {
                areaControllerIcon.setVisibility(View.GONE);
            }
        }

        if (this.profileType == ProfileType.HOST_LOOK_AT_USER) {
            setAreaControllerEnabled(true);
            if (isMiniUserAreaController) {
                areaControllerText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.se));
            } else {
                areaControllerText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.uz));
            }
        } else if (profileType != ProfileType.USER_LOOK_AT_HOST && profileType != ProfileType.PROOM_USER_LOOK_AT_HOST
                && profileMode != 3) {
            // The target is eligible to be made an area controller only if it is not the author,
            // not already a controller and not a fans VIP, and the viewer is a controller or a
            // fans VIP. For example, a controller viewing an ordinary viewer gets true; viewing
            // another controller gives false.
            boolean isAreaController = (!miniProfile.isMiniUserAuthor())
                    && (!isMiniUserAreaController)
                    && (!isMiniUserFansVip)
                    && (isLoginUserAreaController || isLoginUserFansVip);
            LivingLog.debug(TAG, "isMiniUserAuthor: " + miniProfile.isMiniUserAuthor()
                    + ",isMiniUserAreaController:" + isMiniUserAreaController
                    + ",isMiniUserFansVip:" + isMiniUserFansVip
                    + ",isLoginUserAreaController:" + isLoginUserAreaController
                    + ",isLoginFansVip:" + isLoginUserFansVip);
            setIsAreaController(isAreaController);
        }

        // isMuted is refreshed only when the viewer has authority or is in the room-permission
        // flow; otherwise the earlier value stays.
        if (this.profileType == ProfileType.HOST_LOOK_AT_USER || isLoginUserAreaController || isLoginUserFansVip || profileType == ProfileType.PROOM_USER_LOOK_AT_HOST) {
            if (miniProfile.isMiniUserSilence()) {
                isMuted = true;
            } else {
                isMuted = false;
            }
        }
    }

    /**
     * Dialog.dismiss can throw IllegalArgumentException when its window has already left the
     * window manager, so the card is closed inside a try. The other two dialogs are still closed
     * afterwards.
     */
    public void hideMiniDialogs() {
        try {
            if (this.miniDialog != null && this.miniDialog.isShowing()) {
                this.miniDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (mySelfManager != null) {
            mySelfManager.dismiss();
        }

        if (mysteryCardDialog != null) {
            mysteryCardDialog.dismissDialog();
        }
    }

    private void loadProfile(boolean useCache) {
        // Captured so each callback below can tell whether its answer still belongs to the user on
        // screen.
        final String targetUid = uid;

        ModelRequestListener requestListener = new ModelRequestListener<AuchorBean>() {

            @Override
            public void onAsyncResponse(AuchorBean response) {
            }

            @Override
            public void onResponse(AuchorBean response) {
                if (isActivityInvalid()) {
                    return;
                }

                if (!TextUtils.equals(targetUid, uid)) return;
                anchorBean = response;
                bindAnchorInfo();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AuchorBean bean) {

            }
        };

        // Despite the name, true means fetch again. A false flag with an existing bean binds it
        // without a request.
        if (useCache || anchorBean == null) {
            UserHttpManager.getInstance().getUserById(targetUid, isVisitor(), requestListener);
        } else {
            bindAnchorInfo();
        }

        ModelRequestListener miniRequestListener = new ModelRequestListener<MiniProfileBean>() {

            @Override
            public void onAsyncResponse(MiniProfileBean response) {
            }

            @Override
            public void onResponse(MiniProfileBean response) {
                if (isActivityInvalid()) {
                    return;
                }

                if (!TextUtils.equals(targetUid, uid)) return;
                if (response != null) {
                    miniProfile = response;
                    LivingLog.debug("mini-profile", miniProfile.toString());
                    bindMiniProfile();
                    // Non-host viewers without controller or fans-VIP rights get the more text;
                    // everyone else gets the icon.
                    if (profileType != ProfileType.HOST_LOOK_AT_USER && (miniProfile == null || (!miniProfile.isLoginUserAreaController() && !miniProfile.isLoginUserFansVip()))) {
                        moreIcon.setVisibility(View.GONE);
                        moreText.setVisibility(View.VISIBLE);
                    } else {
                        moreIcon.setVisibility(View.VISIBLE);
                        moreText.setVisibility(View.GONE);
                    }

                    if (isVirtualImageEnabled()) {
                        if (response.disRewardTotal != null && response.disRewardTotal.vimage != null
                                && response.disRewardTotal.vimage.getCurrent() != null && !TextUtils.isEmpty(
                                response.disRewardTotal.vimage.getCurrent().getScreenShot())) {
                            // The view tag holds the virtual image info that onClick hands to
                            // clickVirtualListener. If no screenshot is present, the tag is never
                            // set.
                            virtualImageView.setTag(response.disRewardTotal.vimage);
                            FrescoImageLoader.getInstance().loadImage(virtualImageView, response.disRewardTotal.vimage.getCurrent().getScreenShot(), "xunixingxiang");
                        }
                    }
                    return;
                }

                // A null response goes through onFailure with an empty message, which logs
                // nothing, so the card keeps its placeholders.
                onFailure(null, -1, "", response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, MiniProfileBean bean) {
                if (isActivityInvalid()) {
                    return;
                }

                if (!TextUtils.equals(targetUid, uid)) return;

                if (!TextUtils.isEmpty(msg)) {
                    LivingLog.debug("mini-profile", msg);
                }
            }
        };

        // The mini-profile POST carries the logged-in user, the target and the room, because its
        // flags describe the relation between viewer and target in that room.
        if (useCache || miniProfile == null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userid", UserUtilsLite.getUserId());
            params.put("uid", targetUid);
            params.put("rid", roomId);
            HttpRequest request = new ModelRequest<>(1, HttpConstant.AreaController.MINI_PROFILE,
                    miniRequestListener);
            request.setPostParameters(params);
            HttpClient.addRequest(request);
        } else {
            bindMiniProfile();
        }
        loadRankGift(useCache);
        loadAchievementWall(useCache);
    }

    /**
     * With false and a cached wall, nothing is requested, and the cached count is bound only when
     * above zero. A wall whose count is zero leaves the achievement entry as initView set it.
     */
    private void loadAchievementWall(boolean useCache) {
        if (!useCache && achievementWall != null) {
            if (achievementWall.count > 0) {
                bindAchievementCount();
            }
            return;
        }
        final String targetUid = uid;
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (isActivityInvalid())
                    return;
                if (!TextUtils.equals(targetUid, uid)) return;
                if (response != null) {
                    achievementWall = ModelRequest.parseModel(response.toString(), MiniAchievementWallBean.class);
                    LivingLog.debug(TAG, "===getAchievementWall===response:" + response.toString());
                    // Only a wall with a positive count is bound. A zero count or failed parse
                    // falls through to onFailure with an empty message, which does nothing.
                    if (achievementWall != null && achievementWall.count > 0) {
                        bindAchievementCount();
                        return;
                    }
                }
                onFailure(null, -1, "", response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject rsp) {
                if (isActivityInvalid())
                    return;
                if (!TextUtils.equals(targetUid, uid)) return;
                if (!TextUtils.isEmpty(msg)) {
                    LivingLog.debugObjects(TAG, "===getAchievementWall===error:", msg);
                }
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("uid", targetUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonPostRequest request = new JsonPostRequest(HttpConstant.AchievementWall.MINI, listener, object.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Needs a non-empty uid. The useCache flag is not read, so every call sends a request, refresh
     * included.
     */
    private void loadRankGift(boolean useCache) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        final String targetUid = uid;
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (isActivityInvalid())
                    return;
                if (!TextUtils.equals(targetUid, uid))
                    return;

                // Only the first rank entry is used. It is stored before bindRankGift runs,
                // because bindRankGift reads rankGiftItem to decide whether the button is enabled.
                RankGiftDataBean entity = new EncryptBean<RankGiftDataBean>().parseString(response, RankGiftDataBean.class);
                if (entity != null && entity.rank != null && entity.rank.size() > 0) {
                    List<RankGiftItemBean> list = entity.rank;
                    RankGiftItemBean item = list.get(0);
                    DialogUserProfileManager.this.rankGiftItem = item;
                    if (item != null && item.user != null) {
                        DialogUserProfileManager.this.bindRankGift(item.user);
                        return;
                    }
                }
                // An empty rank list, a null first entry or an entry without a user all hide the
                // profile button.
                DialogUserProfileManager.this.profileButton.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject rsp) {
                if (isActivityInvalid())
                    return;
                if (!TextUtils.equals(targetUid, uid))
                    return;

                DialogUserProfileManager.this.profileButton.setVisibility(View.GONE);
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.RANK.GIFT_RANK, params);
        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, listener);
        // Both ids are sent as integers; NumberUtils.parseInt falls back to 0, so a non-numeric
        // uid such as "abc" is sent as 0.
        request.addSecurityPostParameter("offset", 0);
        request.addSecurityPostParameter("feed_uid", NumberUtils.parseInt(this.uid, 0));
        String loginUserId = UserUtilsLite.getUserId();
        int loginUid = NumberUtils.parseInt(loginUserId, 0);
        request.addSecurityPostParameter("uid", loginUid);
        HttpClient.addRequest(request);
    }

    /**
     * A bean with a display uid gets a two-colour horizontal gradient spanning the signature
     * view's current width. Otherwise the shader is cleared and the flag picks the solid colour.
     * bindAnchorInfo passes signature_style as the flag.
     */
    private void setSignatureStyle(boolean isLoginUserVip) {
        if (anchorBean != null && !TextUtils.isEmpty(anchorBean.display_uid)) {
            // The gradient uses getWidth at the moment of the call, so it spans whatever width the
            // view has been laid out to by then.
            Shader mShader = new LinearGradient(0, 0, signatureText.getWidth(), 0, Color.parseColor("#FFFF2398"), Color.parseColor("#FFFF962A"), Shader.TileMode.CLAMP);
            signatureText.getPaint().setShader(mShader);
        } else {
            if (isLoginUserVip) {
                signatureText.getPaint().setShader(null);
                signatureText.setTextColor(Color.parseColor("#FFFF51AE"));
            } else {
                signatureText.getPaint().setShader(null);
                signatureText.setTextColor(Color.parseColor("#FF999999"));
            }
        }
    }

    /**
     * A followed state disables both the text and the button, so a second follow cannot be sent
     * from the card. The state goes back to enabled only after an unfollow or blacklist event, or
     * a reset.
     */
    private void setFollowState(boolean follow) {
        if (follow) {
            followButtonText.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.dialog_already_focus));
            followButtonText.setCompoundDrawablesWithIntrinsicBounds(com.ixvavan.kuaiya.R.drawable.c8i, 0, 0, 0);

            followButtonText.setEnabled(false);
            followButtonText.setTextColor(Color.parseColor("#4a4a4a"));

            followButton.setEnabled(false);
        } else {

            followButtonText.setCompoundDrawablesWithIntrinsicBounds(com.ixvavan.kuaiya.R.drawable.aje, 0, 0, 0);
            followButtonText.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.dialog_focus));
            followButtonText.setTextColor(activity.getResources().getColorStateList(com.ixvavan.kuaiya.R.color.dp));

            followButtonText.setEnabled(true);

            followButton.setEnabled(true);
        }
    }

    /**
     * An empty signature falls back to the default signature from preferences instead of leaving
     * the line blank.
     */
    private void setSignature(String des) {
        if (TextUtils.isEmpty(des)) {
            this.signatureText.setText(PreferenceManager.getDefaultSignature());
        } else {
            this.signatureText.setText(des);
        }
    }

    private void setLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            this.locationText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.u6));
        } else {
            this.locationText.setText(location);
        }
    }

    /**
     * Hidden followings show "***" and a tapped layout shows a toast. The visible branch leaves
     * any old listener in place, but resetMiniView removes it before each load.
     */
    private void setFollowingsCount(AuchorBean anchorBean) {
        if (anchorBean == null || followingsText == null || activity == null) {
            return;
        }
        if (UserUtils.isFollowingsHidden(anchorBean)) {
            followingsText.setText("***");
            followingsText.setTextColor(AppEnvLite.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_333333));
            if (followingsLayout != null) {
                followingsLayout.setOnClickListener(v -> ToastUtils.showToastRes(AppEnvLite.getContext(), com.ixvavan.kuaiya.R.string.ai_));
            }
        } else {
            followingsText.setText(NumberUtils.formatCount(anchorBean.followings));
        }

    }

    private void setFollowersCount(int followers) {
        if (followersText != null && activity != null) {
            followersText.setText(NumberUtils.formatCount(followers));
        }
    }

    /**
     * Each VIP or normal level tap swaps the two level layouts with the flip animation.
     */
    private void onVipClubClick(View view) {
        flipViews(vipClubLayout, normalLevelLayout);
    }

    private void onNormalLevelClick(View view) {
        flipViews(normalLevelLayout, vipClubLayout);
    }

    /**
     * The fan club dialog is opened before the card closes, so the activity is still valid when it
     * starts.
     */
    private void onFansGroupClick(View v) {
        openFansGroup(this.anchorBean);
        dismissMiniDialog();
    }

    /**
     * Logged-out users are sent to login. The club id is safe to read here because the handler is
     * installed only when knight_info and its club id exist.
     */
    private void onKnightLayoutClick(View view) {
        if (!UserUtilsLite.isLogin()) {
            jumpToLogin();
            return;
        }
        if (activity == null)
            return;
        openKnightGroup(anchorBean.knight_info.clubId);
        dismissMiniDialog();
    }

    private void onAchievementsClick(View view) {
        openAchievementsH5();
        dismissMiniDialog();
    }

    /**
     * Turns fromView edge-on over 100ms, swaps visibility while it is invisible at 90 degrees,
     * then turns toView in from -90 over another 100ms. The swap takes 200ms in total.
     */
    private void flipViews(final View fromView, final View toView) {
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(fromView, "rotationX", 0, 90);
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(toView, "rotationX", -90, 0);
        animator0.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
                animator1.setDuration(100).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator0.setDuration(100).start();
    }

    /**
     * Needs a network and a loaded bean. The result comes back as a UserBean event of type 3,
     * handled in onEventMainThread. Only the look-at-host type also asks to open notifications and
     * records the follow source.
     */
    private void onFollowClick() {
        if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }
        if (UserUtilsLite.isLogin()) {
            if (this.anchorBean != null) {
                UserNetHelper.follow(this.uid, this.roomId);
                if (profileType == ProfileType.USER_LOOK_AT_HOST) {
                    OpenAppNotificationApi.getInstance().requestOpenNotification(this.activity);
                    EventAgentWrapper.onEvent(this.activity, "focuse_event", "from", fromSource);
                }
            }
        } else {
            jumpToLogin();
            if (this.miniDialog != null) {
                this.miniDialog.dismiss();
            }
        }
    }

    /**
     * Session type 2 is used when the host views a user, 1 otherwise. A chat dialog already
     * showing is closed and replaced, so at most one is open. The orientation flag passed in is
     * true in landscape.
     */
    private void openChatDialog() {
        if (this.anchorBean != null && !TextUtils.isEmpty(this.anchorBean.getUid()) && activity instanceof FragmentActivity) {
            int sessionType = profileType == ProfileType.HOST_LOOK_AT_USER ? 2 : 1;
            if (imChatDialog != null && imChatDialog.isShowing()) {
                imChatDialog.dismiss();
                imChatDialog = null;
            }
            imChatDialog = new ImChatDialog((FragmentActivity) activity, 1, anchorBean,
                    sessionType, isAnchorMode, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
                    0);
            imChatDialog.setEnterSource(4);
            imChatDialog.show();
        }
    }

    /**
     * Needs a network. It reports the bean's uid and does nothing when no listener is set or the
     * bean is not loaded.
     */
    private void reportAuthor() {
        if (!HttpUtilsLite.isNetworkAvailable(this.activity)) {
            ToastUtils.showToast(this.activity, this.activity.getString(com.qihoo.qchat.R.string.network_disabled));
        } else if (this.reportListener != null && this.anchorBean != null) {
            this.reportListener.onReport(this.anchorBean.uid);
        }
    }

    /**
     * The confirmation dialog is made lazily and reused. Its Trigger callback nulls the field so
     * the next request builds a new one. The blacklist state itself changes only when event 28
     * arrives.
     */
    private void showBlacklistDialog() {
        if (isActivityInvalid())
            return;
        if (!HttpUtilsLite.isNetworkAvailable(this.activity)) {
            ToastUtils.showToast(this.activity, this.activity.getString(com.qihoo.qchat.R.string.network_disabled));
        } else {
            if (blacklistDialog == null) {
                blacklistDialog = new CustomDialogNew(this.activity);
                blacklistDialog.setTitleText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ue));
                blacklistDialog.setContentText(StringUtils.getString(com.qihoo.qchatkit.R.string.dialog_in_black_list));
                blacklistDialog.setDismissListener(new CustomDialogNew.DismissListener() {

                    @Override
                    public void Trigger(Object obj) {
                        blacklistDialog = null;
                    }

                    @Override
                    public void onCLickOk() {
                        BlackManager.getInstance().addToBlacklist(uid);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
            }
            blacklistDialog.show();
        }

    }

    /**
     * The club id is parsed as an integer before it is passed on.
     */
    private void openKnightGroup(String clubId) {
        KnightGroupOtherDialogActivity.start(activity, Integer.valueOf(clubId));
    }

    /**
     * Logged-out users are sent to login instead of seeing the fan club dialog.
     */
    private void openFansGroup(AuchorBean anchorBean) {
        if (activity == null)
            return;
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity);
            return;
        }
        if (!(activity instanceof Activity)) {
            return;
        }
        FansGroupDialogFragment.showDialog(activity, anchorBean);
    }

    /**
     * A user known to be muted, with mini-profile data present, is unmuted at once without
     * confirmation. Any other case asks for confirmation before muteUser runs.
     */
    private void onMuteClick() {
        if (isActivityInvalid())
            return;
        if (!UserUtilsLite.isLogin()) {
            jumpToLogin();
            return;
        }
        if (!HttpUtilsLite.isNetworkAvailable(this.activity)) {
            ToastUtils.showToast(this.activity, this.activity.getString(com.qihoo.qchat.R.string.network_disabled));
        } else {
            if (miniProfile != null && isMuted) {
                unmuteUser();
            } else {
                if (muteDialog == null) {
                    muteDialog = new CustomDialogNew(this.activity);
                    muteDialog.setMessageText(StringUtils.getString(com.ixvavan.kuaiya.R.string.st));
                    muteDialog.setDismissListener(new CustomDialogNew.DismissListener() {

                        @Override
                        public void Trigger(Object obj) {
                            muteDialog = null;
                        }

                        @Override
                        public void onCLickOk() {
                            muteUser();
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });
                }
                muteDialog.show();
            }
        }

    }

    /**
     * Kicking always asks for confirmation first. The dialog is reused until its Trigger callback
     * clears the field.
     */
    private void showKickConfirm() {
        if (kickDialog == null) {
            kickDialog = new CustomDialogNew(activity);
            kickDialog.setMessageText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ts));

            kickDialog.setDismissListener(new CustomDialogNew.DismissListener() {

                @Override
                public void Trigger(Object obj) {
                    kickDialog = null;
                }

                @Override
                public void onCLickOk() {
                    kickUser();
                }

                @Override
                public void onClickCancel() {
                }
            });
        }
        kickDialog.show();
    }

    /**
     * Sends nothing when roomId is empty. The request is a GET to the silence endpoint with room
     * and target ids plus any room-flow params. Success sets isMuted, so the next mute tap
     * unmutes.
     */
    private void muteUser() {
        if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }
        if (!UserUtilsLite.isLogin()) {
            jumpToLogin();

            return;
        }
        if (!TextUtils.isEmpty(roomId)) {
            ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

                @Override
                public void onAsyncResponse(BaseBean response) {
                }

                @Override
                public void onResponse(BaseBean response) {
                    if (isActivityInvalid()) return;
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.u8));
                    isMuted = true;
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                    if (isActivityInvalid()) return;
                    if (!TextUtils.isEmpty(msg)) {
                        LivingLog.debug("mini-profile", msg);
                    }
                    // When errno is 1613, and in every other case, the server message is shown if
                    // there is one and the fallback string if not.
                    if (errno == 1613) {
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.u7));
                        } else {
                            ToastUtils.showToast(BaseApplication.getContext(), msg);
                        }
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), TextUtils.isEmpty(msg) ? StringUtils.getString(com.ixvavan.kuaiya.R.string.u7) : msg);
                    }
                }
            };

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("rid", roomId);
            params.put("uid", uid);
            putRoomParams(params);
            String url = HttpUtils.buildUrl(HttpConstant.Login.SILENCE, params);
            HttpClient.addRequest(new ModelRequest<>(0, url, listener));
        }
    }

    /**
     * Adds the room type and invariable id only when both are non-empty; showProomProfile is the
     * entry point that sets them.
     */
    private void putRoomParams(HashMap<String, String> params) {
        if (!TextUtils.isEmpty(roomType) && !TextUtils.isEmpty(invariableId)) {
            params.put("room_type", roomType);
            params.put("invariable_id", invariableId);
        }
    }

    /**
     * Mirrors muteUser but also sends the logged-in user id. Outside errno 1613 the server message
     * is replaced by the fallback string.
     */
    private void unmuteUser() {
        if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }
        if (!UserUtilsLite.isLogin()) {
            jumpToLogin();
            return;
        }
        if (!TextUtils.isEmpty(roomId)) {
            ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

                @Override
                public void onAsyncResponse(BaseBean response) {
                }

                @Override
                public void onResponse(BaseBean response) {
                    if (isActivityInvalid()) return;
                    isMuted = false;
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.sh));
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                    if (isActivityInvalid()) return;
                    if (!TextUtils.isEmpty(msg)) {
                        LivingLog.debug("mini-profile", msg);
                    }
                    if (errno == 1613) {
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.sg));
                        } else {
                            ToastUtils.showToast(BaseApplication.getContext(), msg);
                        }
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.sg));
                    }
                }
            };

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("rid", roomId);
            params.put("uid", uid);
            params.put("userid", UserUtilsLite.getUserId());
            putRoomParams(params);
            String url = HttpUtils.buildUrl(HttpConstant.Login.UNSILENCE, params);
            HttpClient.addRequest(new ModelRequest<>(0, url, listener));
        }
    }

    /**
     * Needs a loaded miniProfile, because its current flag decides between the remove and add
     * endpoints. Each success updates the card and posts an AreaControllerStateBean on the main
     * bus, type 2 after a removal and type 1 after an addition.
     */
    private void toggleAreaController() {
        if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }
        if (!UserUtilsLite.isLogin()) {
            jumpToLogin();
            return;
        }
        if (TextUtils.isEmpty(uid))
            return;
        if (miniProfile == null)
            return;

        final String targetUid = uid;

        if (miniProfile.isMiniUserAreaController()) {
            ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

                @Override
                public void onAsyncResponse(BaseBean response) {
                }

                @Override
                public void onResponse(BaseBean response) {
                    if (isActivityInvalid())
                        return;
                    // A late answer for a user no longer on the card is dropped, so its toast and
                    // badge change do not land on the wrong profile.
                    if (!TextUtils.equals(uid, targetUid))
                        return;
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.sf));
                    updateAreaController(false);

                    AreaControllerStateBean areaControllerStateBean = new AreaControllerStateBean();
                    areaControllerStateBean.type = 2;
                    EventBusManager.getInstance().getBus().post(areaControllerStateBean);
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                    if (isActivityInvalid())
                        return;

                    if (!TextUtils.equals(uid, targetUid))
                        return;

                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.sb));
                }
            };

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", targetUid);
            params.put("rid", roomId);
            String url = HttpUtils.buildUrl(HttpConstant.AreaController.REMOVE, params);

            HttpClient.addRequest(new ModelRequest<>(0, url, listener));
        } else {
            ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

                @Override
                public void onAsyncResponse(BaseBean response) {
                }

                @Override
                public void onResponse(BaseBean response) {
                    if (isActivityInvalid())
                        return;
                    if (!TextUtils.equals(uid, targetUid))
                        return;

                    if (response != null) {
                        LivingLog.debugObjects("mini-profile", response);
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.ux));
                        areaControllerIcon.setVisibility(View.VISIBLE);
                        AreaControllerBean areaControllerBean = new AreaControllerBean();
                        areaControllerBean.type = 0;
                        // updateAreaController(true) writes the new flag and binds again; that
                        // bind already sets the area-controller label that the next line sets once
                        // more.
                        updateAreaController(true);
                        areaControllerText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.se));
                        AreaControllerStateBean areaControllerStateBean = new AreaControllerStateBean();
                        areaControllerStateBean.type = 1;
                        EventBusManager.getInstance().getBus().post(areaControllerStateBean);
                    } else {
                        onFailure(null, -1, "", response);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean rsp) {
                    if (isActivityInvalid())
                        return;
                    if (!TextUtils.equals(uid, targetUid))
                        return;

                    if (!TextUtils.isEmpty(msg)) {
                        LivingLog.debug("mini-profile", msg);
                    }
                    // With errno 1630 the server message, or its fallback, is shown; any other
                    // error shows one fixed string.
                    if (1630 == errno) {
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.va));
                        } else {
                            ToastUtils.showToast(BaseApplication.getContext(), msg);
                        }
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.uy));
                    }
                }
            };

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("rid", roomId);
            String url = HttpUtils.buildUrl(HttpConstant.AreaController.ADD, params);
            HttpClient.addRequest(new ModelRequest<>(0, url, listener));
        }
    }

    /**
     * Needs a network, login and a room id. Success records the captured uid as kicked, closes the
     * card and notifies the listener with that uid; the current uid is not compared here.
     */
    private void kickUser() {
        if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }

        if (!UserUtilsLite.isLogin()) {
            jumpToLogin();

            return;
        }

        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        final String targetUid = uid;
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
                if (isActivityInvalid()) return;
                KickUserListManager.getInstance().addKickedUser(targetUid);
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.tr));
                hideMiniDialogs();
                if (kickUserListener != null) {
                    kickUserListener.onUserKicked(targetUid);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                if (isActivityInvalid()) return;
                if (!TextUtils.isEmpty(msg)) {
                    LivingLog.debug("mini-profile", msg);
                }
                LivingLog.debug("kick-user", "onFail, errno:" + errno + ", msg:" + msg);
                if (errno == 1621) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.s7));
                } else if (errno == 1613) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.tq));
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), msg);
                    }
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), TextUtils.isEmpty(msg) ? StringUtils.getString(com.ixvavan.kuaiya.R.string.tq) : msg);
                }
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("rid", roomId);
        params.put("uid", targetUid);
        putRoomParams(params);
        String url = HttpUtils.buildUrl(HttpConstant.Login.KICK, params);
        HttpClient.addRequest(new ModelRequest<>(0, url, listener));
    }

    /**
     * Raises disturb state 15 while the say-hello dialog is open and lowers it in the dismiss
     * listener. An empty uid on the bean shows a toast instead of opening the dialog.
     */
    private void openSayHello() {
        if (activity == null || anchorBean == null)
            return;
        if (TextUtils.isEmpty(anchorBean.getUid())) {
            ToastUtils.showToastLong(activity, "uid为空");
            return;
        }
        sayHelloManager = new SayHelloDialogManager(activity, anchorBean.getUid(), false, "直播间内不可发语音哦");
        sayHelloManager.show(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogDisturbWatcher.getInstance().setDisturbState(15, false);
            }
        });
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "hello_minipersonal_send");
        DialogDisturbWatcher.getInstance().setDisturbState(15, true);

    }


    /**
     * Needs a non-null anchorBean; bindAnchorInfo calls it only after its own null check.
     * Landscape never shows the mini card image.
     */
    private void bindMiniCard() {
        if (Utils.isActivityLandscape(activity)) {
            clearMiniCardImage();
        } else {
            loadMiniCardImage(this.anchorBean.getMiniCardUrl());
        }
    }


    /**
     * An empty URL hides the image view instead of loading anything.
     */
    private void loadMiniCardImage(String url) {
        if (TextUtils.isEmpty(url)) {
            this.miniCardImage.setVisibility(View.GONE);
        } else {
            this.miniCardImage.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(miniCardImage, url, "user_dialog");
        }
    }

    private void clearMiniCardImage() {
        this.miniCardImage.setVisibility(View.GONE);
        FrescoImageLoader.getInstance().loadImage(miniCardImage, "", "other");
    }


    private void openPersonalPage(String uid) {
        if (isActivityInvalid())
            return;
        PersonalActivity.start(activity, uid, "", 0);
    }

    /**
     * When the target is live in another room, the tap goes to that live room through the
     * listener; otherwise it opens the personal page.
     */
    private void handleAvatarClick(String uid) {
        if (isActivityInvalid())
            return;
        if (!TextUtils.isEmpty(hostUid) && !TextUtils.equals(roomId, hostUid)) {
            if (kickUserListener != null) {
                kickUserListener.onGoToLive(hostUid);
            }
        } else {
            PersonalActivity.start(activity, uid, "", 0);
        }
    }

    /**
     * Every callback and action checks this first, so nothing touches views or starts screens once
     * the activity is finishing.
     */
    private boolean isActivityInvalid() {
        return activity == null || activity.isFinishing();
    }

    /**
     * Handles every card view by id. Name, uid, avatar and profile-button taps do nothing for
     * HOST_LOOK_AT_USER.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.qihoo.qchatkit.R.id.root_layout) {
            this.hideMiniDialogs();

        } else if (id == com.ixvavan.kuaiya.R.id.ehn || id == com.ixvavan.kuaiya.R.id.emn || id == com.ixvavan.kuaiya.R.id.elz) {
            if (this.profileType != ProfileType.HOST_LOOK_AT_USER) {
                handleAvatarClick(this.uid);
            }
        } else if (id == com.ixvavan.kuaiya.R.id.bno) {
            if (this.profileType != ProfileType.HOST_LOOK_AT_USER) {
                if (this.rankUser != null) {
                    openPersonalPage(this.rankUser.uid);
                }
            }
        } else if (id == com.ixvavan.kuaiya.R.id.bnd) {
            onFollowClick();
        } else if (id == com.ixvavan.kuaiya.R.id.cav || id == com.ixvavan.kuaiya.R.id.eaj) {
            // The private-show flag blocks the menu completely. Otherwise a new menu is built with
            // callbacks, shown, and only then given its items from the current flags.
            if (isPrivateShow) {
                ToastUtils.showToastRes(AppEnvLite.getContext(), com.ixvavan.kuaiya.R.string.bla);
                return;
            }
            moreDialog = new DialogSelectMore(activity);
            moreDialog.setClickListener(new DialogSelectMore.DialogClickListener() {
                @Override
                public void onAreaControllerClick() {
                }

                @Override
                public void onBlacklistClick() {
                    if (UserUtilsLite.isLogin()) {
                        // An already blacklisted user is removed without confirmation; adding goes
                        // through the confirmation dialog.
                        if (BlackManager.getInstance().isInBlacklist(uid)) {
                            BlackManager.getInstance().removeFromBlacklist(DialogUserProfileManager.this.uid);
                        } else {
                            showBlacklistDialog();
                        }
                    } else {
                        jumpToLogin();
                        if (miniDialog != null) {
                            miniDialog.dismiss();
                        }
                    }
                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                    }
                }

                @Override
                public void onMuteClick() {
                    DialogUserProfileManager.this.onMuteClick();
                    EventAgentWrapper.onRecordCommentsBlock(activity, roomId, UserUtilsLite.getUserId(), uid);

                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                    }
                }

                @Override
                public void onReportClick() {
                    if (UserUtilsLite.isLogin()) {
                        reportAuthor();
                    } else {
                        jumpToLogin();
                        if (miniDialog != null) {
                            miniDialog.dismiss();
                        }
                    }
                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                    }
                }

                @Override
                public void onKickClick() {
                    showKickConfirm();
                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                    }
                }

                @Override
                public void onManageClick() {
                    // The manage page gets the invariable id, uid and display uid as query values
                    // and opens without a title bar; the card then closes.
                    JumpUtils.H5Inner inner = JumpUtils.H5Inner
                            .create(HttpConstant.Proom.USER_MANAGE
                                    + "?roomId=" + invariableId + "&uid=" + uid + "&displayUid=" + displayUid);
                    inner.setRoomId(roomId);
                    inner.setShowTitleBar(false);
                    inner.setTransparent(false);
                    inner.start();
                    if (miniDialog != null) {
                        miniDialog.dismiss();
                    }
                }
            });
            moreDialog.show();

            // Without a loaded bean the menu treats the user as neither followed nor noticed.
            boolean isFollow = false;
            boolean isNotice = false;
            if (anchorBean != null) {
                isFollow = anchorBean.followed;
                isNotice = anchorBean.notice;
            }
            // The room-permission flow gets its own menu items built from the stored permission;
            // every other flow gets the area-controller form.
            if (hasPermission) {
                moreDialog.showProomItems(isBlacklisted, isMuted, isFollow, isNotice, permission);
            } else {
                moreDialog.showItems(isAreaController, isBlacklisted, isMuted, isFollow, isNotice);
            }

        } else if (id == com.ixvavan.kuaiya.R.id.bpi) {
            // When the target is live in another room, the send button goes to that room instead
            // of opening chat input. The host viewer never takes this path.
            if (!TextUtils.isEmpty(hostUid) && !TextUtils.equals(roomId, hostUid) && kickUserListener != null && profileType != ProfileType.HOST_LOOK_AT_USER) {
                EventAgentWrapper.onEvent(v.getContext(), "minicard_living");
                kickUserListener.onGoToLive(hostUid);
                return;
            }
            // Logged-in users close the card and get the say callback, but only when a listener is
            // set and the anchor name is non-empty.
            if (UserUtilsLite.isLogin()) {
                hideMiniDialogs();
                if (onClickToSayListener != null && !TextUtils.isEmpty(anchorName)) {
                    onClickToSayListener.onClickToSay(anchorName);
                }
            } else {
                jumpToLogin();
                if (miniDialog != null) {
                    miniDialog.dismiss();
                }
            }

        } else if (id == com.qihoo.qchatkit.R.id.tv_message) {
            if (isActivityInvalid())
                return;
            if (UserUtilsLite.isLogin()) {
                openChatDialog();
            } else {

                jumpToLogin();
                if (miniDialog != null) {
                    miniDialog.dismiss();
                }
            }
        } else if (id == com.ixvavan.kuaiya.R.id.bm8) {
            toggleAreaController();
        } else if (id == com.ixvavan.kuaiya.R.id.c8b || id == com.ixvavan.kuaiya.R.id.c8d || id == com.ixvavan.kuaiya.R.id.c8k || id == com.ixvavan.kuaiya.R.id.c8c || id == com.ixvavan.kuaiya.R.id.c8a) {

        } else if (id == com.ixvavan.kuaiya.R.id.c8_) {
            // Opens the tag editor for the target in this room and records two statistics events.
            SetMakingsTagsActivity.start(activity, uid, roomId, "live_minipage_tag");
            EventAgentWrapper.onEvent(activity, "others_minicard_add_tag");
            EventAgentWrapper.onTagButtonClick(activity, "live_minipage_tag");
        } else if (id == com.ixvavan.kuaiya.R.id.acr) {
            // The view tag may still be null if no screenshot was loaded; the listener receives it
            // as it is. The card closes only when a listener is set.
            if (clickVirtualListener != null) {
                VirtualHallImageInfo info = (VirtualHallImageInfo) v.getTag();
                clickVirtualListener.onClickVirtual(anchorName, info);

                if (miniDialog != null) {
                    miniDialog.dismiss();
                }
            }
        } else if (id == com.ixvavan.kuaiya.R.id.bpj) {
            // The card is closed before the say-hello dialog opens, so the two never show
            // together.
            if (UserUtilsLite.isLogin()) {
                if (miniDialog != null) {
                    miniDialog.dismiss();
                }
                openSayHello();
            } else {
                jumpToLogin();
                if (miniDialog != null) {
                    miniDialog.dismiss();
                }
            }
        } else if (id == com.ixvavan.kuaiya.R.id.e44) {
            // Logged-in users with a loaded bean get a half-screen, transparent web page for the
            // anchor uid and room.
            if (!UserUtilsLite.isLogin()) {
                jumpToLogin();
            } else {
                if (anchorBean != null) {
                    JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(StringUtils.getH5Url(true));
                    inner.setAnchorUid(anchorBean.uid);
                    inner.setRoomId(roomId);
                    inner.setShowTitleBar(false);
                    inner.setTransparent(true);
                    inner.setHalfScreen(true);
                    inner.start();
                }
            }
        }
    }

    private void jumpToLogin() {
        if (isActivityInvalid()) {
            return;
        }
        ActivityJumpUtils.jumpLoginActivity(activity);
    }

    /**
     * Closes every dialog, leaves the user event bus if registered and drops the listeners so they
     * are not called after destruction.
     */
    @Override
    public void onDestroy() {
        dismissAll();
        if (EventBusManager.getInstance().getUserBus().isRegistered(this)) {
            EventBusManager.getInstance().getUserBus().unregister(this);
        }
        kickUserListener = null;
        reportListener = null;
        onClickToSayListener = null;
    }

    /**
     * Delivered on the main thread, so view updates here are allowed; the switch on event.type
     * selects which state the event changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        if (isActivityInvalid()) return;
        switch (event.type) {
            case 3:
                // When a bean is loaded, events naming another user are ignored. With no bean
                // loaded nothing is filtered, and the event ends in the error branch because the
                // success branch needs the bean.
                if (anchorBean != null && !TextUtils.equals(anchorBean.getUid(), event.mUserId)) {
                    break;
                }
                if (event.errno == 0 && anchorBean != null) {
                    anchorBean.followed = true;
                    // The pre-increment writes the new count into the bean before showing it: 10
                    // followers become 11 on screen and in the bean.
                    setFollowersCount(++anchorBean.followers);
                    setFollowState(true);
                } else {
                    if (TextUtils.isEmpty(event.errmsg)) {
                        ToastUtils.showToastRes(BaseApplication.getContext(), com.ixvavan.kuaiya.R.string.che);
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), event.errmsg);
                    }
                }
                break;
            case 4:
                // Unfollow events are not filtered by uid. The count drops only while above zero,
                // so it never goes negative: 0 stays 0 and 5 becomes 4.
                if (event.errno == 0 && anchorBean != null) {
                    anchorBean.followed = false;
                    if (anchorBean.followers > 0) {
                        anchorBean.followers--;
                        setFollowersCount(anchorBean.followers);
                    }
                    setFollowState(false);
                } else {
                    ToastUtils.showToastRes(BaseApplication.getContext(), com.ixvavan.kuaiya.R.string.che);

                }
                break;
            case 28:
                // Events 28 and 29 apply only once a user is loaded and the event names that user.
                if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), event.mUserId)) {
                    // A successful blacklist also clears the followed state and re-enables the
                    // follow button.
                    if (event.errno == 0) {
                        isBlacklisted = true;
                        anchorBean.followed = false;
                        setFollowState(false);
                    }
                }
                break;
            case 29:
                if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), event.mUserId)) {
                    if (event.errno == 0) {
                        isBlacklisted = false;
                    }
                }
                break;
            case 32:
                if (anchorBean != null) {
                    // The notice flag becomes true only for the exact value "Y"; this event is not
                    // filtered by user.
                    anchorBean.notice = TextUtils.equals("Y", event.notice);
                }
                if (event.errno != 0) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), com.ixvavan.kuaiya.R.string.che);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.ua));
                }
                break;
            default:
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeMakingsTag event) {
        // Edited tags are bound again only on the look-at-host card; other types ignore the event.
        if (profileType == ProfileType.USER_LOOK_AT_HOST) {
            bindTags(event.makingsTagList);
        }
    }

}
