package com.bralefen.detail;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import androidx.fragment.app.FragmentActivity;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.KnightBean;
import com.bralefen.bean.StreamBean;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.refactor.ChatPushSupport;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.callback.KAudienceSelectedCallBack;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.secretlive.SecretLiveView;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.liveflyscreenview.FlyCommentManager;
import com.bralefen.views.live.LiveLoadingView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.main.MainActivity;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.PlayView;
import com.prinono.zego.SyncValue;
import com.prinono.zego.bean.CommentBean;
import com.prinono.zego.bean.LinkCompatBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;

public class WatchesListActivity extends BaseFragmentActivity implements WeakHandler.IHandler,
        ActivityRotateHelper.RotateListener, MountsManager.MountCallBack, NobleIdGlobalState.NobleIdStateListener,
        LiveLayoutManager.LayoutChangeListener, LinkWatchWrapperListener, PersonalFansGroupFragment.EnvAware,
        CaptionFragment.OnFragmentInteractionListener, MultiSyncListener, GiftExtraTitleManager.GiftExtraTitleListener,
        LianmaiPkManagerProvider, IWarningListener, FansGroupTargetFragment.TaskGiftDialog {

    public String liveId;

    public String pendingTag;

    private String extraInfo;

    private PlayView playView;

    private VerticalViewPager viewPager;

    private LiveFeed liveFeed;

    private String liveRoomId;

    private IVideoRenderViewInterface renderView;

    private String sn;

    private LiveLoadingView loadingView;

    private String usign;

    private String extraTag;

    private EditInputView inputView;

    public SecretLiveView secretLiveView;

    private WatchTaskManager watchTaskManager;

    public volatile boolean isDestroyed = false;

    private AuchorBean anchorBean = new AuchorBean();

    private WeakHandler handler = new WeakHandler(this);

    private boolean handled = false;

    private ModeDispatch modeDispatch = new ModeDispatch();

    private ChatPushSupport chatPushSupport = new ChatPushSupport(this);

    private LiveFeed defaultFeed = new LiveFeed();

    private String pendingText = "";

    private int retryCount = 0;

    private boolean ready;

    public void sendChatMessage(String r, String sourceStr, String text, int type, String songId, boolean fromEditView, int hotWord) {

        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Type 250 text longer than 40 characters is rejected before any request is made, and the
        // send button is re-enabled so the user can edit and retry.
        if (type == 250 && !TextUtils.isEmpty(text)
                && text.length() > 40) {
            ToastUtils.showShort(BaseApplication.getContext(), StringUtils.getString(R.string.aqy));
            inputView.setSendEnable(true);
            return;
        }
        final ChatMsg msg = new ChatMsg();
        msg.type = 9;
        msg.mRelateId = r;
        msg.roomId = r;
        msg.text = text;
        msg.flyColor = FlyCommentManager.getInstance().getFlyColor();
        msg.flyIcon = FlyCommentManager.getInstance().getFlyIcon();
        msg.flyType = FlyCommentManager.getInstance().getFlyType();
        msg.isSender = true;
        AuchorBean author = CreateAuthorBeanHelper.create(true);
        msg.mAuthorBean = author;
        // With fake uids enabled, the sender's uid is replaced by fake_uid so the locally shown
        // message matches the identity the server sees. An empty fake_uid leaves the real uid in
        // place.
        if (UserUtils.useFakeUid() && !TextUtils.isEmpty(author.fake_uid)) {
            author.uid = author.fake_uid;
        }

        author.role_icon = UserUtilsLite.getRoleIcon();

        if (anchorBean != null) {
            author.club = FansGroupManager.getInstance().getClubInfo(anchorBean.getUid());
        }

        if (!TextUtils.isEmpty(songId)) {
            KMusicManager.getInstance().selectSong(r, songId, (KAudienceSelectedCallBack) null);
            msg.songid = NumberUtils.parseInt(songId, 0);
        }
        // Type 250 messages always go to the server with errors shown; they are not echoed locally
        // until onResponse adds them.
        if (type == 250) {
            postComment(r, sourceStr, text, type, msg, true, songId, fromEditView, hotWord);
        } else {
            // When hasCount() holds, the message is shown locally at once and sent to the server
            // only if the recommend interval has elapsed, with server errors suppressed. Otherwise
            // it is posted with errors shown and nothing is added locally before the response.
            if (hasCount()) {
                if (modeDispatch != null && modeDispatch.getMode() != null) {
                    modeDispatch.getMode().addChatMessage(msg, type, "");
                }
                boolean canSendNormalMessage2Server = isRecommendIntervalElapsed();
                Log.d("WatchesActivity", "canSendNormalMessage2Server " + canSendNormalMessage2Server);
                if (canSendNormalMessage2Server) {
                    postComment(r, sourceStr, text, type, msg, false, songId, fromEditView, hotWord);
                }
            } else {
                postComment(r, sourceStr, text, type, msg, true, songId, fromEditView, hotWord);
            }
        }
    }

    private void postComment(String r, String sourceStr, String text, int type, ChatMsg msg, boolean showErrors, String songId, boolean fromEditView, int hotWord) {
        // Subtype "2" marks a type 250 comment sent from the edit view; every other case,
        // including type 250 from elsewhere, sends "1". The same value is handed to the listener
        // so it is passed to addChatMessage after success.
        String subtype = "1";
        if (type == 250 && fromEditView) {
            subtype = "2";
        }
        final String fsubtype = subtype;
        CommentTaskModelRequestListener listener = new CommentTaskModelRequestListener(showErrors, msg, type, fsubtype);
        HttpRequest request = new ModelRequest<>(1,
                HttpConstant.FEED.ADD_COMMENT, listener);
        request.addPostParameter("liveid", r);
        request.addPostParameter("content", text);
        request.addPostParameter("hostuid", sourceStr);
        request.addPostParameter("isbind", (UserUtils.isBindPhone() ? "Y" : "N"));
        request.addPostParameter("level", String.valueOf(UserUtilsLite.getLevel()));
        if (!TextUtils.isEmpty(songId)) {
            request.addPostParameter("songid", songId);
        }
        if (type == 250) {
            request.addPostParameter("gift_platform", "3");
            // When a song is selected and a fly is chosen, the gift level and id come from that
            // selected fly; otherwise the current fly level and id are sent.
            if (!TextUtils.isEmpty(songId) && FlyCommentManager.getInstance().getSelectedFly() != null) {
                request.addPostParameter("gift_level", String.valueOf(FlyCommentManager.getInstance().getSelectedFly().level));
                request.addPostParameter("gift", String.valueOf(FlyCommentManager.getInstance().getSelectedFly().flyid));
            } else {
                request.addPostParameter("gift_level", String.valueOf(FlyCommentManager.getInstance().getFlyLevel()));
                request.addPostParameter("gift", String.valueOf(FlyCommentManager.getInstance().getFlyId()));
            }
            request.addPostParameter("subtype", subtype);
        }
        // hotword is sent for every type, while gift_platform, gift_level, gift and subtype are
        // only added for type 250.
        request.addPostParameter("hotword", String.valueOf(hotWord));
        HttpClient.addRequest(request);
    }

    /**
     * 从返回结果中取出图片路径，校验通过后设置到直播状态
     */
    private void applyLiveStateResult(int resultCode, Intent data) {

        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        // Nothing is changed unless the result is OK, data is present, a live state exists and the
        // first picked image passes the avatar size check; only then does it become the cover.
        LiveStateBean bean = getLiveState();
        if (bean == null) {
            return;
        }
        final String imagePath = getFirstPicPath(data);
        if (!validateAvatarSize(imagePath)) {
            return;
        }
        bean.setCover(imagePath);
    }

    /**
     * A null room info or a missing live state leaves the live state untouched.
     */
    private void updateProomBean(PRoomBean info) {
        if (info == null) {
            return;
        }
        LiveStateBean bean = getLiveState();
        if (bean == null) {
            return;
        }
        bean.setPRoomInfo(info);
    }

    @Override
    public void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats rtcStats) {
        boolean isMultiLinking = false;
        // playView is dereferenced here before the null check below, so this callback expects
        // playView to be set already.
        if (this.playView.multiPkGroup != null) {
            isMultiLinking = this.playView.multiPkGroup.isMultiLinking();
        }
        LogManagerLite.getInstance().log("dy_layout", "---multilink---WatchesListActivity onLeaveResult isMultiLinking:" + isMultiLinking);
        // Only an active multi-link session is left; otherwise the stats callback only logs.
        if (isMultiLinking) {
            if (this.playView != null && this.playView.multiPkGroup != null) {
                this.playView.multiPkGroup.onLeave(true);
            }
        }

    }

    @Override
    public void setSnAndUsign(String sn, String usign) {
        this.sn = sn;
        this.usign = usign;
    }

    @Override
    public void showMounts(String mountId, boolean isMp4, IGiftShowListener newListener) {
        // Mounts are skipped entirely while there is no render view, and the listener is attached
        // before the show call.
        if (renderView != null) {
            renderView.setMountsListener(newListener);
            renderView.showMounts(mountId, isMp4 ? IVideoRenderViewInterface.GiftRenderType.Render_Video : IVideoRenderViewInterface.GiftRenderType.Render_PngList);
        }
    }

    @Override
    public void onGiftExtraTitleChanged(GiftExtraTitleBean bean) {
        // Null titles are ignored; an update reaches the play view only when one exists.
        if (bean == null) {
            return;
        }
        if (playView != null) {
            playView.updateGiftExtraTitle(bean);
        }
    }

    /**
     * 同步数据回调，依次处理连麦、流、兼容信息
     */
    @Override
    public void onMultiSyncData(MultiSyncData multiSyncData) {
        // A link_mic value whose link carries extra info switches the feed into a public room. It
        // stores the room info on the live state, hides the loading view and locks the pager so
        // the user cannot swipe away. All of this depends on loadingView being non-null.
        SyncValue s0 = multiSyncData.getSyncValue("link_mic");
        if (s0 != null) {
            PRoomLinkBean link = s0.getBean(PRoomLinkBean.class);
            if (link != null) {
                if (link.link != null && link.link.getExtra() != null && loadingView != null) {
                    LogManager.getInstance().writeLog("proom watcheListActivity syncpull :" + link.toString() + " - currliveid=" + liveRoomId);
                    liveFeed.publicroominfo = link.link.getExtra();
                    updateProomBean(liveFeed.publicroominfo);
                    liveFeed.isPRoom = true;
                    loadingView.hide();
                    if (viewPager != null) {
                        viewPager.setLocked(true);
                    }
                }
            }
        }
        // Stream changes are ignored once the activity is marked destroyed, so no stream switch
        // starts on a torn-down screen.
        if (!isDestroyed) {
            SyncValue streamValue = multiSyncData.getSyncValue("stream");
            if (streamValue != null) {
                StreamBean sb = streamValue.getBean(StreamBean.class);
                if (sb != null) {
                    liveStateListener.onStreamChange(sb.type, sb.stream, sb.relay);
                }
            }
        }

        // The compat block only applies outside game and public-room lives, and only when an
        // android version string is present. That string is compared with "7.5.5.1075" to choose
        // the offline flag passed to onLinkSwitch.
        if (!isGameLive() && !isPRoomLive()) {
            SyncValue compatValue = multiSyncData.getSyncValue("compat");
            if (compatValue != null) {
                LinkCompatBean bean = compatValue.getBean(LinkCompatBean.class);
                if (bean != null && bean.data != null && bean.data.combineSn != null && !TextUtils.isEmpty(bean.data.combineSn.android)) {
                    boolean offline = Utils.checkVersion(bean.data.combineSn.android, "7.5.5.1075");
                    onLinkSwitch(offline, bean.data.combineSn.sn, bean.data.combineSn.usign, bean.data.combineSn.channel,
                            compatValue.getValue());
                }
            }

        }

        if (this.playView != null && this.playView.multiPkGroup != null) {
            this.playView.multiPkGroup.handleSyncData(multiSyncData, this);
        }

        // The multi-PK group and the current mode get the sync data before onLiveInfoSynced runs
        // last.
        if (modeDispatch != null && modeDispatch.getMode() != null) {
            modeDispatch.getMode().onSyncData(multiSyncData);
        }
        onLiveInfoSynced(multiSyncData);
    }

    private void noOp() {}

    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showTaskGiftDialog() {}

    private class CommentTaskModelRequestListener implements ModelRequestListener<CommentBean> {
        private boolean showErrors;
        private ChatMsg msg;
        private int commentType;
        private String subtype;

        public CommentTaskModelRequestListener(boolean showErrors, ChatMsg msg, int commentType, String subtype) {
            this.showErrors = showErrors;
            this.msg = msg;
            this.commentType = commentType;
            this.subtype = subtype;
        }

        @Override
        public void onAsyncResponse(CommentBean response) {

        }

        @Override
        public void onFailure(HttpError error, int errno, String message, CommentBean extra) {
            // Responses that arrive after the activity starts finishing are dropped, so no dialog
            // or toast is shown on a closing screen.
            if (isFinishing()) {

                return;
            }

            // Comments posted in the background send (showErrors false) fail silently, because the
            // message is already shown locally.
            if (!showErrors) {
                return;
            }
            // Errno 1200 asks the user to bind a phone and restores the text into the input. Errno
            // 1638 clears the mute state. Errno 1636 sets the wait time only for type 250. Each of
            // these cases then falls through to the toast after the switch.
            switch (errno) {
                case 1200:
                    // 需要绑定手机号
                {
                    CustomDialogNew cdn = new CustomDialogNew(getContext());
                    cdn.setTitleText(StringUtils.getString(R.string.aqs));
                    cdn.setContentText(StringUtils.getString(R.string.aqt));
                    cdn.setConfirmText(StringUtils.getString(R.string.aqv));
                    cdn.setDismissListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void Trigger(Object object) {

                        }

                        @Override
                        public void onClickCancel() {

                        }

                        @Override
                        public void onCLickOk() {
                            ActivityJumpUtils.gotoBindMobile(getContext());
                        }
                    });
                    cdn.show();
                    if (inputView != null) {
                        inputView.setText(msg.text);
                        inputView.showInput();
                    }
                }
                break;
                case 1638:
                    UserUtils.setMuteState(0);
                    break;
                case 1636: {
                    if (commentType == 250) {
                        if (anchorBean != null) {
                            // inputView is not null-checked here, unlike the default case below.
                            inputView.setWaitTime(extra.waittime, anchorBean.uid);
                        }
                        break;
                    }
                    break;
                }
                case 1606: {
                    // A 1606 failure is retried by reconnecting push and rejoining the chat room,
                    // at most three times per activity because retryCount is never reset here.
                    // Within that limit the message is still added locally and the method returns
                    // before the toast.
                    if (retryCount < 3) {
                        if (UserUtilsLite.isLogin()) {
                            PushInitManager.getInstance().initPush();
                            if (chatPushSupport != null) {
                                chatPushSupport.joinChatRoom(buildJoinFromMap());
                            }
                        } else {
                            ActivityJumpUtils.jumpLoginActivity(getActivity());
                        }
                        retryCount++;
                        if (modeDispatch != null && modeDispatch.getMode() != null) {
                            modeDispatch.getMode().addChatMessage(msg, commentType, subtype);
                        }
                        return;
                    }
                    break;
                }
                // Unknown errors reset the input wait time with -1 before the toast.
                default:
                    if (anchorBean != null && inputView != null) {
                        inputView.setWaitTime(-1, anchorBean.uid);
                    }
                    break;
            }

            // The server message is preferred; the built-in string is used only when it is empty.
            ToastUtils.showShort(getActivity(), !TextUtils.isEmpty(message) ? message : StringUtils.getString(R.string.aqx));
        }

        @Override
        public void onResponse(CommentBean response) {
            // The message is added to the chat only after a successful post, with the author and
            // knight spans attached.
            if (isFinishing()) {

                return;
            }
            SpanBean spanBean = new SpanBean();
            if (msg.mAuthorBean != null) {
                spanBean.put(66, msg.mAuthorBean);
            }
            // Runs unconditionally: if mAuthorBean were null the guard above would skip the span
            // but this line would still dereference it. The knight info is parsed from
            // response.data and attached to the author before the span is built.
            msg.mAuthorBean.spanKnight = KnightBean.parseFromResponse(response.data);
            if (msg.mAuthorBean != null && msg.mAuthorBean.spanKnight != null) {
                spanBean.put(67, msg.mAuthorBean.spanKnight);
            }
            msg.mBaseSpannableImp = SpanArrayWrapperBuilder.create();
            msg.mBaseSpannableImp.addSpanBean(spanBean);

            if (modeDispatch != null && modeDispatch.getMode() != null) {
                modeDispatch.getMode().addChatMessage(msg, commentType, subtype);
            }
        }
    }

    public static class WatchIntent {
        private int position;
        private String transType;
        private String background;
        private String chatBean;
        private String tag;
        private int tagPosition;
        private LiveFeed feed;
        private String from;
        private int jumpMain;

        public WatchIntent setChatBean(String chatBean) {
            this.chatBean = chatBean;
            return this;
        }

        public WatchIntent setFeed(LiveFeed feed) {
            this.feed = feed;
            return this;
        }

        public WatchIntent setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public WatchIntent setTransType(String transType) {
            this.transType = transType;
            return this;
        }

        public WatchIntent setFrom(String from) {
            this.from = from;
            return this;
        }

        public WatchIntent setTagPosition(int tagPosition) {
            this.tagPosition = tagPosition;
            return this;
        }

        public WatchIntent setJumpMain(int jumpMain) {
            this.jumpMain = jumpMain;
            return this;
        }

        public WatchIntent setPosition(int position) {
            this.position = position;
            return this;
        }

        public WatchIntent setBackground(String background) {
            this.background = background;
            return this;
        }

        /**
         * Teen mode routes to WatchChildModeActivity with the same extras. NEW_TASK allows
         * starting from a non-activity context. CLEAR_TOP and SINGLE_TOP reuse an existing
         * instance instead of stacking another watch screen. The "time" extra stamps each intent
         * so repeated launches can be told apart.
         */
        public Intent toIntent(Context context) {
            Intent intent = new Intent(context, WatchesListActivity.class);
            if (PreferenceManagerLite.isTeenMode()) {
                intent = new Intent(context, WatchChildModeActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("focusinfo", feed);
            intent.putExtra("background", background);
            intent.putExtra("position", position);
            intent.putExtra("tag", tag);
            intent.putExtra("strChatBean", chatBean);
            intent.putExtra("tagposition", tagPosition);
            intent.putExtra("jumpmain", jumpMain);
            intent.putExtra("trans_type", transType);
            // Records whether the launch came from MainActivity, judged by the concrete type of
            // the context passed in.
            intent.putExtra("isFromMainActivity", context instanceof MainActivity);
            // "from" is only put when non-null, so readers see no extra rather than a null value.
            if (from != null) {
                intent.putExtra("from", from);
            }
            intent.putExtra("time", System.currentTimeMillis());
            return intent;
        }

        public static Intent createIntent(Context context, LiveFeed feed, String from, int position, String tag, int tagPosition) {
            return createIntent(context, feed, from, position, tag, tagPosition, true);
        }

        public static Intent createIntent(Context context, LiveFeed feed, String from, int position, String tag, int tagPosition, boolean autoLoadBg, String transType) {
            return createIntent(context, feed, from, position, tag, tagPosition, "", autoLoadBg, 0, transType);
        }

        public static Intent createIntent(Context context, LiveFeed feed, String from, int position, String tag, int tagPosition, boolean autoLoadBg) {
            return createIntent(context, feed, from, position, tag, tagPosition, "", autoLoadBg, 0);
        }

        public static Intent createIntent(Context context, LiveFeed feed, String from, int position, String tag, int tagPosition, String relatedbean, int jumpmainpageid) {
            return createIntent(context, feed, from, position, tag, tagPosition, relatedbean, true, jumpmainpageid);
        }

        public static Intent createIntent(Context context, LiveFeed feed, String from, int position, String tag, int tagPosition, String relatedbean, boolean autoLoadBg, int jumpmainpageid) {
            return createIntent(context, feed, from, position, tag, tagPosition, relatedbean, autoLoadBg, jumpmainpageid, "");
        }

        /**
         * All createIntent overloads end here. autoLoadBg defaults to true and transType to "" in
         * the shorter forms. feed must be non-null when autoLoadBg is true, because feed.image is
         * read. A null image becomes "".
         */
        public static Intent createIntent(Context context, LiveFeed feed, String from, int position, String tag, int tagPosition, String relatedbean, boolean autoLoadBg, int jumpmainpageid, String transType) {

            String background = "";
            if (autoLoadBg) {
                background = feed.image;
            }

            WatchIntent intent = new WatchIntent();
            intent.setBackground(StringUtils.emptyIfNull(background));
            intent.setPosition(position);
            intent.setTag(tag);
            intent.setTagPosition(tagPosition);
            intent.setFrom(from);
            intent.setJumpMain(jumpmainpageid);
            intent.setChatBean(relatedbean);
            intent.setTransType(transType);
            intent.setFeed(feed);
            return intent.toIntent(context);

        }
    }

}
