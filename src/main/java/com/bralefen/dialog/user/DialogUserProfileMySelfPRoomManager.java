/*
 * Builds and shows a bottom-anchored mini profile card for the signed-in user inside a room,
 * filled in from several independent network loads. show() inflates fresh views through initViews,
 * creates the Dialog, raises disturb flag 3, resets the views to placeholders, then calls
 * loadProfile, which starts the user-profile, mini-profile, gift-rank and achievement-wall loads.
 * Each result is stored in currentUser, profileBean, cachedUser or achievementWall, and these
 * fields double as caches so that show(false, …) rebinds without new requests. Callbacks check
 * isDestroyed, and some also check that the signed-in uid is unchanged, before touching views.
 * Taps go through onClick or through lambdas installed while binding, leading to profile pages,
 * the knight or fans group, the achievement H5 page, or the virtual image listener.
 */
package com.bralefen.dialog.user;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.network.utils.EncryptBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.XpackConfig;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.activities.KnightGroupBelongsDialogActivity;
import com.bralefen.knightgroup.activities.KnightGroupListDialogActivity;
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonPostRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the views wired in initViews and implements the card interface;
 * one instance can show the dialog many times, each time with newly inflated views.
 */
public class DialogUserProfileMySelfPRoomManager implements View.OnClickListener, IDialogUserProfileMySelfManager {

    /**
     * Log tag for the achievement wall request traces in loadAchievementWall.
     */
    private static final String TAG = DialogUserProfileMySelfPRoomManager.class.getSimpleName();
    /**
     * The dialog from the latest show(); each show replaces it, so dismiss() and isShowing() act
     * on that one only. It is null before the first show.
     */
    private Dialog dialog = null;
    /** Own cards shown by any manager: only the latest one's dismiss clears flag 3. */
    private static int cardsShown = 0;
    /**
     * Host activity used for inflation, dialog creation and navigation; isDestroyed treats a null
     * or finishing activity as gone.
     */
    private Activity activity = null;
    private View contentView;
    private RoundedImageView avatarView;
    private GoldBorderRoundedView goldBorderView;
    private TextView locationView;
    private TextView nicknameView;
    private TextView nameView;
    /**
     * First entry of the last gift-rank response; setRankUser reads its is_hide to decide whether
     * the rank entry accepts taps.
     */
    private RankGiftItemBean rankItem;
    private ImageView verifiedIconView;
    private TextView verifiedDescView;
    private SexAgeView sexAgeView;
    private TextView vipClubLevelView;
    private TextView sendTotalView;
    private TextView sendHiddenView;
    private TextView receiveTotalView;
    private TextView receiveHiddenView;
    private TextView xsbTotalView;
    private TextView xsbHiddenView;
    private TextView followersView;
    private TextView followingsView;
    private View followingClickView;
    private TextView fanClubMembersView;
    private TextView achievementCountView;
    private RelativeLayout achievementLayout;
    private TextView charmLevelView;
    private TextView levelView;
    private TextView knightMembersView;
    private RelativeLayout fansGroupLayout;
    RelativeLayout vipClubLayout;
    private TextView channelVerifyView;
    RelativeLayout normalClubLayout;
    public TextView extraTagView;
    /**
     * Sent as rid with the mini profile request, passed to the knight group screens, and compared
     * with targetTid in openUserPage; it stays empty until setRoomId is called.
     */
    private String roomId = "";
    SimpleDraweeView knightIconView;
    /**
     * User of the top gift-rank entry. When non-null, loadRankGiftUser(false) reuses it instead of
     * requesting again, and tapping the rank entry opens its personal page.
     */
    private AuchorBean cachedUser;
    /**
     * Fixed at construction. It picks the fans group row over the knight row in initViews, hides
     * the area-controller icon, and turns name taps into no-ops.
     */
    private boolean isMyself = false;
    private RelativeLayout knightLayout;
    private LinearLayout tagsLayout;
    /**
     * Profile returned by getUserById; it is the cache for loadProfile(false) and the source for
     * everything bindUserInfo draws, and the knight and fans taps read it.
     */
    private AuchorBean currentUser = null;
    private SimpleDraweeView nobleIconView;
    /**
     * Mini profile result carrying the gift totals, the area-controller flag and the virtual image
     * info; it is the cache for loadProfile(false).
     */
    private MiniProfileBean profileBean = null;
    private ImageView areaControllerIconView;
    private RelativeLayout charmLayout;
    private TitleCardView titleCardView;

    // Entry view of the top gift rank user
    private View achievementWallView;
    private SimpleDraweeView miniCardAvatarView;
    /**
     * Parsed achievement wall, kept even when its count is 0; in that case
     * loadAchievementWall(false) neither requests nor binds.
     */
    private MiniAchievementWallBean achievementWall;
    SimpleDraweeView achievementIconView;

    /**
     * Set through setVirtualClickListener; while it is null, tapping the virtual image does
     * nothing and the dialog stays open.
     */
    private DialogUserProfileManager.ClickVirtualListener virtualListener;

    SimpleDraweeView userLevelIconView;
    SimpleDraweeView vipIconView;
    SimpleDraweeView charmIconView;
    SimpleDraweeView fanClubIconView;
    public SimpleDraweeView virtualHallImageView;

    /**
     * Only stores the arguments; no view exists until show() calls initViews.
     */
    public DialogUserProfileMySelfPRoomManager(Activity activity, boolean myself) {
        this.activity = activity;
        this.isMyself = myself;
    }

    /**
     * Shows the first user of the gift rank for the signed-in uid on the rank entry view, either
     * from a fresh request or from cachedUser when not refreshing. For example, a rank list of
     * size 0, or a first entry whose user is null, falls through to hiding the entry, as does any
     * failure.
     */
    private void loadRankGiftUser(boolean refresh) {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The response may come back after the activity has finished, so views are left
                // alone then.
                if (isDestroyed()) {
                    return;
                }
                EncryptBean<RankGiftDataBean> encryptBean = new EncryptBean<>();
                RankGiftDataBean rankListBean = encryptBean.parseString(response, RankGiftDataBean.class);
                if (rankListBean != null) {
                    ArrayList<RankGiftItemBean> rankGiftUserList = rankListBean.rank;
                    if (rankGiftUserList != null && rankGiftUserList.size() > 0) {
                        // Only the first entry is used; rankItem is stored before the user check
                        // so that setRankUser can read its is_hide.
                        RankGiftItemBean rankItemBean = rankGiftUserList.get(0);
                        rankItem = rankItemBean;
                        if (rankItem != null) {
                            AuchorBean user = rankItem.user;
                            if (user != null) {
                                setRankUser(user);
                                return;
                            }
                        }
                    }
                }
                // Reached for a null bean, an empty or null list, or a first entry without a user.
                achievementWallView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject responseJson) {
                if (isDestroyed()) {
                    return;
                }
                achievementWallView.setVisibility(View.GONE);
            }
        };

        // Requests when refreshing or when nothing is cached yet. Offset 0 asks for the list from
        // its start, and the signed-in uid goes out as both feed_uid and uid, parsed to a number
        // with 0 as the fallback.
        if (refresh || cachedUser == null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("f", "wuye_android");
            String url = HttpUtils.buildUrl(HttpConstant.RANK.GIFT_RANK, params);
            HttpRequest request = new SecurityPostJsonRequest(url, listener);
            request.addSecurityPostParameter("offset", 0);
            request.addSecurityPostParameter("feed_uid", NumberUtils.parseNumber(UserUtilsLite.getUid(), 0));
            request.addSecurityPostParameter("uid", NumberUtils.parseNumber(UserUtilsLite.getUid(), 0));
            HttpClient.addRequest(request);
        } else {
            // Cached path: setRankUser runs at once, so the entry appears without a network round
            // trip.
            setRankUser(cachedUser);
        }
    }

    /**
     * Starts every data load of the card: the user profile, then the mini profile, then the gift
     * rank and the achievement wall, each from the network or from its cached field depending on
     * refresh. The views must already exist, because the cached paths bind synchronously.
     */
    private void loadProfile(boolean refresh) {
        ModelRequestListener<AuchorBean> listener = new ModelRequestListener<AuchorBean>() {

            @Override
            public void onAsyncResponse(AuchorBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, AuchorBean errObj) {
            }

            // A null profile keeps the placeholders that show() set; only a non-null one is stored
            // and bound.
            @Override
            public void onResponse(AuchorBean response) {
                if (isDestroyed()) {
                    return;
                }
                currentUser = response;
                if (currentUser == null) {
                    return;
                }
                bindUserInfo();
            }

        };

        // The profile is fetched for the signed-in uid, and isMyself is passed along with it.
        if (refresh || currentUser == null) {
            UserHttpManager.getInstance().getUserById(UserUtilsLite.getUid(), isMyself, listener);
        } else {
            bindUserInfo();
        }

        // Captured so that mini profile answers arriving after the signed-in uid changed are
        // dropped by both callbacks below.
        final String profileRequestUid = UserUtilsLite.getUid();
        ModelRequestListener<MiniProfileBean> miniProfileListener = new ModelRequestListener<MiniProfileBean>() {

            @Override
            public void onAsyncResponse(MiniProfileBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, MiniProfileBean errObj) {
                if (isDestroyed()) {
                    return;
                }
                if (!TextUtils.equals(profileRequestUid, UserUtilsLite.getUid())) {
                    return;
                }
                if (!TextUtils.isEmpty(errmsg)) {
                    LivingLog.logInfo("ywl", errmsg);
                }
            }

            @Override
            public void onResponse(MiniProfileBean response) {
                if (isDestroyed()) {
                    return;
                }
                if (!TextUtils.equals(profileRequestUid, UserUtilsLite.getUid())) {
                    return;
                }
                // A non-null answer updates the gift totals and the area-controller icon through
                // refreshAreaController. When the virtual image feature is on and a screenshot URL
                // exists, it also loads that screenshot.
                if (response != null) {
                    profileBean = response;
                    LivingLog.logInfo("ywl", profileBean.toString());
                    refreshAreaController();
                    if (DialogUserProfileManager.isVirtualImageEnabled()) {
                        if (profileBean.disRewardTotal != null) {
                            if (profileBean.disRewardTotal.vimage != null && profileBean.disRewardTotal.vimage.getCurrent() != null && !TextUtils.isEmpty(profileBean.disRewardTotal.vimage.getCurrent().getScreenShot())) {
                                // onClick casts this tag to VirtualHallImageInfo when the image is
                                // tapped, so the tag has to be set together with the image.
                                virtualHallImageView.setTag(profileBean.disRewardTotal.vimage);
                                FrescoImageLoader.getInstance().loadImage(virtualHallImageView, profileBean.disRewardTotal.vimage.getCurrent().getScreenShot(), "xunixingxiang");
                            }
                        }
                    }
                    return;
                }
                // A null body is handed to onFailure with errno -1 and an empty message, so only
                // its guards run and nothing is logged.
                onFailure(null, -1, "", null);
            }

        };

        // Sends the signed-in uid as both userid and uid, together with the current room id.
        if (refresh || profileBean == null) {
            ModelRequest request = new ModelRequest(1, HttpConstant.AreaController.MINI_PROFILE, miniProfileListener);
            request.addPostParameter("userid", UserUtilsLite.getUid());
            request.addPostParameter("uid", profileRequestUid);
            request.addPostParameter("rid", roomId);
            HttpClient.addRequest(request);
        } else {
            refreshAreaController();
        }

        // These two loads run whether or not the profile loads above succeed.
        loadRankGiftUser(refresh);

        loadAchievementWall(refresh);
    }

    /**
     * Asks for the signed-in user's own club first. With club info it opens the belongs screen for
     * clubId; otherwise it opens the knight group list for the room. A failure is only logged, so
     * nothing opens.
     */
    private void openKnightGroup(final String clubId) {
        NetManagerUtils.getMyClubInfo(new ModelRequestListener<KnightGroupMyClubInfo>() {
            @Override
            public void onResponse(KnightGroupMyClubInfo response) {
                if (response != null && response.clubInfo != null) {
                    KnightGroupBelongsDialogActivity.start(activity, clubId, roomId, response);
                } else {
                    // 跳转骑士团列表
                    KnightGroupListDialogActivity.start(activity, roomId);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, final KnightGroupMyClubInfo errObj) {
                LivingLog.logDebug("KnightGroupTag", String.format("LiveMoreMenuView getMyClubInfo msg:%s", errmsg));
            }

            @Override
            public void onAsyncResponse(KnightGroupMyClubInfo response) {

            }
        });
    }

    /**
     * Records the entrance event, then opens the achievement wall H5 page in-app for the signed-in
     * uid with a dark title bar and white title text; it does nothing when activity is null.
     */
    private void openAchievementWall() {
        if (activity != null) {
            EventAgentWrapper.onEvent(activity, "MINICARD_chengjiu_entrance");

            JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.ACHIEVEMENT_WALL);
            inner.setUid(UserUtilsLite.getUid());
            inner.setTitleBarColor(com.qihoo.qchat.R.color.color_gray_222222);
            inner.setTitleTextColor(com.qihoo.qchat.R.color.color_white_ffffff);
            inner.start();
        }
    }

    /**
     * Without a login token it opens the login screen instead; otherwise it shows the fans group
     * dialog for currentAnchor.
     */
    private void openFansGroup(AuchorBean currentAnchor) {
        if (activity == null) {
            return;
        }
        if (!UserUtilsLite.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(activity);
        } else {
            if (activity instanceof Activity) {
                UserUtilsLite.getUid().equals(currentAnchor.uid);
                FansGroupDialogFragment.showDialog(activity, currentAnchor);
            }
        }
    }

    /**
     * Inflates a new layout on every show(), the portrait or landscape one according to the
     * current orientation, and looks up every view the card uses; every bind method assumes this
     * has run. The visibility set here is a baseline that show() and bindUserInfo later override.
     */
    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? com.ixvavan.kuaiya.R.layout.nq : com.ixvavan.kuaiya.R.layout.nr, null);
        goldBorderView = (GoldBorderRoundedView) contentView.findViewById(com.ixvavan.kuaiya.R.id.elz);
        miniCardAvatarView = (SimpleDraweeView) contentView.findViewById(com.ixvavan.kuaiya.R.id.k5);
        nameView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.emn);
        verifiedDescView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.dis);
        locationView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.b3g);
        followingClickView = contentView.findViewById(com.ixvavan.kuaiya.R.id.arn);
        followingsView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e63);
        followersView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.amt);
        contentView.findViewById(com.ixvavan.kuaiya.R.id.bov);
        achievementWallView = contentView.findViewById(com.ixvavan.kuaiya.R.id.bno);
        // The rank entry stays hidden until setRankUser finds a user to show.
        achievementWallView.setVisibility(View.GONE);
        avatarView = (RoundedImageView) contentView.findViewById(com.ixvavan.kuaiya.R.id.b_l);
        nicknameView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.ehn);
        verifiedIconView = (ImageView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e8b);
        sexAgeView = (SexAgeView) contentView.findViewById(com.ixvavan.kuaiya.R.id.bbr);
        nobleIconView = (SimpleDraweeView) contentView.findViewById(com.ixvavan.kuaiya.R.id.dbz);
        sendTotalView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e6z);
        receiveTotalView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e6u);
        contentView.findViewById(com.ixvavan.kuaiya.R.id.b2e).setVisibility(View.VISIBLE);
        xsbTotalView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e7p);
        // Placeholder text; show() resets this to 0 through bindGiftTotals(null) right after.
        xsbTotalView.setText("--");
        areaControllerIconView = (ImageView) contentView.findViewById(com.ixvavan.kuaiya.R.id.b8j);
        titleCardView = (TitleCardView) contentView.findViewById(com.ixvavan.kuaiya.R.id.cvg);
        sendHiddenView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e70);
        receiveHiddenView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e6v);
        xsbHiddenView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e7q);
        // A tap on the root dismisses the card; the views registered here are told apart by id in
        // onClick.
        contentView.findViewById(com.qihoo.qchatkit.R.id.root_layout).setOnClickListener(this);
        goldBorderView.setOnClickListener(this);
        achievementWallView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        tagScrollView = (HorizontalScrollView) contentView.findViewById(com.ixvavan.kuaiya.R.id.dpv);
        tagView1 = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.c8b);
        tagView2 = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.c8d);
        tagView3 = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.c8k);
        tagView4 = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.c8c);
        tagView5 = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.c8a);
        extraTagView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.c8_);
        extraTagView.setVisibility(View.GONE);
        // Shows either the default avatar or an empty mini-card avatar, which hides the view;
        // bindUserInfo loads the real one later through loadAvatar.
        if (Utils.useDefaultAvatar(activity)) {
            showDefaultAvatar();
        } else {
            loadMiniCardAvatar("");
        }
        virtualHallImageView = (SimpleDraweeView) contentView.findViewById(com.ixvavan.kuaiya.R.id.acr);
        virtualHallImageView.setOnClickListener(this);
        // Visible only when the feature is on. The config check below runs afterwards, so
        // hideVirtualImage wins and makes the view INVISIBLE, which keeps its space, rather than
        // GONE.
        if (DialogUserProfileManager.isVirtualImageEnabled()) {
            virtualHallImageView.setVisibility(View.VISIBLE);
        }
        XpackConfig config = XpackConfig.INSTANCE;
        if (config.hideVirtualImage()) {
            virtualHallImageView.setVisibility(View.INVISIBLE);
        }
        channelVerifyView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.ehw);
        charmLayout = (RelativeLayout) contentView.findViewById(com.ixvavan.kuaiya.R.id.d81);
        knightLayout = (RelativeLayout) contentView.findViewById(com.ixvavan.kuaiya.R.id.d8p);
        fansGroupLayout = (RelativeLayout) contentView.findViewById(com.ixvavan.kuaiya.R.id.d8b);
        // Your own card shows the fans group row and another user's card shows the knight row.
        // Both can still be hidden by hideGroupBadges below, and show() and bindUserInfo decide
        // the knight row again.
        if (isMyself) {
            knightLayout.setVisibility(View.GONE);
            fansGroupLayout.setVisibility(View.VISIBLE);
        } else {
            knightLayout.setVisibility(View.VISIBLE);
            fansGroupLayout.setVisibility(View.GONE);
        }
        achievementLayout = (RelativeLayout) contentView.findViewById(com.ixvavan.kuaiya.R.id.d7z);
        normalClubLayout = (RelativeLayout) contentView.findViewById(com.ixvavan.kuaiya.R.id.d9k);
        userLevelIconView = (SimpleDraweeView) contentView.findViewById(com.ixvavan.kuaiya.R.id.dc5);
        levelView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.eho);
        vipClubLayout = (RelativeLayout) contentView.findViewById(com.ixvavan.kuaiya.R.id.d9l);
        vipIconView = (SimpleDraweeView) contentView.findViewById(com.ixvavan.kuaiya.R.id.dc6);
        vipClubLevelView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.ehs);
        charmIconView = (SimpleDraweeView) contentView.findViewById(com.ixvavan.kuaiya.R.id.dbj);
        fanClubIconView = (SimpleDraweeView) contentView.findViewById(com.ixvavan.kuaiya.R.id.dbo);
        knightIconView = (SimpleDraweeView) contentView.findViewById(com.ixvavan.kuaiya.R.id.dbw);
        achievementIconView = (SimpleDraweeView) contentView.findViewById(com.ixvavan.kuaiya.R.id.dbi);
        charmLevelView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e1t);
        fanClubMembersView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e5n);
        knightMembersView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e90);
        achievementCountView = (TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e15);
        ((TextView) contentView.findViewById(com.ixvavan.kuaiya.R.id.e16))
                .setText(AppEnvLite.getContext().getResources().getString(com.ixvavan.kuaiya.R.string.bis));
        // The numeric level and count fields all share the app's custom typeface.
        levelView.setTypeface(GlobalFunctionsLite.getTypeface());
        vipClubLevelView.setTypeface(GlobalFunctionsLite.getTypeface());
        charmLevelView.setTypeface(GlobalFunctionsLite.getTypeface());
        fanClubMembersView.setTypeface(GlobalFunctionsLite.getTypeface());
        knightMembersView.setTypeface(GlobalFunctionsLite.getTypeface());
        achievementCountView.setTypeface(GlobalFunctionsLite.getTypeface());
        tagsLayout = (LinearLayout) contentView.findViewById(com.ixvavan.kuaiya.R.id.c0o);
        // Config switches are applied after the defaults above, so a hidden section stays hidden
        // no matter what isMyself chose.
        if (config.hideTagActions()) {
            tagsLayout.setVisibility(View.GONE);
        }
        if (config.hideGroupBadges()) {
            charmLayout.setVisibility(View.GONE);
            knightLayout.setVisibility(View.GONE);
            fansGroupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Guard used by the network callbacks and the navigation helpers; a null activity counts as
     * destroyed.
     */
    private boolean isDestroyed() {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return false;
    }

    /**
     * flipToVipClub hides the VIP face and reveals the normal one, and flipToNormalClub does the
     * reverse. Each is wired as the tap handler of the face it hides, so repeated taps toggle
     * between the two faces.
     */
    private void flipToVipClub(View v) {
        flipViews(vipClubLayout, normalClubLayout);
    }

    private void flipToNormalClub(View v) {
        flipViews(normalClubLayout, vipClubLayout);
    }

    /**
     * Opens the fans group for the shown profile, then closes the card. currentUser is non-null
     * here, because this listener is set only in bindUserInfo after its null check.
     */
    private void onFansGroupClick(View v) {
        openFansGroup(currentUser);
        dismiss();
    }

    /**
     * Opens the achievement wall page and closes the card in the same tap.
     */
    private void onAchievementClick(View v) {
        openAchievementWall();
        dismiss();
    }


    /**
     * Without a token, login opens and the card stays. Otherwise it reads knight_info.clubId,
     * whose listener bindUserInfo installs only when that id is non-empty, and closes the card
     * before the club lookup answers.
     */
    private void onKnightClick(View v) {
        if (!UserUtilsLite.hasToken()) {
            jumpLogin();
        } else {
            if (activity != null) {
                openKnightGroup(currentUser.knight_info.clubId);
                dismiss();
            }
        }
    }

    /**
     * With no play tid, or with one equal to the room id, it opens the personal page for uid.
     * Otherwise, once the profile has loaded, it starts ActivityJumpCenter with the tid as
     * playtid. Example: roomId "12" and targetTid "34" go to the jump center, while targetTid "12"
     * opens the personal page.
     */
    private void openUserPage(String uid) {
        if (isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(targetTid) || TextUtils.equals(roomId, targetTid)) {
            PersonalActivity.start(activity, uid, "", 0);
        } else {
            if (currentUser != null) {
                if (!TextUtils.isEmpty(targetTid)) {
                    Intent intent = new Intent(activity, ActivityJumpCenter.class);
                    intent.putExtra("playtid", targetTid);
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Opens the personal page directly, with no tid check; it is used for the rank entry user.
     */
    private void openPersonalActivity(String uid) {
        if (isDestroyed()) {
            return;
        }
        PersonalActivity.start(activity, uid, "", 0);
    }

    private void showDefaultAvatar() {
        miniCardAvatarView.setVisibility(View.GONE);
        FrescoImageLoader.getInstance().loadImage(miniCardAvatarView, "", "user_avatar");
    }


    /**
     * Runs a two-stage 100 ms flip about the X axis. hide rotates from 0 to 90 degrees until it is
     * edge-on; then, in onAnimationEnd, the views swap visibility and show rotates from -90 to 0.
     * Starting the second animator from the end listener is what keeps the two stages in sequence.
     */
    private void flipViews(final View hide, final View show) {
        final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(show, "rotationX",
                new float[]{-90.0f, 0.0f});

        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hide, "rotationX",
                new float[]{0.0f, 90.0f});
        hideAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                hide.setVisibility(View.GONE);
                show.setVisibility(View.VISIBLE);
                showAnimator.setDuration(100).start();
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        hideAnimator.setDuration(100).start();
    }

    /**
     * Binds the gift totals from profileBean and shows the area-controller icon only on another
     * user's card when the mini profile flags that user; it does nothing until the mini profile
     * has loaded.
     */
    private void refreshAreaController() {
        if (profileBean == null) {
            return;
        }
        bindGiftTotals(profileBean.disRewardTotal);
        if (isMyself) {
            areaControllerIconView.setVisibility(View.GONE);
        } else {
            if (profileBean.isMiniUserAreaController()) {
                areaControllerIconView.setVisibility(View.VISIBLE);
            } else {
                areaControllerIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Followers are shown in the shortened count format of NumberUtils.formatCount.
     */
    private void setFollowers(int followers) {
        followersView.setText(NumberUtils.formatCount(followers));
    }

    /**
     * When the user hides their followings, it shows *** in gray and makes the following area show
     * a toast on tap. show() clears that listener again, so a later card does not inherit it.
     */
    private void setFollowings(AuchorBean user) {
        if (user == null || followingsView == null || activity == null) {
            return;
        }
        if (UserUtils.isFollowingsHidden(user)) {
            followingsView.setText("***");
            followingsView.setTextColor(AppEnvLite.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_333333));
            if (followingClickView != null) {
                followingClickView.setOnClickListener(view -> {
                    ToastUtils.showToast(AppEnvLite.getContext(), com.ixvavan.kuaiya.R.string.ai_);
                });
            }
        } else {
            followingsView.setText(NumberUtils.formatCount(
                    user.followings));
        }
    }

    /**
     * Stores the user as the cache, then shows the rank entry with its avatar unless the config
     * hides rank users. The entry is disabled when rankItem.is_hide is 1, so it ignores taps; when
     * rankItem is null, the enabled state is left unchanged.
     */
    private void setRankUser(AuchorBean user) {
        cachedUser = user;
        if (cachedUser == null) {
            achievementWallView.setVisibility(View.GONE);
            return;
        } else {
            if (XpackConfig.INSTANCE.isRankUserHidden()) {
                achievementWallView.setVisibility(View.GONE);
                return;
            }
            achievementWallView.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(avatarView, cachedUser.avatar, "user_dialog");
            if (rankItem != null) {
                achievementWallView.setEnabled(rankItem.is_hide != 1);
            }
        }
    }

    /**
     * Fills every profile-derived view from currentUser. It is the only place that installs the
     * fans, achievement, knight and VIP flip listeners, which show() clears.
     */
    private void bindUserInfo() {
        if (currentUser == null) {
            return;
        }
        sexAgeView.setTextSizeDp(10);
        sexAgeView.setSexAge(currentUser.gender, 0);
        if (currentUser.noble != null && !TextUtils.isEmpty(currentUser.noble.icon)) {
            nobleIconView.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(nobleIconView, currentUser.noble.icon, "user_dialog");
        } else {
            nobleIconView.setVisibility(View.GONE);
        }
        // The avatar, gold border, name and verified text come first; the badge rows follow
        // further down.
        loadAvatar();
        goldBorderView.setAuthor(currentUser, true);

        nameView.setText(currentUser.getVerifiedName());
        setVerifiedDesc(currentUser.getVerifiedDes());
        setFollowings(currentUser);
        setFollowers(currentUser.followers);
        setLocation(currentUser.location);
        setSignatureStyle(currentUser.signature_style);
        // Only tags.makings feed the tag row; missing tags give an empty list, which hides the
        // row.
        List<String> tagList = new ArrayList<String>();

        if (currentUser.tags != null && currentUser.tags.makings != null) {
            tagList.addAll(currentUser.tags.makings);
        }

        bindTags(tagList);

        bindTitleCard();

        String channelVerifyText = currentUser.channel_verify_text;
        if (TextUtils.isEmpty(channelVerifyText)) {
            channelVerifyView.setVisibility(View.GONE);
        } else {
            channelVerifyView.setVisibility(View.VISIBLE);
            channelVerifyView.setText(channelVerifyText);
        }

        // VIP users start on the VIP face and can flip between the faces. Others see only the
        // normal face, whose listener is cleared so that an earlier VIP bind cannot flip it.
        if (currentUser.isVIPClub()) {
            normalClubLayout.setVisibility(View.GONE);
            vipClubLayout.setVisibility(View.VISIBLE);
            vipClubLevelView.setText(String.valueOf(currentUser.getVipClubLevel()));
            vipClubLayout.setOnClickListener(view -> {
                flipToVipClub(view);
            });
            normalClubLayout.setOnClickListener(view -> {
                flipToNormalClub(view);
            });
        } else {
            normalClubLayout.setVisibility(View.VISIBLE);
            vipClubLayout.setVisibility(View.GONE);
            normalClubLayout.setOnClickListener(null);
        }

        // Each level icon loads only when its URL is non-empty; an empty one leaves the view as
        // the freshly inflated layout had it.
        if (currentUser.level_icon != null) {
            if (!TextUtils.isEmpty(currentUser.level_icon.vip)) {
                FrescoImageLoader.getInstance().loadImage(vipIconView, currentUser.level_icon.vip, "user_dialog");
            }
            if (!TextUtils.isEmpty(currentUser.level_icon.user)) {
                FrescoImageLoader.getInstance().loadImage(userLevelIconView, currentUser.level_icon.user, "user_dialog");
            }
            if (!TextUtils.isEmpty(currentUser.level_icon.charm)) {
                FrescoImageLoader.getInstance().loadImage(charmIconView, currentUser.level_icon.charm, "user_dialog");
            }
        }

        // A null fan_club leaves the member count at the 0 that show() set.
        if (currentUser.fan_club != null) {
            if (!TextUtils.isEmpty(currentUser.fan_club.icon)) {
                FrescoImageLoader.getInstance().loadImage(fanClubIconView, currentUser.fan_club.icon, "user_dialog");
            }
            fanClubMembersView.setText(String.valueOf(currentUser.fan_club.members));
        }
        fansGroupLayout.setOnClickListener(view -> {
            onFansGroupClick(view);
        });

        achievementLayout.setOnClickListener((view) -> {
            onAchievementClick(view);
        });

        XpackConfig config = XpackConfig.INSTANCE;
        // The knight row appears only when group badges are not hidden and a club id exists;
        // otherwise it is hidden, including on your own card.
        if (!config.hideGroupBadges() && currentUser.knight_info != null && !TextUtils.isEmpty(currentUser.knight_info.clubId)) {
            knightLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentUser.knight_info.icon)) {
                FrescoImageLoader.getInstance().loadImage(knightIconView, currentUser.knight_info.icon, "user_dialog");
            }
            knightMembersView.setText(String.valueOf(currentUser.knight_info.clubMembers));
            knightLayout.setOnClickListener(view -> {
                onKnightClick(view);
            });
        } else {
            knightLayout.setVisibility(View.GONE);
        }

        levelView.setText(String.valueOf(currentUser.level));

        // Levels of 0 or below hide the charm row; for example, charmlevel 1 shows the row with
        // "1".
        if (!config.hideGroupBadges() && currentUser.charmlevel >= 1) {
            charmLayout.setVisibility(View.VISIBLE);
            charmLevelView.setText(String.valueOf(currentUser.charmlevel));
        } else {
            charmLayout.setVisibility(View.GONE);
        }
    }

    private void setXsbTotal(String xsbTotal) {
        xsbTotalView.setText(xsbTotal);
    }

    /**
     * An empty URL hides the mini-card avatar; any other URL shows the view and loads into it.
     */
    private void loadMiniCardAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            miniCardAvatarView.setVisibility(View.GONE);
        } else {
            miniCardAvatarView.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(miniCardAvatarView, url, "user_avatar");
        }
    }

    /**
     * An empty location falls back to a string resource instead of leaving the field blank.
     */
    private void setLocation(String location) {
        locationView.setText(TextUtils.isEmpty(location) ? StringUtils.getString(com.ixvavan.kuaiya.R.string.clq) : location);
    }

    /**
     * Picks one of three styles for verifiedDescView: a horizontal gradient across the view's
     * current width when the user has a display uid, otherwise pink text when signatureStyle is
     * set, otherwise gray. The solid branches clear the shader first, because a shader left on the
     * paint from an earlier bind would override the text color.
     */
    private void setSignatureStyle(boolean signatureStyle) {
        if (currentUser != null && !TextUtils.isEmpty(currentUser.display_uid)) {
            Shader mShader = new LinearGradient(0, 0, verifiedDescView.getWidth(), 0, Color.parseColor("#FFFF2398"),
                    Color.parseColor("#FFFF962A"), Shader.TileMode.CLAMP);
            verifiedDescView.getPaint().setShader(mShader);
        } else if (signatureStyle) {
            verifiedDescView.getPaint().setShader(null);
            verifiedDescView.setTextColor(Color.parseColor("#FFFF51AE"));
        } else {
            verifiedDescView.getPaint().setShader(null);
            verifiedDescView.setTextColor(Color.parseColor("#FF999999"));
        }
    }

    /**
     * An empty description shows the default from PreferenceManager; show() passes "" to put that
     * default in place before the profile loads.
     */
    private void setVerifiedDesc(String verify) {
        if (TextUtils.isEmpty(verify)) {
            verifiedDescView.setText(PreferenceManager.getDefaultVerifiedDesc());
        } else {
            verifiedDescView.setText(verify);
        }
    }

    /**
     * The title card shows only when the user reports a valid one; otherwise it is hidden.
     */
    private void bindTitleCard() {
        if (currentUser != null && currentUser.isTitleCardValid()) {
            titleCardView.setVisibility(View.VISIBLE);
            titleCardView.setTitleCard(currentUser.getTitleCardBean());
        } else {
            titleCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Called only when achievementWall is non-null with a count above 0, so it reads the bean
     * without a null check. The whole row is hidden when the config hides the wall.
     */
    private void bindAchievementWall() {
        if (XpackConfig.INSTANCE.isAchievementWallHidden()) {
            achievementLayout.setVisibility(View.GONE);
        } else {
            achievementLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(achievementWall.icon)) {
                FrescoImageLoader.getInstance().loadImage(achievementIconView, achievementWall.icon, "user_dialog");
            }
            achievementCountView.setText(String.valueOf(achievementWall.count));
        }
    }

    /**
     * Like the other navigation helpers, it does nothing once the activity is finishing.
     */
    private void jumpLogin() {
        if (isDestroyed()) {
            return;
        }
        ActivityJumpUtils.jumpLoginActivity(activity);
    }


    /**
     * Five fixed tag slots inside a horizontal scroller; bindTags fills them in order.
     */
    public HorizontalScrollView tagScrollView;
    public TextView tagView1;
    public TextView tagView2;
    public TextView tagView3;
    public TextView tagView4;
    public TextView tagView5;

    /**
     * Hides every slot and the scroller, then shows one slot per tag, up to five. Tags past the
     * fifth are dropped; for example, 3 tags leave slots 1 to 3 visible and slots 4 and 5 gone,
     * while 7 tags fill all five.
     */
    private void bindTags(List<String> tagList) {
        tagView1.setVisibility(View.GONE);
        tagView2.setVisibility(View.GONE);
        tagView3.setVisibility(View.GONE);
        tagView4.setVisibility(View.GONE);
        tagView5.setVisibility(View.GONE);
        tagScrollView.setVisibility(View.GONE);
        if (tagList != null && tagList.size() > 0) {
            tagScrollView.setVisibility(View.VISIBLE);
            int size = tagList.size();
            for (int i = 0; i < 5; i++) {
                if (i >= size) {
                    break;
                }
                String tag = tagList.get(i);
                if (i == 0) {
                    tagView1.setVisibility(View.VISIBLE);
                    tagView1.setText(tag);
                } else if (i == 1) {
                    tagView2.setVisibility(View.VISIBLE);
                    tagView2.setText(tag);
                } else if (i == 2) {
                    tagView3.setVisibility(View.VISIBLE);
                    tagView3.setText(tag);
                } else if (i == 3) {
                    tagView4.setVisibility(View.VISIBLE);
                    tagView4.setText(tag);
                } else if (i == 4) {
                    tagView5.setVisibility(View.VISIBLE);
                    tagView5.setText(tag);
                }
            }
        }

        // After 200 ms it scrolls the row to its right end, so the last tags are in view; this is
        // posted even when the list is empty.
        tagScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tagScrollView != null) {
                    tagScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }
        }, 200);
    }

    /**
     * Relies on currentUser being non-null, which bindUserInfo has already checked; the mini-card
     * URL comes from the profile.
     */
    private void loadAvatar() {
        if (Utils.useDefaultAvatar(activity)) {
            showDefaultAvatar();
        } else {
            String url = currentUser.getMiniCardUrl();
            loadMiniCardAvatar(url);
        }
    }

    /**
     * Requests the wall for the signed-in uid when refreshing or when none is loaded yet;
     * otherwise it binds the cached wall only if its count is above 0. A failure, a parse failure
     * or a count of 0 leaves the achievement row as initViews and show() left it.
     */
    private void loadAchievementWall(boolean refresh) {
        if (refresh || achievementWall == null) {
            final String uid = UserUtilsLite.getUid();
            JsonRequestListener listener = new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isDestroyed()) {
                        return;
                    }
                    // Answers for a uid that is no longer signed in are dropped so they cannot
                    // overwrite the card.
                    if (!TextUtils.equals(uid, UserUtilsLite.getUid())) {
                        return;
                    }
                    if (response != null) {
                        achievementWall = ModelRequest.parseBean(response.toString(),
                                MiniAchievementWallBean.class);
                        LivingLog.logInfo(TAG, "===getAchievementWall===response:" + response.toString());
                        if (achievementWall != null && achievementWall.count > 0) {
                            bindAchievementWall();
                            return;
                        }
                    }
                    // A null response, a failed parse or a count of 0 is routed to onFailure with
                    // an empty message, so only its guards run and nothing is logged.
                    onFailure(null, -1, "", response);
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, JSONObject responseJson) {
                    if (isDestroyed()) {
                        return;
                    }
                    if (!TextUtils.equals(uid, UserUtilsLite.getUid())) {
                        return;
                    }
                    if (!TextUtils.isEmpty(errmsg)) {
                        LivingLog.logFormat(TAG, "===getAchievementWall===error:", errmsg);
                    }
                }
            };


            // The body is a small JSON object holding only the uid.
            JSONObject object = new JSONObject();
            try {
                object.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpClient.addRequest(new JsonPostRequest(HttpConstant.AchievementWall.GET_ACHIEVEMENT_WALL, listener, object.toString()));
        } else if (achievementWall.count > 0) {
            bindAchievementWall();
        }
    }

    /**
     * Null totals reset all three counts to "0", and without display_config the views keep their
     * previous text. When config.self is set, amounts are formatted and each hidden marker follows
     * its flag. Otherwise a hidden amount is shown as the raw string the server sent, and all
     * markers are hidden. Example: self with hidden_sender true gives a formatted send total plus
     * a visible sendHiddenView.
     */
    public void bindGiftTotals(MiniGiftBean disRewardTotal) {
        if (disRewardTotal == null) {
            sendTotalView.setText("0");
            receiveTotalView.setText("0");
            setXsbTotal("0");
        } else {
            DisplayConfigBean config = disRewardTotal.display_config;
            if (config == null) {
                return;
            }
            boolean self = config.self;
            if (self) {
                sendTotalView.setText(NumberUtils.formatAmount(disRewardTotal.display_totalsend));
                sendHiddenView.setVisibility(config.hidden_sender ? View.VISIBLE : View.GONE);
                receiveTotalView.setText(NumberUtils.formatAmount(disRewardTotal.display_totalreceive));
                receiveHiddenView.setVisibility(config.hidden_receiver ? View.VISIBLE : View.GONE);
                xsbTotalView.setText(NumberUtils.formatAmount(disRewardTotal.display_totalxsb));
                xsbHiddenView.setVisibility(config.hidden_receiver_xsb ? View.VISIBLE : View.GONE);
            } else {
                sendTotalView.setText(config.hidden_sender ? disRewardTotal.display_totalsend : NumberUtils.formatAmount(disRewardTotal.display_totalsend));
                receiveTotalView.setText(config.hidden_receiver ? disRewardTotal.display_totalreceive : NumberUtils.formatAmount(disRewardTotal.display_totalreceive));
                xsbTotalView.setText(config.hidden_receiver_xsb ? disRewardTotal.display_totalxsb : NumberUtils.formatAmount(disRewardTotal.display_totalxsb));
                sendHiddenView.setVisibility(View.GONE);
                receiveHiddenView.setVisibility(View.GONE);
                xsbHiddenView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Taps are dispatched by view id: the root closes the card, and the rank entry opens the rank
     * user's page. Nickname, name and border taps open a user page only on another user's card.
     * The virtual image goes to the listener, then the dialog closes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.qihoo.qchatkit.R.id.root_layout:
                dismiss();
                break;
            case com.ixvavan.kuaiya.R.id.bno:
                if (cachedUser != null) {
                    openPersonalActivity(cachedUser.uid);
                }
                break;
            case com.ixvavan.kuaiya.R.id.ehn:
            case com.ixvavan.kuaiya.R.id.emn:
            case com.ixvavan.kuaiya.R.id.elz:
                if (!isMyself) {
                    // The page target is the signed-in uid, and openUserPage may redirect it
                    // through targetTid.
                    openUserPage(UserUtilsLite.getUid());
                }
                break;
            case com.ixvavan.kuaiya.R.id.acr: {
                if (virtualListener != null) {
                    VirtualHallImageInfo imageInfo = (VirtualHallImageInfo) v.getTag();
                    String myname = UserUtilsLite.getRealnameOrNickname();
                    virtualListener.onClickVirtual(myname, imageInfo);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public void setUpdating(boolean isUpdating) {
    }

    @Override
    public void setVirtualClickListener(DialogUserProfileManager.ClickVirtualListener virtualListener) {
        this.virtualListener = virtualListener;
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Closes any earlier dialog, rebuilds the views and shows a new dialog before any data
     * arrives; placeholders are set after dialog.show(), and loadProfile then fills them. Because
     * every call inflates anew, views and listeners from an earlier show are dropped.
     */
    @Override
    public void show(boolean refresh, boolean isRankHit) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        initViews();
        dialog = new Dialog(activity, com.qihoo.qchatkit.R.style.UserMiniDialog);
        // Sequence number of this card, compared by its dismiss listener. Example: the first show
        // gets 1 and a second show gets 2, so dismissing dialog 1 afterwards finds 1 != 2 and
        // leaves flag 3 raised for dialog 2.
        final int card = ++cardsShown;
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Id 3 must match the id passed to setDialogShowing(3, true) below, or the watcher
                // is left flagged as showing. A replaced dialog leaves the state to the current one.
                if (card == cardsShown) {
                    DialogDisturbWatcher.getInstance().setDisturbState(3, false);
                }

            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The screen width set first is overwritten in both branches: portrait fills the parent,
        // and landscape uses 321 dp converted to pixels. Both wrap the content height and sit at
        // the bottom.
        params.width = DisplayUtils.getScreenWidth();
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            int width = KMusicManager.dpToPx(321);
            params.width = width;
            params.gravity = Gravity.BOTTOM;
        }
        window.setAttributes(params);

        // The flag is raised before the dialog shows, so the watcher already counts this card; the
        // dismiss listener lowers it.
        DialogDisturbWatcher.getInstance().setDisturbState(3, true);
        dialog.show();

        // Placeholders for the new views: the empty verified text falls back to the default
        // description, counts become 0, and the badge rows stay hidden until bindUserInfo decides.
        setVerifiedDesc("");
        setLocation(StringUtils.getString(com.ixvavan.kuaiya.R.string.tv));
        followingsView.setText("0");
        if (followingClickView != null) {
            followingClickView.setOnClickListener(null);
        }
        setFollowers(0);
        bindGiftTotals(null);

        sexAgeView.setVisibility(View.GONE);
        nobleIconView.setVisibility(View.GONE);
        areaControllerIconView.setVisibility(View.GONE);

        // Shows the display uid when there is one. Otherwise it shows a prefix string plus the raw
        // uid in gray, with the verified icon hidden.
        if (TextUtils.isEmpty(UserUtilsLite.getDisplayUid())) {
            nicknameView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.tc) + UserUtilsLite.getUid());
            nicknameView.setTextColor(Color.parseColor("#999999"));
            verifiedIconView.setVisibility(View.GONE);
        } else {
            verifiedIconView.setVisibility(View.VISIBLE);
            nicknameView.setText(UserUtilsLite.getDisplayUid());
            nicknameView.setTextColor(Color.parseColor("#FF4C26"));
        }
        channelVerifyView.setVisibility(View.GONE);
        knightLayout.setVisibility(View.GONE);

        charmLayout.setVisibility(View.GONE);
        levelView.setText("0");
        charmLevelView.setText("0");

        fanClubMembersView.setText("0");
        knightMembersView.setText("0");
        achievementCountView.setText("0");

        // Row taps do nothing until bindUserInfo has a profile to act on.
        knightLayout.setOnClickListener(null);
        fansGroupLayout.setOnClickListener(null);
        achievementLayout.setOnClickListener(null);

        // All data loads start only after the placeholders are in place, so a cached bind
        // overwrites them rather than being overwritten.
        loadProfile(refresh);
    }

    /**
     * Acts on the current dialog only; flag 3 is handled by that dialog's dismiss listener.
     */
    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onIndexChanged(int index) {

    }

    /**
     * Play tid set through setPlayTid; null or empty means openUserPage goes straight to the
     * personal page.
     */
    public String targetTid;

    @Override
    public void setPlayTid(String tid) {
        targetTid = tid;
    }

    /**
     * Call before show(): the room id is read when the mini profile request is built and when the
     * knight group screens open.
     */
    @Override
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    // The party-room card of oneself has no profile modes, host row or chat button: these parts
    // of the card interface ask nothing of it.
    @Override
    public void setProfileMode(int profileMode) {
    }

    @Override
    public void setHostUid(String hostUid) {
    }

    @Override
    public void setSelfAsHost(boolean selfAsHost) {
    }

    @Override
    public void setChatVisible(boolean visible) {
    }
}
