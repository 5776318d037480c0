/*
 * Builds a bottom dialog card for the signed-in user's own profile and fills it from up to four
 * network requests. show() drops any earlier dialog, inflates a fresh layout through buildView,
 * sizes the window by screen orientation, raises disturb state 3, resets every field to a
 * placeholder and then calls loadUserProfile. That method loads the user bean and a mini profile,
 * then loadRankUser and loadAchievementWall. Each response callback stops if the activity is gone
 * or finishing, and some also stop if the signed-in uid has changed. With flush false, beans
 * cached by an earlier show are rebound without a request. Taps reach onClick for views registered
 * in buildView, or method references attached in bindAnchorInfo.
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
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.SexAgeView;
import com.bralefen.views.TitleCardView;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps at most one live dialog. The view fields below point into the layout
 * inflated by the latest show() and are reassigned on every show.
 */
public class DialogUserProfileMySelfManager implements View.OnClickListener,IDialogUserProfileMySelfManager{
    private static final String TAG = DialogUserProfileMySelfManager.class.getSimpleName();
    /**
     * The dialog built by the latest show(). show() dismisses it if it is still showing, and
     * dismiss() and isShowing() treat null as not showing.
     */
    private Dialog dialog = null;
    /** Own cards shown by any manager: only the latest one's dismiss clears flag 3. */
    private static int cardsShown = 0;
    private Activity activity = null;
    /**
     * User bean returned by getUserById for the signed-in uid. It outlives a dialog, so a later
     * show with flush false rebinds it without a request. A null response also lands here and
     * forces a new request next time.
     */
    private AuchorBean anchorBean = null;
    /**
     * Compared with roomId in openPersonalActivity. Empty or equal to roomId opens the personal
     * page; anything else goes to the jump center.
     */
    public String playTid;
    /**
     * Sent as rid with the mini-profile request and passed to the knight-group screens. The
     * private-chat tap does nothing while it is empty.
     */
    private String roomId = "";
    /** The room's host and whether that is the signed-in user (the card is then the host's own). */
    private String hostUid;
    private boolean selfAsHost;
    /**
     * Fixed at construction. It picks the fan-club badge over the knight badge in buildView, hides
     * the area-controller icon, makes taps on name, avatar and uid do nothing, and is passed to
     * getUserById.
     */
    private boolean isMyself = false;
    /**
     * When it equals 3, bindAnchorInfo leaves the fan-club and knight badges without click
     * listeners. Any other value makes them open their screens.
     */
    private int profileMode;
    /**
     * Last mini-profile response. It supplies gift totals and the area-controller flag, and
     * updateMiniProfile rebinds it on a non-flush show.
     */
    private MiniProfileBean miniProfile = null;
    /**
     * Top gift contributor shown in the small avatar slot. showRankAvatar writes it and the avatar
     * tap reads its uid.
     */
    private AuchorBean cachedAnchor;
    /**
     * First entry of the contribution rank. Its is_hide value decides whether the avatar slot
     * accepts taps.
     */
    private RankGiftItemBean rankGiftItem;


    private ImageView copyIcon;//复制标志
    private RoundedImageView avatarImage;//头像图片
    private TextView uidText;//uid
    private View avatarLayout;//头像布局
    private SexAgeView sexAgeView;//性别年龄view
    private SimpleDraweeView nobleIcon;//贵族图标
    private GoldBorderRoundedView goldBorderView;//头像图片带挂件
    private SimpleDraweeView miniCardImage;//小卡片图
    public SimpleDraweeView virtualImageView;//虚拟形象

    private TextView nameText;//姓名
    /**
     * Despite its name, it shows the verified description set by setDisplayName. setSignatureStyle
     * picks its colour or gradient.
     */
    private TextView displayUidText;//签名
    private TextView locationText;  //所在地
    private TextView followingsText;//关注
    private TextView followersText; //粉丝
    public TextView chatButton; //私聊
    private TextView sendCountText; //送出
    /**
     * Visible only on the card's own-user branch of setGiftTotals, and only when the server marks
     * the send total as hidden.
     */
    private TextView sendHiddenText; //送出
    private TextView receiveCountText; //收到
    private TextView receiveHiddenText; //收到
    private ImageView areaControllerIcon;//区管标志

    private RelativeLayout charmLayout; //魅力布局
    private TextView charmLevelText;        //魅力等级
    private RelativeLayout knightLayout;    //骑士布局
    private TextView knightMembersText;     //骑士公会成员数
    private RelativeLayout fanClubLayout;   //粉丝团布局
    private TextView fanClubMembersText;    //粉丝团成员数
    private RelativeLayout achievementLayout;    //成就布局
    private TextView achievementCountText;    //成就数


    SimpleDraweeView charmLevelIcon;//魅力等级图标
    SimpleDraweeView knightIcon;//骑士等级图标
    SimpleDraweeView fanClubIcon;//粉丝团图标
    SimpleDraweeView achievementIcon;//成就图标


    /**
     * Only one of the normal and VIP level layouts is visible at a time. For VIP members,
     * flipViews swaps them on each tap.
     */
    RelativeLayout normalLevelLayout;
    SimpleDraweeView userLevelIcon;
    private TextView levelText; //等级
    RelativeLayout vipClubLayout;
    SimpleDraweeView vipLevelIcon;
    private TextView vipClubLevelText;
    /**
     * Cached achievement-wall response. It is bound only when its count is above zero.
     */
    private MiniAchievementWallBean achievementWall;


    private TextView channelVerifyText;//频道认证

    /**
     * Read only inside show(), so setChatVisible must run before show to take effect on that
     * dialog.
     */
    private boolean chatVisible = false;

    /**
     * When null, taps on the virtual image do nothing and the dialog stays open.
     */
    private DialogUserProfileManager.ClickVirtualListener virtualClickListener = null;


    public TextView noTagsView;
    public TextView tagMoreView;
    private TitleCardView titleCardView;    //勋章槽
    public TextView tagView5;
    public HorizontalScrollView tagScrollView;
    public TextView tagView1;
    public TextView tagView2;
    public TextView tagView3;
    public TextView tagView4;

    /**
     * Root of the layout inflated by the latest buildView. It becomes the dialog's content view.
     */
    private View rootView;

    /**
     * Only stores the arguments. The view fields stay null until show() runs buildView, so
     * view-touching methods such as setGiftTotals need a prior show.
     */
    public DialogUserProfileMySelfManager(Activity activity,boolean isMySelf){
        this.activity = activity;
        this.isMyself = isMySelf;
    }

    /**
     * Loads the signed-in user's gift-contribution rank from offset 0 and shows the first entry's
     * user in the avatar slot. A missing body, an empty rank, an entry without a user or a failed
     * request hides the slot. With flush false and a cached contributor, the cache is shown and no
     * request is sent.
     */
    private void loadRankUser(boolean flush){
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if(isActivityInvalid())
                    return;
                // Parses the response into RankGiftDataBean. A null result falls through to hiding
                // the slot.
                RankGiftDataBean dataBean =new EncryptBean<RankGiftDataBean>().parseString(response,RankGiftDataBean.class);
                if(dataBean != null){
                    ArrayList<RankGiftItemBean> data = dataBean.rank;
                    if(data != null && data.size() > 0){
                        // Only the top entry is used. With three ranked entries, entry 0 becomes
                        // rankGiftItem and its user is shown.
                        RankGiftItemBean rankItem = data.get(0);
                        rankGiftItem = rankItem;
                        if(rankGiftItem !=null&&rankGiftItem.user!=null){
                            AuchorBean user =rankGiftItem.user;
                            showRankAvatar(user);
                            return;
                        }
                    }
                }
                // Reached for a null bean, a null or empty rank list, or a top entry without a
                // user.
                avatarLayout.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject obj) {
                if(isActivityInvalid())
                    return;
                avatarLayout.setVisibility(View.GONE);
            }
        };

        // This check runs after the listener is built. On the cached path the listener is never
        // handed to a request.
        if(!flush && cachedAnchor != null){
            showRankAvatar(cachedAnchor);
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.RANK.PERSONAL_GIFT_CONTRIBUTION, params);
        HttpRequest httpRequest = new SecurityPostJsonRequest(url, listener);
        httpRequest.addSecurityPostParameter("offset", 0);
        // feed_uid and uid both carry the signed-in uid parsed as a long. A non-numeric uid is
        // sent as 0.
        httpRequest.addSecurityPostParameter("feed_uid", NumberUtils.parseLong(UserUtilsLite.getUid(), 0));
        httpRequest.addSecurityPostParameter("uid", NumberUtils.parseLong(UserUtilsLite.getUid(), 0));
        HttpClient.addRequest(httpRequest);
    }


    /**
     * Drives the loads behind show() with one flush flag. It binds or fetches the user bean, then
     * binds or fetches the mini profile, then starts the rank and achievement-wall loads, which
     * check their own caches. If the user-bean request fails, the placeholders set by show stay in
     * place.
     */
    private void loadUserProfile(boolean flush){
        ModelRequestListener<AuchorBean> listener = new ModelRequestListener<AuchorBean>() {

            @Override
            public void onResponse(AuchorBean arg0) {
                if(isActivityInvalid())
                    return;
                // Stored before the null check. A null response clears the cached bean, so the
                // next non-flush show sends a new request.
                anchorBean = arg0;
                if (anchorBean == null)
                    return;
                bindAnchorInfo();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AuchorBean obj) {

            }

            @Override
            public void onAsyncResponse(AuchorBean response) {

            }
        };

        // The cached path binds synchronously inside show(), after show has already written the
        // placeholders.
        if(!flush && anchorBean != null){
            bindAnchorInfo();
        }else{
            UserHttpManager.getInstance().getUserById(UserUtilsLite.getUid(), isMyself, listener);
        }

        // The uid is captured at request time. The mini-profile callbacks compare it with the
        // current uid and drop responses that arrive after the signed-in account has changed.
        final String uid=UserUtilsLite.getUid();

        ModelRequestListener<MiniProfileBean> miniProfileListener = new ModelRequestListener<MiniProfileBean>() {


            @Override
            public void onResponse(MiniProfileBean value) {
                if (isActivityInvalid())
                    return;
                if (!TextUtils.equals(uid, UserUtilsLite.getUid())) {
                    return;
                }
                if (value != null) {
                    miniProfile = value;
                    LivingLog.logInfo("devuser",miniProfile.toString());
                    updateMiniProfile();
                    // The virtual image loads only when the feature is enabled and the whole chain
                    // down to a non-empty screenshot exists. The vimage object is stored as the
                    // view's tag, which onClick later casts to VirtualHallImageInfo.
                    if(DialogUserProfileManager.isVirtualImageEnabled() && value.disRewardTotal != null && value.disRewardTotal.vimage != null && value.disRewardTotal.vimage.getCurrent() != null && !TextUtils.isEmpty(value.disRewardTotal.vimage.getCurrent().getScreenShot())){
                        virtualImageView.setTag(value.disRewardTotal.vimage);
                        FrescoImageLoader.getInstance().loadImage(virtualImageView, value.disRewardTotal.vimage.getCurrent().getScreenShot(),"user_dialog");
                    }
                } else {
                    // A null body is routed to onFailure with errno -1 and an empty message, so
                    // nothing is logged.
                    onFailure(null, -1, "", null);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, MiniProfileBean obj) {

                if (isActivityInvalid())
                    return;
                if (!TextUtils.equals(uid, UserUtilsLite.getUid())) {
                    return;
                }
                if(!TextUtils.isEmpty(msg)){
                    LivingLog.logInfo("devuser",msg);
                }
            }

            @Override
            public void onAsyncResponse(MiniProfileBean response) {

            }


        };
        if(!flush&&miniProfile!=null){
            updateMiniProfile();
        }
        else {
            // userid and uid both carry the signed-in uid. rid is roomId, which is an empty string
            // unless setRoomId ran first.
            ModelRequest request = new ModelRequest(1, HttpConstant.AreaController.MINI_PROFILE, miniProfileListener);
            request.addPostParameter("userid", UserUtilsLite.getUid());
            request.addPostParameter("uid", uid);
            request.addPostParameter("rid", roomId);
            HttpClient.addRequest(request);
        }
        // Both loads run on every call, whether or not the first two were served from cache.
        loadRankUser(flush);
        loadAchievementWall(flush);

    }

    /**
     * Asks for the signed-in user's own club info. If the user already belongs to a club, the
     * belongs screen opens with that info. Otherwise the club list opens for this room and the
     * given uid. A failure is only logged.
     */
    private void openKnightGroup(final String uid){
        NetManagerUtils.getMyClubInfo(new ModelRequestListener<KnightGroupMyClubInfo>() {

            @Override
            public void onResponse(KnightGroupMyClubInfo obj) {
                if (obj != null && obj.clubInfo != null) {
                    KnightGroupBelongsDialogActivity.start(activity, uid, roomId, obj);
                } else {
                    KnightGroupListDialogActivity.start(activity, roomId, uid);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, KnightGroupMyClubInfo obj) {
                LivingLog.logDebug("KnightGroupTag", String.format("LiveMoreMenuView getMyClubInfo msg:%s", msg));
            }

            @Override
            public void onAsyncResponse(KnightGroupMyClubInfo response) {

            }
        });
    }

    /**
     * An empty playTid, or one equal to roomId, opens the personal page for uid. Otherwise the
     * jump center opens with the playtid extra, for example roomId A with playTid B. That jump
     * needs a loaded anchorBean, and without one nothing happens.
     */
    private void openPersonalActivity(String uid) {
        if(isActivityInvalid())
            return;
        if(TextUtils.isEmpty(playTid)||TextUtils.equals(roomId,playTid)) {
            PersonalActivity.start(activity, uid, "", 0);
        }
        else {
            if (anchorBean != null&&!TextUtils.isEmpty(playTid)) {
                Intent intent20=new Intent(activity, ActivityJumpCenter.class);
                intent20.putExtra("playtid", playTid);
                activity.startActivity(intent20);
            }
        }
    }

    /**
     * Records the entrance event, then opens the achievement page in the in-app web container,
     * aimed at the signed-in uid with the given title colours.
     */
    private void openAchievements(){
        if(activity != null){
            EventAgentWrapper.onEvent(activity, "MINICARD_chengjiu_entrance");
            JumpUtils.H5Inner f = JumpUtils.H5Inner.create(H5UrlConstants.ACHIEVEMENT);
            f.setTargetUid(UserUtilsLite.getUid());
            f.setTitleBackgroundColor(com.qihoo.qchat.R.color.color_gray_222222);
            f.setTitleTextColor(com.qihoo.qchat.R.color.color_white_ffffff);
            f.start();
        }
    }

    /**
     * Opens the personal page for the given uid without the playTid routing of
     * openPersonalActivity. The avatar slot uses it for the ranked contributor.
     */
    private void openPersonalActivityDirect(String uid) {
        if(isActivityInvalid())
            return;
        PersonalActivity.start(activity, uid, "",0);
    }

    /**
     * Without a login token it sends the user to login. Otherwise it shows the fans-group dialog
     * for the given bean. The listener that calls it is attached only after anchorBean has been
     * bound.
     */
    private void openFansGroup(AuchorBean mAuchorBean) {
        if (activity==null ) {
            return;
        }
        if (!UserUtilsLite.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(activity);
        }
        else {
            if(!(activity instanceof Activity)) {
                return;
            }
             boolean isMy = UserUtilsLite.getUid().equals(mAuchorBean.uid);
            FansGroupDialogFragment.showDialog(activity,mAuchorBean);
        }

    }

    /**
     * Inflates one layout for portrait and another for every other orientation, then looks up the
     * views and wires the click targets handled by onClick. It then picks the badge layouts by
     * isMyself and applies the number typeface. The configuration hides are applied last, so they
     * override the visibility set earlier.
     */
    private void buildView() {
        int layoutId = R.layout.no;
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            layoutId = R.layout.np;
        }
        rootView = LayoutInflater.from(activity).inflate(layoutId, null);
        goldBorderView = (GoldBorderRoundedView) rootView.findViewById(R.id.elz);
        miniCardImage = (SimpleDraweeView) rootView.findViewById(R.id.k5);
        nameText = (TextView) rootView.findViewById(R.id.emn);
        displayUidText = (TextView) rootView.findViewById(R.id.dis);
        locationText = (TextView) rootView.findViewById(R.id.b3g);
        followingsText = (TextView) rootView.findViewById(R.id.e63);
        followersText = (TextView) rootView.findViewById(R.id.amt);
        rootView.findViewById(R.id.bov);
        avatarLayout = rootView.findViewById(R.id.bno);
        // The avatar slot starts hidden and shows only once showRankAvatar has a contributor.
        avatarLayout.setVisibility(View.GONE);
        avatarImage = (RoundedImageView) rootView.findViewById(R.id.b_l);
        uidText = (TextView) rootView.findViewById(R.id.ehn);
        copyIcon = (ImageView) rootView.findViewById(R.id.e8b);
        sexAgeView = (SexAgeView) rootView.findViewById(R.id.bbr);
        nobleIcon = rootView.findViewById(R.id.dbz);
        sendCountText = rootView.findViewById(R.id.e6z);
        receiveCountText = rootView.findViewById(R.id.e6u);
        areaControllerIcon = (ImageView) rootView.findViewById(R.id.b8j);
        titleCardView = (TitleCardView) rootView.findViewById(R.id.cvg);
        rootView.findViewById(com.qihoo.qchatkit.R.id.root_layout).setOnClickListener(this);
        goldBorderView.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        uidText.setOnClickListener(this);
        nameText.setOnClickListener(this);
        tagScrollView = (HorizontalScrollView)rootView.findViewById(R.id.dpv);
        tagView1 = (TextView)rootView.findViewById(R.id.c8b);
        tagView2 = (TextView)rootView.findViewById(R.id.c8d);
        tagView3 = (TextView)rootView.findViewById(R.id.c8k);
        tagView4 = (TextView)rootView.findViewById(R.id.c8c);
        tagView5 = (TextView)rootView.findViewById(R.id.c8a);
        tagMoreView = (TextView)rootView.findViewById(R.id.c8_);
        // The more-tags view is hidden here, and bindTags never shows it.
        tagMoreView.setVisibility(View.GONE);
        noTagsView = (TextView)rootView.findViewById(R.id.eb7);
        chatButton = (TextView)rootView.findViewById(R.id.e44);
        chatButton.setOnClickListener(this);
        sendHiddenText = (TextView) rootView.findViewById(R.id.e70);
        receiveHiddenText = (TextView) rootView.findViewById(R.id.e6v);
        charmLayout = (RelativeLayout) rootView.findViewById(R.id.d81);
        knightLayout = (RelativeLayout) rootView.findViewById(R.id.d8p);
        fanClubLayout = (RelativeLayout) rootView.findViewById(R.id.d8b);
        achievementLayout = (RelativeLayout) rootView.findViewById(R.id.d7z);
        // The own card shows the fan-club badge instead of the knight badge. bindAnchorInfo can
        // later make the knight badge visible again when the user has a club.
        if(isMyself){
            knightLayout.setVisibility(View.GONE);
            fanClubLayout.setVisibility(View.VISIBLE);
        }
        else {
            knightLayout.setVisibility(View.VISIBLE);
            fanClubLayout.setVisibility(View.GONE);
        }


        normalLevelLayout = (RelativeLayout) rootView.findViewById(R.id.d9k);
        userLevelIcon = (SimpleDraweeView) rootView.findViewById(R.id.dc5);
        levelText = (TextView) rootView.findViewById(R.id.eho);
        vipClubLayout = (RelativeLayout) rootView.findViewById(R.id.d9l);
        vipLevelIcon = (SimpleDraweeView) rootView.findViewById(R.id.dc6);
        vipClubLevelText = (TextView) rootView.findViewById(R.id.ehs);
        charmLevelIcon = (SimpleDraweeView) rootView.findViewById(R.id.dbj);
        fanClubIcon = (SimpleDraweeView) rootView.findViewById(R.id.dbo);
        knightIcon = (SimpleDraweeView) rootView.findViewById(R.id.dbw);
        achievementIcon = (SimpleDraweeView) rootView.findViewById(R.id.dbi);


        charmLevelText = (TextView) rootView.findViewById(R.id.e1t);
        fanClubMembersText = (TextView) rootView.findViewById(R.id.e5n);
        knightMembersText = (TextView) rootView.findViewById(R.id.e90);
        achievementCountText = (TextView) rootView.findViewById(R.id.e15);
        ((TextView) rootView.findViewById(R.id.e16)).setText(AppEnvLite.getContext().getResources().getString(R.string.bis));
        levelText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        vipClubLevelText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        charmLevelText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        fanClubMembersText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        knightMembersText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        achievementCountText.setTypeface(GlobalFunctionsLite.getNumberTypeface());


        channelVerifyText = (TextView) rootView.findViewById(R.id.ehw);

        if(Utils.shouldHideMiniCard(activity)){
            clearMiniCardImage();
        }else{
            // An empty url hides the mini-card image until bindAnchorInfo supplies the bean's url.
            loadMiniCardImage("");
        }
        virtualImageView = (SimpleDraweeView) rootView.findViewById(R.id.acr);
        virtualImageView.setOnClickListener(this);
        // The enable check runs first, so hideVirtualImage wins and sets INVISIBLE. INVISIBLE
        // keeps the view's space in the layout.
        if(DialogUserProfileManager.isVirtualImageEnabled()){
            virtualImageView.setVisibility(View.VISIBLE);
        }
        if(XpackConfig.INSTANCE.hideVirtualImage()){
            virtualImageView.setVisibility(View.INVISIBLE);
        }
        // Runs after the isMyself choice, so this configuration hides all three group badges
        // whatever that choice was.
        if(XpackConfig.INSTANCE.hideGroupBadges()){
            charmLayout.setVisibility(View.GONE);
            knightLayout.setVisibility(View.GONE);
            fanClubLayout.setVisibility(View.GONE);
        }
        if(XpackConfig.INSTANCE.hideOptionalPanel()){
            rootView.findViewById(R.id.c0p).setVisibility(View.GONE);
        }
        if(XpackConfig.INSTANCE.hideOptionalRow()){
            rootView.findViewById(R.id.c0o).setVisibility(View.GONE);
        }
    }

    /**
     * Every network callback here except openKnightGroup's checks this before touching views.
     */
    private boolean isActivityInvalid(){
        return activity==null||activity.isFinishing();
    }

    /**
     * Attached to the VIP layout. It rotates the VIP layout out and the normal level layout in, so
     * tapping the VIP level shows the normal level.
     */
    private void flipToVip(View view) {
        flipViews(vipClubLayout, normalLevelLayout);
    }

    /**
     * Attached to the normal level layout for VIP members. It rotates the normal layout out and
     * the VIP layout back in.
     */
    private void flipToNormal(View view) {
        flipViews(normalLevelLayout, vipClubLayout);
    }

    /**
     * Opens the fans-group dialog for the bound bean and then closes this card.
     */
    private void onFansGroupClick(View view) {
        openFansGroup(anchorBean);
        dismiss();
    }

    private void onAchievementClick(View view) {
        openAchievements();
        dismiss();
    }

    /**
     * Without a token it only jumps to login and leaves the card open. This listener is attached
     * only when anchorBean has a knight club id, so anchorBean.uid is read from a bound bean.
     */
    private void onKnightGroupClick(View view) {
        if (!UserUtilsLite.hasToken()) {
            jumpToLogin();
            return;
        }
        if(activity != null){
            openKnightGroup(anchorBean.uid);
            dismiss();
        }
    }




    /**
     * Hides the mini-card view and rebinds it with an empty url. Used when
     * Utils.shouldHideMiniCard says the card image must not show.
     */
    private void clearMiniCardImage() {
        miniCardImage.setVisibility(View.GONE);
        FrescoImageLoader.getInstance().loadImage(miniCardImage, "", "user_dialog");
    }

    /**
     * Runs two 100 ms rotationX animations in sequence. view1 turns from 0 to 90 degrees until it
     * is edge-on. When that ends, view1 is gone, view2 is made visible, and view2 turns from -90
     * to 0, about 200 ms in all.
     */
    private void flipViews(final View view1, final View view2) {
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(view1, "rotationX", 0, 90);
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(view2, "rotationX", -90, 0);
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                animator2.setDuration(100).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator1.setDuration(100).start();
    }

    /**
     * Does nothing while the activity is null or finishing.
     */
    private void jumpToLogin() {
        if (!isActivityInvalid())
            ActivityJumpUtils.jumpLoginActivity(activity);
    }

    /**
     * Null totals show 0 sent and 0 received. A missing display_config leaves the texts as they
     * are. When display_config.self is set, both totals are formatted and each hidden marker shows
     * if that side is hidden. Otherwise a hidden side shows the server string unformatted, a
     * visible side is formatted, and both markers are hidden.
     */
    public void setGiftTotals(MiniGiftBean disRewardTotal) {
        if (disRewardTotal == null) {
            sendCountText.setText("0");
            receiveCountText.setText("0");
            return;
        }
        DisplayConfigBean displayConfig = disRewardTotal.display_config;
        if (displayConfig == null) {
            return;
        }
        if (displayConfig.self) {
            sendCountText.setText(NumberUtils.formatAmount(disRewardTotal.display_totalsend));
            sendHiddenText.setVisibility(displayConfig.hidden_sender ? View.VISIBLE : View.GONE);

            receiveCountText.setText(NumberUtils.formatAmount(disRewardTotal.display_totalreceive));
            receiveHiddenText.setVisibility(displayConfig.hidden_receiver ? View.VISIBLE : View.GONE);
        } else {
            sendCountText.setText(displayConfig.hidden_sender?disRewardTotal.display_totalsend:NumberUtils.formatAmount(disRewardTotal.display_totalsend));
            receiveCountText.setText(!displayConfig.hidden_receiver ? NumberUtils.formatAmount(disRewardTotal.display_totalreceive) : disRewardTotal.display_totalreceive);
            sendHiddenText.setVisibility(View.GONE);
            receiveHiddenText.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the cached mini profile: gift totals first, then the area-controller icon. The icon is
     * always hidden on the own card and shown on other cards only when the profile reports an area
     * controller.
     */
    private void updateMiniProfile() {
        if(miniProfile==null){
            return;
        }
        setGiftTotals(miniProfile.disRewardTotal);
        if (isMyself) {
            // 如果是自己，则没有这些内容
            areaControllerIcon.setVisibility(View.GONE);
        } else {
            if (miniProfile.isMiniUserAreaController()) {
                areaControllerIcon.setVisibility(View.VISIBLE);
            } else {
                areaControllerIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The count is shown through NumberUtils.formatCount rather than as a raw integer.
     */
    private void setFollowersCount(int count) {
        followersText.setText(NumberUtils.formatCount(count));
    }

    private void setFollowingsCount(int count) {
        followingsText.setText(NumberUtils.formatCount(count));
    }

    /**
     * Caches the contributor first, so the avatar tap opens whatever was last shown, even when the
     * slot is then hidden. The hideRankAvatar configuration keeps the slot gone. The enabled state
     * changes only when rankGiftItem exists, so a cached rebind keeps the earlier enabled state.
     */
    private void showRankAvatar(AuchorBean anchor) {
        cachedAnchor = anchor;
        if (cachedAnchor == null) {
            avatarLayout.setVisibility(View.GONE);
        } else {
                if (XpackConfig.INSTANCE.hideRankAvatar()) {
                    avatarLayout.setVisibility(View.GONE);
                } else {
                    avatarLayout.setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadImage(avatarImage, cachedAnchor.avatar, "user_avatar");
                    if (rankGiftItem != null) {
                        // 当is_hide为1时 代表隐身 此时不可点击头像
                        avatarLayout.setEnabled(rankGiftItem.is_hide != 1);
                    }
                }

        }
    }


    /**
     * Copies every field of anchorBean onto the card. It sets gender, noble icon, mini card,
     * avatar border, name, description and its style, counts, location, up to five tags, title
     * card, channel verify text, level layouts, fan-club, achievement, knight and charm badges.
     * Fields the bean lacks keep the placeholders written by show().
     */
    private void bindAnchorInfo() {
        if (anchorBean == null){
            return;
        }
        sexAgeView.setSizeDp(10);
        // The age argument is 0 here, so only the gender comes from the bean.
        sexAgeView.setGenderAge(anchorBean.gender, 0);
        if (anchorBean.noble != null&&TextUtils.isEmpty(anchorBean.noble.icon) == false) {
            nobleIcon.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(nobleIcon, anchorBean.noble.icon, "user_dialog");
        } else {
            nobleIcon.setVisibility(View.GONE);
        }
        loadMiniCard();
        goldBorderView.setAuthor(anchorBean, false, true);
        nameText.setText(anchorBean.getVerifiedName());
        setDisplayName(anchorBean.getVerifiedDes());
        setFollowingsCount(anchorBean.followings);
        setFollowersCount(anchorBean.followers);
        setLocation(anchorBean.location);
        setSignatureStyle(anchorBean.signature_style);
        // Tags come from tags.makings when both exist. Otherwise the empty list makes bindTags
        // show the no-tags view.
        List<String> bList = new ArrayList<>();
        if (anchorBean.tags != null && anchorBean.tags.makings != null) {
            bList.addAll(anchorBean.tags.makings);
        }
        bindTags(bList);
        bindTitleCard();
        String channelVerifyTextStr = anchorBean.channel_verify_text;
        if(TextUtils.isEmpty(channelVerifyTextStr)){
            channelVerifyText.setVisibility(View.GONE);
        }else{
            channelVerifyText.setVisibility(View.VISIBLE);
            channelVerifyText.setText(channelVerifyTextStr);
        }

        // A VIP member starts on the VIP layout, and both layouts get flip listeners so taps
        // alternate between them. A non-VIP member sees only the normal layout, with its listener
        // cleared.
        if (anchorBean.isVIPClub()) {
            normalLevelLayout.setVisibility(View.GONE);
            vipClubLayout.setVisibility(View.VISIBLE);
            vipClubLevelText.setText(String.valueOf(anchorBean.getVipClubLevel()));
            vipClubLayout.setOnClickListener(this::flipToVip);
            normalLevelLayout.setOnClickListener(this::flipToNormal);
        } else {
            normalLevelLayout.setVisibility(View.VISIBLE);
            vipClubLayout.setVisibility(View.GONE);
            normalLevelLayout.setOnClickListener(null);
        }
        // Written for every member, including VIP members whose normal layout starts hidden, so a
        // flip shows a current level.
        levelText.setText(String.valueOf(anchorBean.level));
        if (anchorBean.level_icon != null) {
            if (!TextUtils.isEmpty(anchorBean.level_icon.vip)) {
                FrescoImageLoader.getInstance().loadImage(vipLevelIcon, anchorBean.level_icon.vip, "user_dialog");
            }
            if (!TextUtils.isEmpty(anchorBean.level_icon.user)) {
                FrescoImageLoader.getInstance().loadImage(userLevelIcon, anchorBean.level_icon.user, "user_dialog");
            }
            if (!TextUtils.isEmpty(anchorBean.level_icon.charm)) {
                FrescoImageLoader.getInstance().loadImage(charmLevelIcon, anchorBean.level_icon.charm, "user_dialog");
            }
        }
        // A missing fan club leaves the members text at the 0 placeholder from show().
        if (anchorBean.fan_club != null) {
            if (!TextUtils.isEmpty(anchorBean.fan_club.icon)) {
                FrescoImageLoader.getInstance().loadImage(fanClubIcon, anchorBean.fan_club.icon, "user_dialog");
            }
            fanClubMembersText.setText(String.valueOf(anchorBean.fan_club.members));
        }
        if (profileMode != 3) {
            fanClubLayout.setOnClickListener(this::onFansGroupClick);
        } else {
            fanClubLayout.setOnClickListener(null);
        }
        //成就
        achievementLayout.setOnClickListener(this::onAchievementClick);
        // The knight badge shows only when group badges are not hidden and the bean has a
        // non-empty club id. This check can make the badge visible even on the own card.
        if (!XpackConfig.INSTANCE.hideGroupBadges()) {
            if (anchorBean.knight_info != null && !TextUtils.isEmpty(anchorBean.knight_info.clubId)) {
                knightLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(anchorBean.knight_info.icon)) {
                    FrescoImageLoader.getInstance().loadImage(knightIcon, anchorBean.knight_info.icon, "user_dialog");
                }
                knightMembersText.setText(String.valueOf(anchorBean.knight_info.clubMembers));
                if (profileMode != 3) {
                    knightLayout.setOnClickListener(this::onKnightGroupClick);
                } else {
                    knightLayout.setOnClickListener(null);
                }
            } else {
                knightLayout.setVisibility(View.GONE);
            }
        } else {
            knightLayout.setVisibility(View.GONE);
        }
        // The charm badge needs group badges enabled and a charm level of at least 1. A level of 0
        // hides it.
        if (!XpackConfig.INSTANCE.hideGroupBadges() && anchorBean.charmlevel >= 1) {
            charmLayout.setVisibility(View.VISIBLE);
            charmLevelText.setText(String.valueOf(anchorBean.charmlevel));
        } else {
            charmLayout.setVisibility(View.GONE);
        }
    }



    /**
     * An empty url hides the image. Any other url makes the view visible and loads that url.
     */
    private void loadMiniCardImage(String url) {
        if(TextUtils.isEmpty(url)){
            miniCardImage.setVisibility(View.GONE);
        }else{
            miniCardImage.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(miniCardImage, url, "user_dialog");
        }
    }



    /**
     * An empty location falls back to a default string. show() writes a different string as the
     * loading placeholder.
     */
    private void setLocation(String location) {
        if(TextUtils.isEmpty(location))
            location = StringUtils.getString(R.string.clq);
        locationText.setText(location);
    }

    /**
     * A non-empty display_uid wins and paints the text with a horizontal two-colour gradient.
     * Otherwise signature_style picks a flat pink and false picks grey. The shader is cleared in
     * both flat branches because a paint shader takes precedence over the text colour.
     */
    private void setSignatureStyle(boolean signature_style) {
        if (anchorBean != null && !TextUtils.isEmpty(anchorBean.display_uid)) {
            // The gradient spans from x 0 to the view's width at the moment of the call, clamped
            // beyond both ends.
            LinearGradient mLinearGradient = new LinearGradient(0, 0, displayUidText.getWidth(), 0, Color.parseColor("#FFFF2398"), Color.parseColor("#FFFF962A"), Shader.TileMode.CLAMP);
            displayUidText.getPaint().setShader(mLinearGradient);
        } else if (signature_style) {
            displayUidText.getPaint().setShader(null);
            displayUidText.setTextColor(Color.parseColor("#FFFF51AE"));
        } else {
            displayUidText.getPaint().setShader(null);
            displayUidText.setTextColor(Color.parseColor("#FF999999"));
        }
    }

    /**
     * An empty description falls back to the stored default verified description. show() calls
     * this with an empty string to reset it.
     */
    private void setDisplayName(String displayName) {
        if (TextUtils.isEmpty(displayName)) {
            displayUidText.setText(PreferenceManager.getDefaultVerifiedDes());
        } else {
            displayUidText.setText(displayName);
        }
    }

    /**
     * The medal slot shows only for a bean whose title card is valid, and is hidden otherwise.
     */
    private void bindTitleCard() {
        if (anchorBean != null && anchorBean.isTitleCardValid()) {
            titleCardView.setVisibility(View.VISIBLE);
            titleCardView.setTitleCard(anchorBean.getTitleCardBean());
        } else {
            titleCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Requires a non-null achievementWall. Both callers reach this only after checking that its
     * count is above zero. The hideAchievement configuration hides the whole layout instead.
     */
    private void bindAchievementWall() {
        if(XpackConfig.INSTANCE.hideAchievement()){
            achievementLayout.setVisibility(View.GONE);
        }else {
            achievementLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(achievementWall.icon)) {
                FrescoImageLoader.getInstance().loadImage(achievementIcon, achievementWall.icon, "user_dialog");
            }
            achievementCountText.setText(String.valueOf(achievementWall.count));
        }
    }


    /**
     * Hides all five tag views and shows one per tag in list order. Extra tags are ignored, so
     * seven tags show the first five. An empty or null list hides the scroller and shows the
     * no-tags view.
     */
    private void bindTags(List<String> tags){
        tagView1.setVisibility(View.GONE);
        tagView2.setVisibility(View.GONE);
        tagView3.setVisibility(View.GONE);
        tagView4.setVisibility(View.GONE);
        tagView5.setVisibility(View.GONE);
        tagScrollView.setVisibility(View.GONE);
        if(tags != null && tags.size() > 0){
            tagScrollView.setVisibility(View.VISIBLE);
            noTagsView.setVisibility(View.GONE);
            int size = tags.size();
            for(int i = 0 ; i< 5 && i < size;i++){
                String tag = tags.get(i);
                if(i ==0){
                    tagView1.setVisibility(View.VISIBLE);
                    tagView1.setText(tag);
                }else if(i ==1){
                    tagView2.setVisibility(View.VISIBLE);
                    tagView2.setText(tag);
                }else if(i ==2){
                    tagView3.setVisibility(View.VISIBLE);
                    tagView3.setText(tag);
                }else if(i ==3){
                    tagView4.setVisibility(View.VISIBLE);
                    tagView4.setText(tag);
                }else if(i == 4){
                    tagView5.setVisibility(View.VISIBLE);
                    tagView5.setText(tag);
                }
            }

        }else{
            tagScrollView.setVisibility(View.GONE);
            noTagsView.setVisibility(View.VISIBLE);
        }

        // Posted 200 ms later so the scroll runs after the newly shown tags have been laid out. It
        // then scrolls the strip to its right end.
        tagScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(tagScrollView != null){
                    tagScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }
        },200);

    }



    /**
     * Utils.shouldHideMiniCard takes precedence over the bean's url. An empty url from the bean
     * also hides the image.
     */
    private void loadMiniCard(){
        if(Utils.shouldHideMiniCard(activity)){
            clearMiniCardImage();
        }else{
            loadMiniCardImage(anchorBean.getMiniCardUrl());
        }
    }

    /**
     * With flush false and a cached wall, it binds only when the count is above zero and sends no
     * request. The request body is a JSON object holding the signed-in uid. A response with a
     * missing body or a count of zero or less is routed to onFailure with an empty message, so
     * nothing is logged and the placeholder stays.
     */
    private void loadAchievementWall(boolean flush){
        if(!flush && achievementWall != null){
            if(achievementWall.count > 0){
                bindAchievementWall();
            }
            return;
        }
        final String uid =UserUtilsLite.getUid();
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                if(isActivityInvalid())
                    return;
                if (!TextUtils.equals(uid, UserUtilsLite.getUid())) {
                    return;
                }
                if (response != null) {
                    achievementWall = ModelRequest.parseBean(response.toString(), MiniAchievementWallBean.class);
                    LivingLog.logInfo(TAG, "===getAchievementWall===response:" + response.toString());
                    if(achievementWall != null && achievementWall.count > 0){
                        bindAchievementWall();
                    }else{
                        onFailure(null, -1, "", response);
                    }
                } else {
                    onFailure(null, -1, "", response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject obj) {

                if(isActivityInvalid())
                    return;
                if (!TextUtils.equals(uid, UserUtilsLite.getUid())) {
                    return;
                }
                if(!TextUtils.isEmpty(msg)){
                    LivingLog.logFormat(TAG, "===getAchievementWall===error:", msg);
                }
            }
        };
        JSONObject param = new JSONObject();
        try {
            param.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.addRequest(new JsonPostRequest(HttpConstant.AchievementWall.ACHIEVEMENT_WALL, listener, param.toString()));
    }

    /**
     * Read only when bindAnchorInfo runs, so it must be set before show for the badges' click
     * behaviour.
     */
    @Override
    public void setProfileMode(int profileMode) {
        this.profileMode = profileMode;
    }

    @Override
    public void setVirtualClickListener(DialogUserProfileManager.ClickVirtualListener listener) {
        this.virtualClickListener = listener;
    }

    @Override
    public void show(boolean flush, boolean showAnim) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        buildView();

        dialog = new Dialog(activity, com.qihoo.qchatkit.R.style.UserMiniDialog);
        // Each show takes the next number. For example, a second show makes cardsShown 2, so when
        // the first card's dismiss listener runs it sees 1, not 2, and leaves the state set for
        // the newer card.
        final int card = ++cardsShown;
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(rootView);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (card == cardsShown) {
                    DialogDisturbWatcher.getInstance().setDisturbState(3, false);
                }
            }
        });
        // The hideChatButton configuration wins over setChatVisible. Both hidden cases use
        // INVISIBLE, which keeps the button's space.
        if(XpackConfig.INSTANCE.hideChatButton()){
            chatButton.setVisibility(View.INVISIBLE);
        }
        else {
            chatButton.setVisibility(chatVisible ? View.VISIBLE : View.INVISIBLE);
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtils.getScreenWidth();
        // In portrait the card fills the width and sits at the bottom. In any other orientation it
        // is 375 dp wide at the bottom, and the height always wraps the content.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = KMusicManager.dpToPx(375);
            params.gravity = Gravity.BOTTOM;
        }

        window.setAttributes(params);
        // Set just before the dialog shows. The dismiss listener above clears it only for the
        // latest card.
        DialogDisturbWatcher.getInstance().setDisturbState(3, true);
        dialog.show();
        setDisplayName("");
        setLocation(StringUtils.getString(R.string.tv));
        setFollowingsCount(0);
        setFollowersCount(0);
        knightLayout.setVisibility(View.GONE);
        charmLayout.setVisibility(View.GONE);
        levelText.setText("0");
        charmLevelText.setText("0");
        fanClubMembersText.setText("0");
        knightMembersText.setText("0");
        achievementCountText.setText("0");
        channelVerifyText.setVisibility(View.GONE);
        knightLayout.setOnClickListener(null);
        fanClubLayout.setOnClickListener(null);
        achievementLayout.setOnClickListener(null);
        setGiftTotals(null);
        sexAgeView.setVisibility(View.GONE);
        nobleIcon.setVisibility(View.GONE);
        areaControllerIcon.setVisibility(View.GONE);
        // Without a display uid, a fixed prefix plus the raw uid shows in grey and the copy icon
        // is hidden. With one, the display uid shows in orange-red with the copy icon.
        if(TextUtils.isEmpty(UserUtilsLite.getDisplayUid())){
            uidText.setText(StringUtils.getString(R.string.tc)+UserUtilsLite.getUid());
            uidText.setTextColor(Color.parseColor("#999999"));
            copyIcon.setVisibility(View.GONE);
        }else{
            copyIcon.setVisibility(View.VISIBLE);
            uidText.setText(UserUtilsLite.getDisplayUid());
            uidText.setTextColor(Color.parseColor("#FF4C26"));
        }
        loadUserProfile(flush);
    }

    /**
     * Safe to call before any show. It fires the dismiss listener that may clear the disturb
     * state.
     */
    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void setChatVisible(boolean visible) {
        this.chatVisible = visible;
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void setPlayTid(String playTid) {
        this.playTid = playTid;
    }

    @Override
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void setHostUid(String hostUid) {
        this.hostUid = hostUid;
    }

    @Override
    public void setSelfAsHost(boolean selfAsHost) {
        this.selfAsHost = selfAsHost;
    }

    /**
     * Dispatches taps on the views registered in buildView. The badge and level layouts use their
     * own listeners set in bindAnchorInfo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.qihoo.qchatkit.R.id.root_layout:
                dismiss();
                break;

            case R.id.elz:
            case R.id.emn:
            case R.id.ehn:
                // On the own card, taps on the avatar border, name and uid do nothing.
                if(!isMyself)
                openPersonalActivity(UserUtilsLite.getUid());
                break;
            case R.id.bno:{//直接跳转到个人信息页面
                // Opens the ranked contributor's personal page. The slot is disabled when that
                // contributor is hidden, so this does not fire then.
                AuchorBean rankAnchor = cachedAnchor;
                if (rankAnchor != null) {
                    openPersonalActivityDirect(rankAnchor.uid);
                }
            }
                break;
            case R.id.acr:// 虚拟形象
                if (virtualClickListener != null) {
                    // The tag is set only by the mini-profile callback. Before that it is null,
                    // and null is passed to the listener.
                    VirtualHallImageInfo virtualHallImageInfo = (VirtualHallImageInfo) v.getTag();
                    virtualClickListener.onClickVirtual(UserUtilsLite.getRealnameOrNickname(), virtualHallImageInfo);
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
                break;
            case R.id.e44://点击私聊
                if(!UserUtilsLite.hasToken()){
                    jumpToLogin();
                    return;
                }
                // Opens the private-chat page in dialog mode with a transparent background and no
                // title bar. Without a room id the tap does nothing.
                if (!TextUtils.isEmpty(roomId)) {
                    String chatUrl = StringUtils.getPrivateChatUrl(true);
                    JumpUtils.H5Inner f = JumpUtils.H5Inner.create(chatUrl);
                    f.setUserId(UserUtilsLite.getUid());
                    f.setRoomId(roomId);
                    f.setShowTitleBar(false);
                    f.setTransparentBackground(true);
                    f.setDialogMode(true);
                    f.start();
                }
                break;
        }

    }
}
