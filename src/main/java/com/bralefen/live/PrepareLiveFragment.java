/*
 * Drives the screen where an anchor sets up a broadcast before it goes out: title, cover, channel,
 * share target, location, privacy level, camera, voice or virtual mode, beauty effects and
 * background, ending in an intent that opens one of the hard live activities. A start tap first
 * sends a cover check request, whose answer leads through checkHardwareSupport and saveAndStart to
 * prepareAndStart. When no session number is held yet, prepareAndStart creates a recorder session,
 * and its result comes back as a handler message that calls prepareAndStart again. From there the
 * cover path, an optional social share and onShareFinished lead to doBeginLive, which packs the
 * collected state into intent extras and asks the host to close. The flags sharePending,
 * uploadPending, liveStarting, startInProgress and canCreateSession keep each stage from running
 * twice, and callbacksDisabled switches the asynchronous callbacks off.
 */
package com.bralefen.live;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;
import com.didiglobal.booster.instrument.ShadowToast;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.YouKeManager;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.WallData;
import com.bralefen.bean.WallDetail;
import com.bralefen.bean.chat.PushLiveForbiddenExtBean;
import com.bralefen.byteeffect.ByteEffectConfig;
import com.bralefen.cloudcontrol.ControlManageHelper;
import com.bralefen.cloudcontrol.PrepareLiveConfigManager;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.live.effect.EffectConstant;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;
import com.bralefen.detail.view.DownloadIndicator;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.DownloadIndicatorDialog;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.dynamicloader.FilesWishList;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imagepicker.gallery.GalleryActivity;
import com.bralefen.live.config.HardwareSupport;
import com.bralefen.live.dialog.LiveVirtualSelectDialog;
import com.bralefen.live.dialog.NotSupportOldPhoneLive;
import com.bralefen.live.dialog.PLiveChooseBackgroundListener;
import com.bralefen.live.dialog.PLiveChooseBackgroundsDialog;
import com.bralefen.live.dialog.RandomCoverDialog;
import com.bralefen.live.hard.HardLiveActivity;
import com.bralefen.live.hard.HardLiveLandActivity;
import com.bralefen.live.hard.HardLiveReverseLandActivity;
import com.bralefen.live.hard.LiveForbiddenDialogActivity;
import com.bralefen.live.hd.ChooseBeautyView;
import com.bralefen.live.landsidebar.LiveChooseBeautySidebar;
import com.bralefen.live.tips.PrepareLocationTips;
import com.bralefen.live.tips.PrepareShareTips;
import com.bralefen.live.tips.PrepareTopTips;
import com.bralefen.live.utils.ListDataSave;
import com.bralefen.live.utils.LiveUtils;
import com.bralefen.live.view.DrawableAutoCenterButton;
import com.bralefen.location.Location;
import com.bralefen.location.Map360;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.main.prepare.PrepareLivingBean;
import com.bralefen.main.prepare.PreparePhotoBean;
import com.bralefen.main.prepare.PreparePhotoUploadManager;
import com.bralefen.main.prepare.ShareBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpClientNative;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.PushLiveForbiddenBean;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.secretlive.SecretLiveChooseDialog;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.tagging.SelectPrepareLiveTagActivity;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.views.RenderTextureView;
import com.bralefen.video_render.widget.H264Widget;
import com.bralefen.view.IndicatorLayout;
import com.bralefen.virtualimage.manager.VirtualGiftManager;
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo;
import com.bralefen.virtuallive.view.VirtualLiveSelectView;
import com.bralefen.virtualpreload.VirtualGlobal;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * One object takes view clicks, handler messages from the recorder session and the beauty panels,
 * engine file download results, background picker callbacks, the background loader callback and
 * the random cover dialog callbacks, so every one of those components reports into the same
 * fragment state.
 */
public class PrepareLiveFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler, DownloadIndicatorDialog.DownloadListener, PLiveChooseBackgroundListener, LiveUtils.onBackGroundgetListener, RandomCoverDialog.OnPicClickListener {
    private static final String TAG = "wzt-prepare";
    /**
     * Preference key holding the name of the last selected channel; initDefaultChannel reads it on
     * creation, and selectChannel and initDefaultChannel write it whenever a channel is picked or
     * a fallback is chosen.
     */
    private static final String DEFAULT_LIVE_CHANNEL = "default_live_channel";
    /**
     * Two integer switches read by createSession: a value of 1 under the first forces H.265 on, a
     * value of 1 under the second forces it off, and because the off switch is checked last it
     * wins when both are 1.
     */
    private static final String KEY_LIVE_H265_SWITCH = "key_live_h265_switch";
    private static final String KEY_DISABLE_LIVE_H265_SWITCH = "key_disable_live_h265_switch";

    /**
     * The only start type createSession and doBeginLive handle; createSession throws
     * IllegalStateException for any other value, and checkHardwareSupport sets this value before
     * returning true.
     */
    private static final int LIVE_TYPE_HARD = 2;

    /**
     * Values stored in SecretLiveBean.type by the privacy dialog callbacks; updateSecretUi shows
     * white text only for STATE_PUBLIC, and applyLayout treats any other value as a reason to show
     * the landscape confirmation dialog.
     */
    private static final int STATE_PUBLIC = 1;
    private static final int STATE_LEVEL = 2;
    private static final int STATE_PASSWORD = 3;
    private static final int STATE_TICKET = 4;

    /**
     * Handler message codes: 11 means the recorder session was created and 12 that it failed (both
     * handled in handleMessage), 40 is posted 200 ms after the portrait beauty dialog closes to
     * reset the bottom margin, and 121 hides the cover tip 15 seconds after it appears.
     */
    private static final int PREPARE_LIVE_FRAG_MSG_UPLOAD = 11;
    private static final int PREPARE_LIVE_FRAG_MSG_PREPARE_FAILED = 12;
    private static final int MSG_PREPARE_CLEAR_TOPIC = 40;
    private static final int PREPARE_LIVE_FRAG_MSG_HIDE_COVERINDICATOR = 121;

    /**
     * Request codes for activities the host starts; their results come back through
     * handleActivityResult, which routes 100 to onCoverPicked, 101 to onTopicResult and 102 to
     * onChannelResult.
     */
    public static final int PREPARE_LIVE_FRAG_RESULT_COVER = 100;
    private static final int PREPARE_LIVE_FRAG_RESULT_SELECT_TOPIC = 101;
    private static final int PREPARE_LIVE_FRAG_RESULT_SELECT_CHANNEL = 102;
    /**
     * Result codes routed to the auth manager's two result handlers in handleActivityResult.
     */
    private static final int REQUEST_CODE_AUTH_JUMP = 32973;
    private static final int REQUEST_EABLE_MODIFY = 11101;

    /**
     * Filled once in the static initializer from string resources, so they hold the text for the
     * locale in effect when the class is first loaded.
     */
    private static final String hintOne;
    private static final String hintTwo;
    private static final String hintThree;
    private static final String hintFour;
    private static final String hintFive;

    private IndicatorLayout coverIndicator;
    private TextView coverTipText;
    private View clickableArea;
    /**
     * Still image and video URLs of the voice mode background; wherever both are consulted
     * (onBackgroundLoaded, onBackgroundChosen, the voice tab), a non-empty video URL wins and the
     * image is shown only when there is no video.
     */
    private String wallPaperUrl;
    private boolean canShowLocationTips;
    private String dynamicWallPaperUrl;
    private Map360 locationMap;
    /**
     * Background last applied; onCreate restores the first saved entry, onBackgroundReset persists
     * it when bgChanged is set, and doBeginLive sends its id and its JSON form to the live screen.
     */
    private PRoomBackgroundBean selectedBackground;
    /**
     * True when the topic picker returned at least one label; showTopicLabels fills the tag views
     * only while it is set.
     */
    private boolean hasTopicLabels;
    private TextView tagView;
    private TextView locationText;
    private TextView tagView1;
    private ChooseChannelDialog channelDialog;
    private ImageView switchIcon;
    private TextView tagView2;
    private TextView coverLabelText;
    private TextView tagView3;
    private LinearLayout tagContainer;
    private HorizontalScrollView tagScroll;
    private RandomCoverDialog randomCoverDialog;
    /**
     * Labels and topic tags returned by the topic picker; the labels fill up to three tag views
     * and are passed on as the "labels" extra, and the tags are handed back to the picker the next
     * time it opens.
     */
    private ArrayList<String> labelList;
    private H264Widget dynamicWallWidget;
    private ArrayList<Tag> topicTagList;
    private LiveVirtualSelectDialog virtualSelectDialog;
    private TextView channelNameText;
    /**
     * Last confirmed virtual item; confirming an item with the same id again is ignored in the
     * virtual dialog listener.
     */
    private VirtualLiveSelectInfo selectedVirtualInfo;
    /**
     * Channel list and its checked name from the channel manager; selectChannel falls back to
     * checked when no name is given, and doBeginLive writes the selected name back into checked.
     */
    private LiveChannelInfo channelInfo;
    /**
     * Cover data from the server, or from the cached JSON when the server sent none; multiCover
     * equal to 1 switches the cover view to a local placeholder and sends an empty cover to the
     * cover check.
     */
    private WallData coverWallData;
    private String locationAddress;
    /**
     * Current channel; start_type "1" sends the user to the game dialog instead of starting,
     * is_lanscape drives auto rotation and support_link fills the "channelSupportLink" extra.
     */
    private LiveChannelItem selectedChannel;
    private String userProvince;
    /**
     * Tracks and switches the activity orientation from the sensor; created once in
     * initRotateHelpers and released in onDetach.
     */
    private ActivityRotateHelper rotateHelper;
    private String userCity;
    private AutoRotateHelper autoRotateHelper;
    private LinearLayout contentLayout;
    private TextView tipLinkText;
    /**
     * Pixel margins and widths read in initViews and applied by AutoRotateHelper.applyLayout, one
     * set for portrait and one for landscape; the landscape content width is 0.618 of the screen
     * height, rounded.
     */
    private int portraitTopMargin;
    private LinearLayout landscapeSwitchLayout;
    private int landscapeTopMargin;
    private LinearLayout gameLayout;
    private View contentView;
    private LinearLayout portraitLiveLayout;
    private int portraitContentMargin;
    private LinearLayout voiceLayout;
    private int landscapeContentMargin;
    private TextView modeText1;
    private int contentLeftMargin;
    private TextView modeText2;
    private int contentRightMargin;
    private TextView modeText3;
    private int portraitContentWidth;
    private TextView modeHintText;
    private int landscapeContentWidth;
    private DrawableAutoCenterButton backgroundChangeButton;
    private View modeIndicator1;
    private Dialog beautyDialog;
    private RelativeLayout mainLayout;
    private View modeIndicator2;
    private ChooseBeautyView beautyView;
    private View topLayout;
    private View modeIndicator3;
    private LiveChooseBeautySidebar beautySidebar;
    private View bottomContainer;
    private View modeHintContainer;
    private SimpleDraweeView layoutBg;
    private RenderTextureView renderTexture;
    private PrepareLocationTips locationTips;
    private PrepareShareTips shareTips;
    private CustomDialogNew promptDialog;
    private ImageView closeIcon;
    private AuthManager authManager;
    private PopupTipsNewHost popupTipsHost;
    private PrepareTopTips topTips;
    private ImageView changeTitleButton;
    private CustomDialogConfirm confirmDialog;
    private TextView beautyButton;
    private TextView virtualButton;
    private RelativeLayout beautyTipLayout;
    private CustomDialogNew gameDialog;
    private DownloadIndicator startIndicator;
    private View reverseButton;
    /**
     * Receiver for background picks; showBackgroundDialog falls back to this fragment when nothing
     * else was assigned.
     */
    public PLiveChooseBackgroundListener backgroundListener;
    private ImageView landscapeButton;
    /**
     * While true, upload results, location permission failures, activity results and handler
     * messages are dropped, and handleMessage also cancels any recorder session in progress.
     */
    private boolean callbacksDisabled;
    private View secretButton;
    private ImageView locationIcon;
    private ViewGroup rootView;
    private ImageView secretIcon;
    private SimpleDraweeView coverImage;
    /**
     * Host that owns camera, preview and effects; switchCamera, effect changes and onClose go
     * through it, and onDestroy clears it.
     */
    private OnPrepareLiveCallback prepareCallback;
    private TextView secretText;
    /**
     * Channel name supplied through setLabelInfo; selectChannel prefers it when non-empty,
     * otherwise it uses channelInfo.checked.
     */
    private String channelKey;
    /**
     * One third of the display height, set in onCreate; a change of the main layout's bottom edge
     * larger than this counts as the keyboard opening or closing.
     */
    private int keyboardThreshold;
    private ImageView weiboIcon;
    private ImageView weixinIcon;
    private ImageView circleIcon;
    private ImageView qqIcon;
    private ImageView qzoneIcon;
    private String shareTipText;
    private EditText titleEdit;
    /**
     * Privacy settings sent as the "SECRET" extra in portrait; the privacy dialog edits this bean
     * only.
     */
    public SecretLiveBean secretLiveBean;
    /**
     * Sent as the "SECRET" extra instead of secretLiveBean when the display is landscape; it is
     * created public and not edited in this class.
     */
    private final SecretLiveBean landscapeSecretLiveBean;
    /**
     * Shows or hides the privacy button from a preference or a server answer; applyLayout reads
     * its allowed flag when going back to portrait.
     */
    private final PrivacyLivePermissionChecker privacyChecker;
    /**
     * Holds the local path and uploaded URL of the cover; isReady decides whether the start path
     * needs the upload dialog, and its URL is used for the cover check, the share image and the
     * "header_url" extra.
     */
    private PreparePhotoBean coverPhotoBean;
    /**
     * Preparation data passed in the arguments; its end time, topic id and label feed doBeginLive.
     */
    private PrepareLivingBean livingBean;
    /**
     * createSession asks for a link session only when this is true together with the level or
     * verification rule; choosing any non-public privacy level sets it to false.
     */
    private boolean lianmaiEnabled;
    /**
     * Whether the live shows a location; starts true, the location confirm dialog can turn it off
     * and a tap on the location row turns it back on.
     */
    private boolean locationEnabled;
    /**
     * Session number, sign and stream address copied from the recorder session on message 11; an
     * empty session number means no session yet, which makes checkSnReady and checkSnOrCreate call
     * createSession.
     */
    private String liveSn;
    private String userSign;
    private String rtmpAddr;
    /**
     * Created lazily with the fragment's handler, so its results arrive in handleMessage;
     * onDestroy cancels it unless the live is already starting.
     */
    private CreateRecorderSession recorderSession;
    /**
     * Lets only one createSession call run at a time; createSession clears it and every handler
     * message sets it back to true.
     */
    private boolean canCreateSession;
    /**
     * Key of the chosen share target, or "" for none; restored from preferences, toggled by the
     * share icons, and cleared by prepareAndStart when no share is wanted.
     */
    private String shareChannel;
    private ShareInfo shareInfo;
    /**
     * Set when the user chose to wait for the cover upload; a successful upload then clicks the
     * start button again and a failed one shows a toast, and both clear it.
     */
    private AtomicBoolean uploadPending;
    /**
     * True while a share started by startLiveDirect has not reported back; the first of the share
     * listener or onResume to see it clears it and calls onShareFinished, so the live starts once
     * per share.
     */
    private AtomicBoolean sharePending;
    private ShareOperation shareOperation;
    /**
     * "long" routes startLiveByType to startLongLive; saveAndStart resets it to "default" before
     * every start.
     */
    private String liveType;
    /**
     * Guards the lazy creation of the auth manager in getAuthManager.
     */
    private Object lock;
    int startLiveType;
    /**
     * Set once doBeginLive gets past its session check; it blocks a second launch and stops
     * onDestroy from cancelling the session the live screen now uses.
     */
    private boolean liveStarting;
    /**
     * Quick start mode: onCreateView hides the layout and clicks start after 2 seconds, the
     * rotation sensor stays off, and download results can start or end the screen.
     */
    private boolean isPkJump;
    /**
     * Cleared by every title edit and after every topic result; when true and the topic picker is
     * cancelled, onTopicResult removes the '#' just before the cursor.
     */
    private boolean hashPending;
    private boolean frontCamera;
    private boolean needSaveLabel;
    /**
     * useH265 starts from h265Default on each createSession call and is then overridden by the two
     * preference switches; doBeginLive passes it as "needH265".
     */
    private boolean h265Default;
    private boolean useH265;
    private ProgressDialog progressDialog;
    private CustomDialogNew coverDialog;
    private PermissionManager permissionManager;
    /**
     * Preference keys for the last custom title and the last uploaded cover URL.
     */
    private String titleCacheKey;
    private String coverCacheKey;
    /**
     * Screen mode: 0 set by the camera tab, 1 by the voice tab (only 1 makes the "isVoice" extra
     * true), 2 when a virtual item of type 2 is confirmed or the camera tab is chosen while a
     * virtual item is active.
     */
    private int livingType;
    private boolean virtualActive;
    /**
     * Set when a landscape channel is selected while the screen is in portrait; choosing the
     * camera tab later rotates to landscape again.
     */
    private boolean autoRotatePending;
    /**
     * Set by a background pick; onBackgroundReset saves the background only when this is true and
     * then clears it.
     */
    private boolean bgChanged;
    /**
     * Set when start is tapped while the engine files are still downloading; onSuccess then starts
     * the live in quick start mode.
     */
    private boolean startRequested;
    /**
     * Blocks repeat start taps while the cover check request is out; both request callbacks clear
     * it.
     */
    private boolean startInProgress;
    /**
     * Title generated from the nickname; saveAndStart caches the title only when it differs from
     * this one.
     */
    private String defaultTitle;
    private ShareListener shareListener;
    /**
     * Set when the screen opens in a landscape orientation; the first landscape pass of
     * applyLayout clears it instead of showing the landscape channel toast.
     */
    private boolean skipRotateToast;
    /**
     * Position in the configured title segments for the change-title button; it wraps to 0 past
     * the end.
     */
    private int titleTemplateIndex;
    private PLiveChooseBackgroundsDialog backgroundsDialog;
    private SecretLiveChooseDialog secretDialog;
    /**
     * Counts auto-login attempts and failures; more than five counts open the login instead of
     * retrying.
     */
    int reloadCount;
    /**
     * Weak handler whose messages arrive in handleMessage; onDestroy removes every pending
     * callback and message.
     */
    private WeakHandler handler;
    /**
     * Generic error text shown for a failed session and for unknown handler messages.
     */
    private String errorText;
    private PreparePhotoUploadManager.UploadStateCallBack uploadCallback;
    private TextWatcher titleWatcher;
    public boolean attached;
    private boolean hostedByActivity;
    private boolean hasDialog;
    private boolean destroyed;

    static {
        // The first string read here is not kept; the five that follow fill the static hint
        // fields.
        StringUtils.getString(com.ixvavan.kuaiya.R.string.b36);
        hintOne = StringUtils.getString(com.ixvavan.kuaiya.R.string.b1n);
        hintTwo = StringUtils.getString(com.ixvavan.kuaiya.R.string.b1l);
        hintThree = StringUtils.getString(com.ixvavan.kuaiya.R.string.b1m);
        hintFour = StringUtils.getString(com.ixvavan.kuaiya.R.string.b1j);
        hintFive = StringUtils.getString(com.ixvavan.kuaiya.R.string.b1k);
    }

    /**
     * Only sets defaults; views are bound later in onCreateView, so every view field stays null
     * until then.
     */
    public PrepareLiveFragment() {
        PreferenceManagerLite.getInt("start_live_share", 5);
        channelKey = null;
        keyboardThreshold = 0;
        weiboIcon = null;
        weixinIcon = null;
        circleIcon = null;
        qqIcon = null;
        qzoneIcon = null;
        shareTipText = "";
        titleEdit = null;
        // Both privacy beans start public; only secretLiveBean can change later.
        secretLiveBean = new SecretLiveBean(STATE_PUBLIC);
        landscapeSecretLiveBean = new SecretLiveBean(STATE_PUBLIC);
        privacyChecker = new PrivacyLivePermissionChecker();
        coverPhotoBean = new PreparePhotoBean();
        livingBean = null;
        lianmaiEnabled = false;
        locationEnabled = true;
        liveSn = "";
        userSign = "";
        rtmpAddr = "";
        recorderSession = null;
        canCreateSession = true;
        shareChannel = "";
        shareInfo = new ShareInfo();
        // Atomic flags because upload and share callbacks come from other components; each is read
        // and cleared before continuing so a stage runs once.
        uploadPending = new AtomicBoolean(false);
        sharePending = new AtomicBoolean(false);
        shareOperation = new ShareOperation();
        liveType = "default";
        lock = new Object();
        startLiveType = LIVE_TYPE_HARD;
        liveStarting = false;
        isPkJump = false;
        hashPending = false;
        frontCamera = true;
        needSaveLabel = true;
        h265Default = false;
        useH265 = false;
        progressDialog = null;
        coverDialog = null;
        permissionManager = new PermissionManager();
        titleCacheKey = "title_cache";
        coverCacheKey = "cover_cache";
        livingType = 0;
        virtualActive = false;
        autoRotatePending = false;
        bgChanged = false;
        startRequested = false;
        startInProgress = false;
        defaultTitle = "";
        // Each share outcome records a status (1 success, 0 error, 2 cancel) under "share_status";
        // onResume reads that status, and a pending share continues to onShareFinished whatever
        // the outcome, so a failed or cancelled share still lets the live start.
        shareListener = new ShareListener() {

            @Override
            public void onCancel() {
                PreferenceManagerLite.setInt("share_status", 2);
                if (sharePending.get()) {
                    sharePending.set(false);
                    onShareFinished();
                }
            }

            @Override
            public void onError(String arg0, String arg1) {
                PreferenceManagerLite.setInt("share_status", 0);
                if (sharePending.get()) {
                    sharePending.set(false);
                    onShareFinished();
                }
            }

            @Override
            public void onSuccess(Object arg0, ShareManager.ShareChannel arg1) {
                PreferenceManagerLite.setInt("share_status", 1);
                if (sharePending.get()) {
                    sharePending.set(false);
                    onShareFinished();
                }
            }
        };
        skipRotateToast = false;
        titleTemplateIndex = 0;
        backgroundsDialog = null;
        secretDialog = null;
        reloadCount = 0;
        // The handler only keeps a weak link to this fragment, so queued messages do not hold it
        // after it is gone.
        handler = new WeakHandler(this);
        errorText = StringUtils.getString(com.ixvavan.kuaiya.R.string.b04);
        // Upload results for the cover; both are ignored while callbacks are disabled, and both
        // close the progress dialog first.
        uploadCallback = new PreparePhotoUploadManager.UploadStateCallBack() {
            @Override
            public void onUploadSuccess() {
                if (callbacksDisabled) {
                    return;
                }
                dismissProgress();
                // The start continues only if the user chose to wait or the cover dialog is still
                // up; performClick goes back through onClick, so the cover check runs again with
                // the new cover URL.
                if (uploadPending.get() || (coverDialog != null && coverDialog.isShowing())) {
                    if (coverDialog != null && coverDialog.isShowing()) {
                        coverDialog.dismiss();
                    }
                    uploadPending.set(false);
                    startIndicator.performClick();
                }
                // Success shows a toast and an analytics event even when no start was waiting.
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.b4c));
                EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "live_preparation_upload_cover");
                if (coverPhotoBean != null) {
                    // Caches the uploaded URL under the cover key so a later preparation can read
                    // it.
                    PreferenceManagerLite.setString(coverCacheKey, coverPhotoBean.getHttpUrl());
                }
            }

            @Override
            public void onUploadFailed() {
                if (callbacksDisabled) {
                    return;
                }
                dismissProgress();
                // A failure only shows its toast when the user was waiting for the upload.
                if (uploadPending.get()) {
                    uploadPending.set(false);
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.b4b));
                }
            }
        };
        // Title watcher: every edit sends an analytics event and clears hashPending.
        titleWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_title");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && count <= 1 && count != 0) {
                    try {
                        s.length();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                hashPending = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        };
        attached = false;
    }

    /**
     * Callback of the channel dialog; empty names are ignored, otherwise the channel list is
     * reread before selecting, and a channel whose start_type is "1" opens the game dialog
     * instead.
     */
    private void onChannelSelected(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            channelInfo = LiveChannelManager.getInstance().getChannelInfo();
            selectChannel(channel);
            if (selectedChannel != null && TextUtils.equals(selectedChannel.start_type, "1")) {
                showGameJumpDialog();
            }
        }
    }

    /**
     * Public privacy shows white text and one tip and icon; any other level shows the red colour
     * and the other tip and icon, the tip anchored on the privacy button.
     */
    private void updateSecretUi() {
        if (secretLiveBean.type == STATE_PUBLIC) {
            secretText.setTextColor(Color.WHITE);
            showTopTip(secretButton, StringUtils.getString(com.ixvavan.kuaiya.R.string.b3w));
            secretIcon.setImageResource(com.ixvavan.kuaiya.R.drawable.cfu);
        } else {
            secretText.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_red_FF65B7));
            showTopTip(secretButton, StringUtils.getString(com.ixvavan.kuaiya.R.string.b3x));
            secretIcon.setImageResource(com.ixvavan.kuaiya.R.drawable.cfv);
        }
    }

    /**
     * Opens the login of YouKeManager for the host activity; fetchAnchorInfo calls this once its
     * retries run out.
     */
    private void showYouKeLogin() {
        YouKeManager.getInstance().showLogin(getActivity());
    }

    /**
     * Cancelling the privacy dialog restarts the rotation sensor that showSecretDialog paused.
     */
    private void onSecretDialogCancel() {
        initRotateHelpers();
    }

    /**
     * Returns without restarting the sensor when no progress dialog is showing and the privacy
     * dialog is either null or still showing; in every other case, for example a plain dismiss
     * with no progress dialog, the sensor restarts.
     */
    private void onSecretDialogDismiss() {
        if (progressDialog == null || progressDialog.isDismissed()) {
            if (secretDialog == null || secretDialog.isShowing()) {
                return;
            }
        }
        initRotateHelpers();
    }

    /**
     * 软键盘弹出时下移底部区域
     */
    private void onKeyboardVisibilityChanged(boolean shown) {
        // Only a shown keyboard in portrait moves the bottom area (34 dp negative bottom margin)
        // and sets disturb state 9; a hidden keyboard, or a shown one in landscape, resets the
        // margin to 0 and clears state 9.
        if (shown) {
            if (rotateHelper != null && !rotateHelper.isLandscape()) {
                if (bottomContainer != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
                    if (params != null) {
                        params.setMargins(0, 0, 0, -DisplayUtils.dip2px(34.0f));
                        bottomContainer.setLayoutParams(params);
                    }
                }
                DialogDisturbWatcher.getInstance().setDisturbState(9, true);
                return;
            }
        }
        if (bottomContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
            if (params != null) {
                params.setMargins(0, 0, 0, 0);
                bottomContainer.setLayoutParams(params);
            }
        }
        DialogDisturbWatcher.getInstance().setDisturbState(9, false);
    }

    /**
     * Opens the forbidden notice with the server data and finishes the host activity, so
     * preparation ends; nothing happens without data or activity.
     */
    private void showForbiddenDialog(PushLiveForbiddenExtBean liveForbidden) {
        Activity activity = getActivity();
        if (liveForbidden != null && activity != null) {
            PushLiveForbiddenBean forbiddenBean = new PushLiveForbiddenBean();
            forbiddenBean.setExt(liveForbidden);
            LiveForbiddenDialogActivity.start(activity, forbiddenBean);
            activity.finish();
        }
    }

    /**
     * When the companion package is installed it is opened and the host activity finishes;
     * otherwise one dialog is built and reused, where OK opens the game web page and cancel only
     * dismisses.
     */
    private void showGameJumpDialog() {
        if (Utils.isAppInstalled("com.bralefen.game")) {
            ActivityJumpUtils.openBralefenGame("com.bralefen.game");
            getActivity().finish();
            return;
        }
        if (gameDialog == null) {
            gameDialog = new CustomDialogNew(getActivity());
            gameDialog.setTitleText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ayn));
            gameDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    JumpUtils.H5Inner.openUrl(AppEnvLite.getAppContext(), StringUtils.getGameUrl());
                }

                @Override
                public void onClickCancel() {
                    gameDialog.dismiss();
                }

                @Override
                public void Trigger(Object object) {
                }
            });
        }
        gameDialog.show();
    }

    /**
     * needWrite means a share target is set; "long" lives go through startLongLive, every other
     * type through the cover check in startLiveWithCover.
     */
    private void startLiveByType(boolean needWrite) {
        if ("long".equals(liveType)) {
            startLongLive(needWrite);
        } else {
            startLiveWithCover(needWrite);
        }
    }

    /**
     * A logged-out user triggers auto-login and nothing starts; a ready cover starts at once;
     * otherwise a reusable dialog offers to start anyway (OK) or wait for the upload (cancel).
     */
    private void startLiveWithCover(final boolean needWrite) {
        if (isLoggedIn()) {
            if (coverPhotoBean.isReady()) {
                startLiveAfterCover(needWrite);
            } else {
                if (coverDialog == null) {
                    coverDialog = new CustomDialogNew(getActivity());
                    coverDialog.setCancelText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b41));
                    coverDialog.setOkText(StringUtils.getString(com.ixvavan.kuaiya.R.string.axr));
                    coverDialog.setContentText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b49));
                    coverDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void onCLickOk() {
                            startLiveAfterCover(needWrite);
                        }

                        @Override
                        public void onClickCancel() {
                            // On cancel the cover may have finished uploading meanwhile; if not,
                            // the start waits: uploadPending is set, an upload starts unless one
                            // is running, and uploadCallback clicks start again when it succeeds.
                            if (coverPhotoBean.isReady()) {
                                startLiveAfterCover(needWrite);
                            } else {
                                uploadPending.set(true);
                                if (!coverPhotoBean.isUploading()) {
                                    PreparePhotoUploadManager.getInstance().upload(coverPhotoBean, uploadCallback);
                                }
                                showProgress(true);
                            }
                        }

                        @Override
                        public void Trigger(Object object) {
                        }
                    });
                }
                coverDialog.show();
            }
        } else {
            fetchAnchorInfo();
        }
    }

    /**
     * When isAuto is false the live starts without sharing; when true the share runs first.
     */
    private void startLongLive(boolean isAuto) {
        if (!isAuto) {
            doBeginLive();
        } else {
            startLiveDirect();
        }
    }

    /**
     * sharePending is set before the share starts so that the share listener or onResume,
     * whichever sees it first, calls onShareFinished.
     */
    private void startLiveDirect() {
        sharePending.set(true);
        closeKeyboard();
        shareAndStart(shareChannel);
    }

    /**
     * Runs twice when no session exists: the first call shows progress and creates the session,
     * and the message 11 handler calls it again with the same share choice, which then reports the
     * preparation and continues. The sensor is stopped first so the orientation stays fixed while
     * starting.
     */
    private void prepareAndStart(boolean needWrite) {
        pauseRotate();
        if (!needWrite) {
            shareChannel = "";
        }
        if (checkSnOrCreate()) {
            reportLivingPrepare();
            startLiveByType(needWrite);
        }
    }

    /**
     * The weak wrapper keeps the channel manager from holding this fragment while its data loads.
     */
    private void registerChannelCallback() {
        LiveChannelManager.getInstance().loadData(new WeakResetCallback(this));
    }

    /**
     * The label is chosen when the button draws: voice mode shows the voice text, otherwise an
     * enabled button shows the starting text and a disabled one the preparing text.
     */
    private void updateStartIndicator() {
        startIndicator.setStateDelegate(new DownloadIndicator.StateDelegate() {
            @Override
            protected String getDoneText() {
                return StringUtils.getString(livingType == 1 ? com.qihoo.qchatkit.R.string.live_voice_starting
                        : startIndicator.isEnabled() ? com.qihoo.qchatkit.R.string.live_starting
                        : com.qihoo.qchatkit.R.string.live_preparing);
            }
        });
        startIndicator.invalidate();
    }

    /**
     * Reapplies the channel name given by setLabelInfo, or the checked channel when none was
     * given.
     */
    private void onChannelReset() {
        selectChannel(channelKey);
    }

    /**
     * When the server sent no cover data, the cached JSON under "live_cover_info_key" is parsed
     * instead; then the channel is selected, the cover tip is scheduled and the cover loaded, and
     * wall details plus the multi-cover flag are saved when present.
     */
    private void onLiveDataLoaded(LiveDataInfo liveDataInfo) {
        channelInfo = liveDataInfo.liveTagInfo;
        coverWallData = liveDataInfo.liveCoverInfo;
        if (coverWallData == null) {
            restoreCoverInfo();
        }
        selectChannel(channelKey);
        showCoverIndicator();
        loadCoverImage();
        if (coverWallData != null) {
            List<WallDetail> wallDetailList = coverWallData.wallDetail;
            if (wallDetailList != null) {
                UserUtils.savePicWallDetail(wallDetailList);
                PreferenceManager.setMultiCover(coverWallData.multiCover == 1);
            }
        }
    }

    /**
     * Only RESULT_OK changes anything; the chosen key comes from "selected_channel_key" and the
     * channel list is reread so the key can match.
     */
    private void onChannelResult(Intent data, int resultCode) {
        if (Activity.RESULT_OK == resultCode) {
            String key = data.getStringExtra("selected_channel_key");
            channelInfo = LiveChannelManager.getInstance().getChannelInfo();
            selectChannel(key);
            EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "live_preparation_channel_confirm");
        }
    }

    /**
     * Takes the first path of "pics_array" inside the "pics" bundle; any missing level returns
     * quietly. The local file is shown at once, then uploaded, and multi-cover is turned off
     * because one picture was chosen.
     */
    private void onCoverPicked(Intent data) {
        if (data == null) {
            return;
        }
        Bundle extras = data.getBundleExtra("pics");
        if (extras == null) {
            return;
        }
        Serializable picked = extras.getSerializable("pics_array");
        if (picked == null) {
            return;
        }
        ArrayList list = (ArrayList) picked;
        if (list != null && list.size() > 0) {
            String picturePath = (String) list.get(0);
            if (!TextUtils.isEmpty(picturePath)) {
                FrescoImageLoader.getInstance().load(coverImage, FrescoImageLoader.getFileUri(picturePath), "live");
                coverPhotoBean.setSourcePath(picturePath);
                PreparePhotoUploadManager.getInstance().upload(coverPhotoBean, uploadCallback);
                PreferenceManager.setMultiCover(false);
            }
        }
    }

    /**
     * With RESULT_OK and data, labels and tags replace the previous ones; an empty list clears
     * hasTopicLabels so showTopicLabels hides every tag view.
     */
    private void onTopicResult(Intent data, int resultCode) {
        if (Activity.RESULT_OK == resultCode) {
            if (data != null) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "live_prepare_add_topic_success");
                labelList = data.getStringArrayListExtra("labels");
                topicTagList = data.getParcelableArrayListExtra("topicTags");
                if (labelList != null && labelList.size() != 0) {
                    hasTopicLabels = true;
                    showTopicLabels(labelList);
                } else {
                    hasTopicLabels = false;
                    showTopicLabels(labelList);
                }
            }
        } else if (hashPending) {
            // 取消选择话题时删除刚输入的 #
            String title = titleEdit.getText().toString();
            // Example: title "ab#" with the cursor at 3 checks index 2, finds '#', sets the text
            // to "ab" and puts the cursor at 2; a cursor at 0 or a different character leaves the
            // title as it is.
            int selection = titleEdit.getSelectionStart();
            int index = selection - 1;
            if (index >= 0 && index < title.length() && '#' == title.charAt(index)) {
                String head = title.substring(0, index);
                String text = head + title.substring(selection, title.length());
                titleEdit.setText(text);
                titleEdit.setSelection(head.length());
            }
        }
        hashPending = false;
    }

    /**
     * Only camera mode (livingType 0) changes the button: loading disables it with the preparing
     * label, done enables it with the starting label; voice and virtual modes keep their current
     * state.
     */
    private void setStartLoading(boolean isLoading) {
        if (livingType == 0) {
            if (isLoading) {
                startIndicator.setEnabled(false);
                startIndicator.setStateDelegate(new DownloadIndicator.StateDelegate() {
                    @Override
                    protected String getDoneText() {
                        return StringUtils.getString(com.qihoo.qchatkit.R.string.live_preparing);
                    }
                });
                startIndicator.invalidate();
            } else {
                startIndicator.setEnabled(true);
                startIndicator.setStateDelegate(new DownloadIndicator.StateDelegate() {
                    @Override
                    protected String getDoneText() {
                        return StringUtils.getString(com.qihoo.qchatkit.R.string.live_starting);
                    }
                });
                startIndicator.invalidate();
            }
        }
    }

    /**
     * A name that matches no channel keeps the previous selection; a match is selected and saved
     * as the default, and the shown name is refreshed in every case.
     */
    private void selectChannel(String channelName) {
        if (TextUtils.isEmpty(channelName)) {
            channelName = channelInfo == null ? null : channelInfo.checked;
        }
        if (channelInfo != null && channelInfo.list != null && channelName != null) {
            for (LiveChannelItem item : channelInfo.list) {
                if (channelName.equals(item.cname)) {
                    selectedChannel = item;
                    PreferenceManagerLite.setString(DEFAULT_LIVE_CHANNEL, item.cname);
                    break;
                }
            }
        }
        updateChannelName();
    }

    /**
     * Segments are loaded when missing, then used in turn: with 3 segments the taps use 0, 1, 2
     * and then wrap to 0. An empty segment leaves the title and the index as they are.
     */
    private void fillRandomTitle() {
        if (ControlManageHelper.liveZhunbeiWenanSegments == null
                || ControlManageHelper.liveZhunbeiWenanSegments.length == 0) {
            ControlManageHelper.loadLiveZhunbeiWenan();
        }
        String[] segments = ControlManageHelper.liveZhunbeiWenanSegments;
        if (segments != null && segments.length > 0) {
            if (titleTemplateIndex >= segments.length) {
                titleTemplateIndex = 0;
            }
            String text = segments[titleTemplateIndex];
            if (!TextUtils.isEmpty(text)) {
                titleEdit.setText(text);
                titleEdit.setSelection(titleEdit.length());
                titleTemplateIndex++;
            }
        }
        EventAgentWrapper.onEvent(getActivity(), "live_preparation_change__title");
    }

    /**
     * Returns true only when the device supports hard live and the engine files are downloaded;
     * supported but not downloaded shows a delayed toast, unsupported shows the old-phone dialog
     * and reports an event.
     */
    private boolean checkHardwareSupport() {
        if (HardwareSupport.isSupported()) {
            if (isHardwareDownloaded()) {
                setStartLiveType(LIVE_TYPE_HARD);
                return true;
            }
            // The 618ms delay lets the toast appear after the current click feedback;
            // dismissedOrDetached guards against the fragment having gone in the meantime.
            startIndicator.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dismissedOrDetached()) {
                        return;
                    }
                    ToastUtils.showLongToast(BaseApplication.getContext(), getString(com.ixvavan.kuaiya.R.string.btv), true);
                }
            }, 618L);
            return false;
        }
        new NotSupportOldPhoneLive(getContext()).show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EventAgentWrapper.onHardRecorderFailed(mContext, "8.1.9.1029");
        }
        return false;
    }

    /**
     * Expects a non-empty list when the channel list exists: the saved name is matched first, else
     * the first channel is taken and saved. Without a list a stand-alone item is built from the
     * saved name or, if none, from a default resource string that is then saved.
     */
    private void initDefaultChannel() {
        String savedChannel = PreferenceManagerLite.getString(DEFAULT_LIVE_CHANNEL);
        channelInfo = LiveChannelManager.getInstance().getChannelInfo();
        if (channelInfo != null && channelInfo.list != null) {
            boolean found = false;
            if (!TextUtils.isEmpty(savedChannel)) {
                for (LiveChannelItem item : channelInfo.list) {
                    if (savedChannel.equals(item.cname)) {
                        selectedChannel = item;
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                selectedChannel = channelInfo.list.get(0);
                PreferenceManagerLite.setString(DEFAULT_LIVE_CHANNEL, selectedChannel.cname);
            }
        } else {
            LiveChannelItem item = new LiveChannelItem();
            if (!TextUtils.isEmpty(savedChannel)) {
                item.cname = savedChannel;
            } else {
                item.cname = StringUtils.getString(com.ixvavan.kuaiya.R.string.ay5);
                PreferenceManagerLite.setString(DEFAULT_LIVE_CHANNEL, item.cname);
            }
            selectedChannel = item;
        }
        updateChannelName();
    }

    /**
     * A non-empty user sign counts as logged in.
     */
    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserUtilsLite.getUsign());
    }

    /**
     * A missing value picks the default channel key, the saved "empty" marker means no share, and
     * any other unknown value leaves shareChannel at its current value.
     */
    private void restoreDefaultShare() {
        String savedShare = PreferenceManagerLite.getString("prepare_default_share");
        if (!TextUtils.isEmpty(savedShare)) {
            if (savedShare.equals("weibo")) {
                shareChannel = savedShare;
            } else if (savedShare.equals("weixin")) {
                shareChannel = savedShare;
            } else if (savedShare.equals("circle")) {
                shareChannel = savedShare;
            } else if (savedShare.equals("qq")) {
                shareChannel = savedShare;
            } else if (savedShare.equals("qzone")) {
                shareChannel = "qzone";
            } else if (savedShare.equals("empty")) {
                shareChannel = "";
            }
        } else {
            shareChannel = "weixin";
        }
    }

    /**
     * Both beauty panels are dismissed and dropped so the next open builds them for the new
     * orientation, and the main layout is made visible again.
     */
    private void dismissPopups() {
        if (beautyDialog != null) {
            if (beautyDialog.isShowing()) {
                beautyDialog.dismiss();
            }
            beautyDialog = null;
        }
        if (beautySidebar != null) {
            if (beautySidebar.isShowing()) {
                beautySidebar.dismiss();
            }
            beautySidebar = null;
        }
        if (mainLayout != null && mainLayout.getVisibility() != View.VISIBLE) {
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the share target, or the "empty" marker when none, so the next preparation restores
     * it. The start is posted rather than run directly so it happens after the current callback,
     * and only when the hard live engine is ready.
     */
    private void onShareFinished() {
        if (TextUtils.isEmpty(shareChannel)) {
            PreferenceManagerLite.setString("prepare_default_share", "empty");
        } else {
            PreferenceManagerLite.setString("prepare_default_share", shareChannel);
        }
        closeKeyboard();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (checkHardwareSupport()) {
                    doBeginLive();
                }
            }
        }, 0L);
    }

    /**
     * Without a session number the share is abandoned and progress closed; the title is formatted
     * with a flag that is true for one specific channel key.
     */
    private void shareAndStart(String channel) {
        if (!checkSnReady()) {
            dismissProgress();
            return;
        }
        shareWithContent(ShareContentBuilder.formatTitle(TextUtils.equals(channel, "weibo"), titleEdit.getText().toString()));
    }

    /**
     * Runs only when canCreateSession is true and clears it, so a second call waits until a
     * handler message resets the flag. A link session needs link live on, enough level or
     * verification, and lianmaiEnabled; otherwise a normal session is created with the H.265
     * choice.
     */
    private void createSession() {
        if (canCreateSession) {
            canCreateSession = false;
            if (recorderSession == null) {
                recorderSession = new CreateRecorderSession(handler);
            }
            if (PreferenceManager.isLinkLiveEnabled() && (UserUtilsLite.getLevel() >= PrivilegeManager.getInstance().getLinkLevel() || UserUtilsLite.isVerified()) && lianmaiEnabled) {
                recorderSession.createLinkSession(getActivity());
            } else {
                LivingLog.d(TAG, "createSnSessionID=" + startLiveType, new Exception("log"));
                useH265 = h265Default;
                // Example: default off, force-on switch 1 and force-off switch 1 gives useH265
                // false, because the force-off check runs last.
                if (PreferenceManagerLite.getInt(KEY_LIVE_H265_SWITCH, 0) == 1) {
                    useH265 = true;
                }
                if (PreferenceManagerLite.getInt(KEY_DISABLE_LIVE_H265_SWITCH, 0) == 1) {
                    useH265 = false;
                }
                if (startLiveType != LIVE_TYPE_HARD) {
                    throw new IllegalStateException("not support mStartLiveType=" + startLiveType);
                }
                recorderSession.createSession(BaseApplication.getContext(), true, false, useH265, PreferenceManager.getRecorderConfig());
            }
        }
    }

    private void dismissTips() {
        if (popupTipsHost != null) {
            popupTipsHost.hide();
            popupTipsHost.release();
        }
    }

    private void closeKeyboard() {
        Utils.hideKeyboard(titleEdit);
    }

    /**
     * Opens the live activity once, after the share stage; it returns early when the fragment has
     * no activity, no session number (a session is requested and a network toast shown) or a
     * launch already began.
     */
    private void doBeginLive() {
        if (getActivity() == null) {
            return;
        }
        if (!checkSnReady()) {
            dismissProgress();
            return;
        }
        if (liveStarting) {
            return;
        }
        liveStarting = true;
        // A preparation whose end time has passed only shows a toast; the launch still goes ahead.
        if (livingBean != null && livingBean.getEndTime() > 0L && System.currentTimeMillis() >= livingBean.getEndTime()) {
            ToastUtils.showToast(getActivity(), getString(com.ixvavan.kuaiya.R.string.btt));
        }
        KickUserListManager.getInstance().clear();
        Intent intent = new Intent();
        LivingLog.d(TAG, "doBeginLive=" + startLiveType, new Exception("log"));
        if (startLiveType == LIVE_TYPE_HARD) {
            // The preference defaults to 1, so image gifts stay enabled unless it was set to 0.
            if (PreferenceManagerLite.getInt("hard_live_show_png_gift", 1) == 0) {
                GiftUtil.setEnabled(false);
            } else {
                GiftUtil.setEnabled(true);
            }
            // Orientation 0 opens the landscape activity, 2 the reverse landscape one, and any
            // other value the portrait one; applyOrientation has already turned 8 into 2.
            int orientation = applyOrientation(intent);
            int width = getActivity().getWindow().getDecorView().getWidth();
            int height = getActivity().getWindow().getDecorView().getHeight();
            boolean isLand;
            if (orientation == 0) {
                intent.setClass(getActivity(), HardLiveLandActivity.class);
                isLand = true;
            } else if (orientation != 2) {
                intent.setClass(getActivity(), HardLiveActivity.class);
                isLand = false;
            } else {
                intent.setClass(getActivity(), HardLiveReverseLandActivity.class);
                isLand = true;
            }
            VirtualGiftManager.getInstance().setEnabled(true);
            // The window size is passed only when it fits the chosen orientation: a landscape
            // launch needs width at least height (2340x1080 passes, 1080x2340 does not), a
            // portrait one the reverse.
            try {
                if (isLand) {
                    if (width >= height) {
                        intent.putExtra("WindowWidth", width);
                        intent.putExtra("WindowHeight", height);
                    }
                } else if (width <= height) {
                    intent.putExtra("WindowWidth", width);
                    intent.putExtra("WindowHeight", height);
                }
            } catch (Exception e) {
            }
            if (liveSn != null) {
                LogManager.getInstance().appendLog("start HardLiveSurfaceActivity:mSN = " + liveSn);
            }
        }
        // The current display orientation picks which privacy bean travels with the live.
        boolean landscape = DisplayUtils.isLandscape();
        intent.putExtra("is_outside", autoRotateHelper != null && autoRotateHelper.isLandscapeChannel());
        intent.putExtra("CONTENTS", titleEdit.getText().toString().trim());
        intent.putExtra("IS_CAN_RECORD", true);
        intent.putExtra("SN", liveSn);
        intent.putExtra("RTMP", rtmpAddr);
        intent.putExtra("USIGN", userSign);
        intent.putExtra("IS_CAN_LOCATION", locationEnabled);
        intent.putExtra("channelSupportLink", autoRotateHelper != null && autoRotateHelper.supportsLink());
        // With location on, an empty lookup falls back to the default location text; with location
        // off that default text is always sent.
        if (locationEnabled) {
            String location = fetchLocation(false);
            intent.putExtra("LOC", TextUtils.isEmpty(location) ? getString(com.qihoo.qchatkit.R.string.prepare_location_default) : location);
        } else {
            intent.putExtra("LOC", getString(com.qihoo.qchatkit.R.string.prepare_location_default));
        }
        intent.putExtra("USER_PROVINCE", userProvince);
        intent.putExtra("USER_CITY", userCity);
        if (livingBean != null && livingBean.getTopicId() != 0) {
            intent.putExtra("TID", livingBean.getTopicId());
        } else {
            intent.putExtra("TID", 0);
        }
        intent.putExtra("IS_FRONT_CAMERA", frontCamera);
        if (!landscape) {
            intent.putExtra("SECRET", secretLiveBean);
        } else {
            intent.putExtra("SECRET", landscapeSecretLiveBean);
        }
        if (!TextUtils.isEmpty(coverPhotoBean.getHttpUrl())) {
            intent.putExtra("header_url", coverPhotoBean.getHttpUrl());
        }
        // A label from the preparation data wins and is always marked for saving; otherwise the
        // channel name is used with the needSaveLabel flag from setLabelInfo.
        if (livingBean != null && !TextUtils.isEmpty(livingBean.getLivelabel())) {
            intent.putExtra("needsavelabel", true);
            intent.putExtra("livelabel", livingBean.getLivelabel());
        } else {
            intent.putExtra("needsavelabel", needSaveLabel);
            String channelStr = selectedChannel == null ? null : selectedChannel.cname;
            if (!TextUtils.isEmpty(channelStr)) {
                intent.putExtra("livelabel", channelStr);
            }
        }
        if (labelList != null && labelList.size() > 0) {
            intent.putStringArrayListExtra("labels", labelList);
        }
        if (isPkMode()) {
            intent.putExtra("JUMP_TYPE", "JUMP_LIVE_PK");
        } else {
            intent.putExtra("JUMP_TYPE", "JUMP_LIVE");
        }
        intent.putExtra("needH265", useH265);
        intent.putExtra("living_type", livingType);
        intent.putExtra("wallPaperUrl", wallPaperUrl);
        intent.putExtra("dynamicWallPaperUrl", dynamicWallPaperUrl);
        intent.putExtra("background_id", selectedBackground != null ? selectedBackground.getId() : "");
        intent.putExtra("isVoice", livingType == 1);
        intent.putExtra("backgroundselect", JSON.toJSONString(selectedBackground));
        // The host is told to skip its render release before the new activity starts and before
        // onClose below runs.
        if (prepareCallback != null) {
            prepareCallback.skipRenderRelease();
        }
        // The chosen channel is written back into the shared channel info so it is the checked one
        // next time.
        if (channelInfo != null && selectedChannel != null) {
            channelInfo.checked = selectedChannel.cname;
        }
        startActivity(intent);
        MessageUtils.clearTopData();
        if (!TextUtils.isEmpty(titleEdit.getText().toString()) && titleEdit.getText().toString().contains("#")) {
            EventAgentWrapper.onStartLiveWithTopicClickEvent(BaseApplication.getContext(), UserUtilsLite.getUid());
        }
        // The host closes this screen after the live activity has been started.
        if (prepareCallback != null) {
            prepareCallback.onClose();
        }
    }

    /**
     * Logs the new type together with a stack trace, so the log shows which path chose it.
     */
    private void setStartLiveType(int type) {
        startLiveType = type;
        LivingLog.d(TAG, "setStartLiveType=" + startLiveType, new Exception("log"));
    }

    /**
     * The share link is the live URL plus "?liveid=sn." and the session number, e.g. session "abc"
     * gives "...?liveid=sn.abc". A key outside the five checked here shares nothing, and
     * sharePending then stays set until onResume clears it.
     */
    private void shareWithContent(String content) {
        ShareBean bean = new ShareBean(shareChannel);
        bean.sn = liveSn;
        bean.content = content;
        bean.title = titleEdit.getText().toString();
        bean.url = HttpConstant.SHARE.LIVE_URL + "?liveid=sn." + liveSn;
        String title = getString(com.qihoo.qchatkit.R.string.default_live_share_title);
        String titleTxt = !TextUtils.isEmpty(bean.title) ? bean.title : "";
        String avatar = UserUtilsLite.getAvatar();
        if ("weixin".equals(shareChannel)) {
            shareToChannel(liveSn, bean.url, title, bean.content, avatar, ShareManager.ShareChannel.WEIXIN, titleTxt);
        } else if ("circle".equals(shareChannel)) {
            shareToChannel(liveSn, bean.url, title, bean.content, avatar, ShareManager.ShareChannel.WEIXIN_CIRCLE, titleTxt);
        } else if ("qq".equals(shareChannel)) {
            shareToChannel(liveSn, bean.url, title, bean.content, avatar, ShareManager.ShareChannel.QQ, titleTxt);
        } else if ("weibo".equals(shareChannel)) {
            shareToChannel(liveSn, bean.url, title, bean.content, avatar, ShareManager.ShareChannel.WEIBO, titleTxt);
        } else if ("qzone".equals(shareChannel)) {
            shareToChannel(liveSn, bean.url, title, bean.content, avatar, ShareManager.ShareChannel.QZONE, titleTxt);
        }
    }

    /**
     * Mode 3 highlights the first tab, 0 or 2 the second (camera), any other value such as 1 the
     * third (voice); the matching indicator is the only one shown.
     */
    private void updateTabColors(int mode) {
        if (mode == 3) {
            modeText1.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
            modeText2.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.alpha50_white));
            modeText3.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.alpha50_white));
            modeIndicator1.setVisibility(View.VISIBLE);
            modeIndicator2.setVisibility(View.GONE);
            modeIndicator3.setVisibility(View.GONE);
        } else if (mode != 0 && mode != 2) {
            modeText1.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.alpha50_white));
            modeText2.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.alpha50_white));
            modeText3.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
            modeIndicator1.setVisibility(View.GONE);
            modeIndicator2.setVisibility(View.GONE);
            modeIndicator3.setVisibility(View.VISIBLE);
        } else {
            modeText1.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.alpha50_white));
            modeText2.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
            modeText3.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.alpha50_white));
            modeIndicator1.setVisibility(View.GONE);
            modeIndicator2.setVisibility(View.VISIBLE);
            modeIndicator3.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the auth manager lazily with a second check inside the lock so that two callers
     * create only one.
     */
    private AuthManager getAuthManager() {
        if (authManager == null) {
            synchronized (lock) {
                if (authManager == null) {
                    authManager = new AuthManager(getActivity());
                }
            }
        }
        return authManager;
    }

    /**
     * The container is always shown and all three tag views are hidden first; up to three labels
     * are then shown in order and any beyond the third are ignored.
     */
    private void showTopicLabels(List<String> labelList) {
        tagContainer.setVisibility(View.VISIBLE);
        tagView1.setVisibility(View.GONE);
        tagView2.setVisibility(View.GONE);
        tagView3.setVisibility(View.GONE);
        if (hasTopicLabels) {
            List<String> labels = new ArrayList<String>();
            if (labelList != null && labelList.size() > 0) {
                labels.addAll(labelList);
            }
            for (int i = 0; i < labels.size(); i++) {
                if (i == 0) {
                    tagView1.setText(labels.get(i));
                    tagView1.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    tagView2.setText(labels.get(i));
                    tagView2.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    tagView3.setText(labels.get(i));
                    tagView3.setVisibility(View.VISIBLE);
                }
            }
        }
        // Scrolls to the right end half a second later, after the new tags have been laid out, so
        // the last tag is visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tagScroll != null) {
                    tagScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }
        }, 500L);
    }

    /**
     * Reads the preparation data only when its key is present; an opening orientation of landscape
     * or reverse landscape sets skipRotateToast.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(PrepareLiveActivity.intentKeyName)) {
            livingBean = (PrepareLivingBean) arguments.getParcelable(PrepareLiveActivity.intentKeyName);
            int orientation = arguments.getInt("orientation");
            skipRotateToast = ActivityRotateHelper.isLandscape(orientation) || ActivityRotateHelper.isReverseLandscape(orientation);
        }
    }

    /**
     * A missing or unparsable cache leaves coverWallData as it was (null on this path).
     */
    private void restoreCoverInfo() {
        String coverInfo = PreferenceManagerLite.getString("live_cover_info_key");
        if (!TextUtils.isEmpty(coverInfo)) {
            try {
                coverWallData = JSONUtils.fromJson(WallData.class, coverInfo);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Without a share the start continues straight to onShareFinished; with one the share runs
     * first and onShareFinished follows from its callbacks.
     */
    private void startLiveAfterCover(boolean needWrite) {
        if (!needWrite) {
            onShareFinished();
        } else {
            startLiveDirect();
        }
    }

    /**
     * The result is also kept in locationAddress, which the location tap uses to decide whether
     * permission and service checks are needed.
     */
    private String fetchLocation(boolean detail) {
        if (detail) {
            locationAddress = Location.getDetailLocation();
        } else {
            locationAddress = Location.getLocation();
        }
        return locationAddress;
    }

    /**
     * Multi-cover shows a local placeholder image but still keeps the last cover URL for the share
     * and the live; otherwise the last cover is loaded when present.
     */
    private void loadCoverImage() {
        if (coverWallData == null) {
            return;
        }
        if (coverWallData.multiCover == 1) {
            FrescoImageLoader.getInstance().loadResource(coverImage, com.ixvavan.kuaiya.R.drawable.cg_);
            coverPhotoBean.setHttpUrl(coverWallData.lastCover);
        } else if (coverWallData.lastCover != null) {
            FrescoImageLoader.getInstance().load(coverImage, coverWallData.lastCover, "live");
            coverPhotoBean.setHttpUrl(coverWallData.lastCover);
        }
    }

    /**
     * The count rises on every call and again on every failure: from 0, failures take it to 2, 4
     * and then 6, which is above 5, so after three failed attempts the login opens instead of a
     * fourth. Success resets it to 0.
     */
    private void fetchAnchorInfo() {
        reloadCount++;
        ModelRequestListener<AuchorMeBean> listener = new ModelRequestListener<AuchorMeBean>() {
            @Override
            public void onAsyncResponse(AuchorMeBean result) {
                if (result != null) {
                    UserBean userBean = new UserBean(13);
                    UserHttpManager.saveUser(result);
                    UserUtils.saveUserInfo(result);
                    UserUtils.setNewbie(result.newbiew);
                    userBean.errno = result.errno;
                    userBean.anchorBean = result;
                    EventBusManager.getInstance().getDefaultBus().post(userBean);
                    reloadCount = 0;
                }
            }

            @Override
            public void onFailure(HttpError error, int rcode, String msg, AuchorMeBean extra) {
                if (++reloadCount > 5) {
                    showYouKeLogin();
                } else {
                    fetchAnchorInfo();
                }
            }

            @Override
            public void onResponse(AuchorMeBean response) {
            }
        };
        UserHttpManager.getInstance().autoLogin(listener);
    }

    /**
     * Shown 300 ms later and only if the fragment is still alive; the hide message is queued for
     * 15 s. The tip text is the server's cover tip, else a random configured tip, else a default
     * string.
     */
    private void showCoverIndicator() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAlive()) {
                    return;
                }
                handler.sendEmptyMessageDelayed(PREPARE_LIVE_FRAG_MSG_HIDE_COVERINDICATOR, 15000L);
                coverIndicator.setVisibility(View.VISIBLE);
                if (coverWallData != null && !TextUtils.isEmpty(coverWallData.coverTips)) {
                    coverTipText.setText(coverWallData.coverTips);
                } else if (PrepareLiveConfigManager.getCoverTips() != null && PrepareLiveConfigManager.getCoverTips().size() > 0) {
                    int index = new Random().nextInt(PrepareLiveConfigManager.getCoverTips().size());
                    coverTipText.setText((CharSequence) PrepareLiveConfigManager.getCoverTips().get(index));
                } else {
                    coverTipText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.aww));
                }
            }
        }, 300L);
    }

    private boolean isHardwareDownloaded() {
        return DynamicLoaderMgr.getInstance().isDownloadFinished();
    }

    /**
     * The dialog is built once with the background selected at that time; onBackgroundReset drops
     * it so the next open rebuilds it.
     */
    private void showBackgroundDialog() {
        if (backgroundListener == null) {
            backgroundListener = this;
        }
        if (backgroundsDialog == null) {
            backgroundsDialog = PLiveChooseBackgroundsDialog.Companion.create(getActivity(), "", backgroundListener, selectedBackground);
        }
        backgroundsDialog.show();
    }

    /**
     * Nothing happens when the progress dialog was never created; otherwise it is closed and the
     * rotation sensor restarted, undoing the pause from showProgress.
     */
    private void dismissProgress() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismissDialog();
        initRotateHelpers();
    }

    /**
     * Hides the still background, makes the texture opaque and replaces any running video widget,
     * so only one background video plays at a time.
     */
    private void showDynamicBackground(RenderTextureView textureView, String videoUrl) {
        LivingLog.logInfo(TAG, "--showDynamicBg--dynamicWallPaperUrl=" + videoUrl + ",rttBg=" + textureView);
        if (textureView != null && !TextUtils.isEmpty(videoUrl)) {
            if (layoutBg != null) {
                layoutBg.setVisibility(View.GONE);
            }
            textureView.setAlpha(1.0f);
            if (dynamicWallWidget != null) {
                VideoRenderEngine.INSTANCE.removeWidget(dynamicWallWidget, true);
                dynamicWallWidget = null;
            }
            dynamicWallWidget = new H264Widget(videoUrl);
            DisplayUtils.getDisplayWidth();
            DisplayUtils.getDisplayHeight();
            VideoRenderEngine.INSTANCE.addWidget(dynamicWallWidget, textureView.getViewRef(), textureView.getTextureRef(), DisplayMode.FULL);
        }
    }

    /**
     * OK turns location off and refreshes the label; cancel keeps it on. The dialog is reused, and
     * its texts and listener are set again on every call.
     */
    private void showLocationConfirm() {
        if (promptDialog == null) {
            promptDialog = new CustomDialogNew(getActivity());
        }
        promptDialog.setTitleText(StringUtils.getString(com.qihoo.qchatkit.R.string.prompt));
        promptDialog.setContentText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ax_));
        promptDialog.setCancelText(StringUtils.getString(com.qihoo.qchatkit.R.string.cancel));
        promptDialog.setOkText(StringUtils.getString(com.qihoo.qchat.R.string.confirm));
        promptDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                locationEnabled = false;
                promptDialog.dismiss();
                refreshLocation();
            }

            @Override
            public void onClickCancel() {
                locationEnabled = true;
                promptDialog.dismiss();
            }

            @Override
            public void Trigger(Object object) {
            }
        });
        promptDialog.show();
    }

    /**
     * Binds every view and listener; it must run after the layout is inflated in onCreateView and
     * before any method that touches the share icons, title or start button.
     */
    private void initViews() {
        mainLayout = (RelativeLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.bo9);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(view);
            }
        });
        topLayout = rootView.findViewById(com.qihoo.qchatkit.R.id.layout_top);
        bottomContainer = rootView.findViewById(com.ixvavan.kuaiya.R.id.ctv);
        mainLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Example: with a 2400 px display the threshold is 800; the bottom moving from
                // 2400 to 1500 (900 more than 800) means the keyboard opened, moving back means it
                // closed. A zero bottom on either side is ignored.
                if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyboardThreshold) {
                    onKeyboardVisibilityChanged(true);
                } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardThreshold) {
                    onKeyboardVisibilityChanged(false);
                }
            }
        });
        reverseButton = rootView.findViewById(com.ixvavan.kuaiya.R.id.bbj);
        weiboIcon = (ImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.bd2);
        weixinIcon = (ImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.bd0);
        circleIcon = (ImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.bd1);
        qqIcon = (ImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.bb_);
        qzoneIcon = (ImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.bba);
        shareTips = new PrepareShareTips(getActivity());
        closeIcon = (ImageView) rootView.findViewById(com.qihoo.qchatkit.R.id.img_close);
        startIndicator = (DownloadIndicator) rootView.findViewById(com.ixvavan.kuaiya.R.id.pk);
        // When the device supports hard live but its engine files are missing, the download starts
        // at once and this fragment hears onSuccess or onDownloadFailed; otherwise the button just
        // shows the starting text.
        if (!isHardwareDownloaded() && HardwareSupport.isSupported()) {
            startIndicator.setDownloadListener(this);
            startIndicator.startDownload();
        } else {
            startIndicator.setStateDelegate(new DownloadIndicator.StateDelegate() {
                @Override
                protected String getDefaultText() {
                    return StringUtils.getString(com.qihoo.qchatkit.R.string.live_starting);
                }
            });
        }
        Drawable drawable = getResources().getDrawable(com.qihoo.qchat.R.drawable.selector_btn_circle_redyellow);
        startIndicator.setBackgroundDrawable(drawable);
        landscapeButton = (ImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.ua);
        titleEdit = (EditText) rootView.findViewById(com.ixvavan.kuaiya.R.id.ag8);
        String nickname = UserUtilsLite.getRealnameOrNickname();
        // Nicknames longer than six characters are cut to six plus "...", e.g. an eight-character
        // name keeps its first six.
        defaultTitle = StringUtils.getString(com.ixvavan.kuaiya.R.string.bu1,
                !TextUtils.isEmpty(nickname) && nickname.length() > 6 ? nickname.substring(0, 6) + "..." : nickname);
        titleEdit.setText(defaultTitle);
        changeTitleButton = (ImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.x6);
        changeTitleButton.setOnClickListener(this);
        // A cached custom title replaces the generated one, with the cursor at its end.
        String cachedTitle = PreferenceCacheManagerLite.getString(titleCacheKey);
        if (!TextUtils.isEmpty(cachedTitle)) {
            titleEdit.setText(cachedTitle);
            titleEdit.setSelection(titleEdit.length());
        }
        locationIcon = (ImageView) rootView.findViewById(com.qihoo.qchatkit.R.id.img_location);
        coverImage = (SimpleDraweeView) rootView.findViewById(com.qihoo.qchatkit.R.id.img_pic);
        coverIndicator = (IndicatorLayout) rootView.findViewById(com.qihoo.qchatkit.R.id.indicator_layout);
        coverTipText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.bdi);
        rootView.findViewById(com.ixvavan.kuaiya.R.id.b92);
        coverLabelText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.drm);
        clickableArea = rootView.findViewById(com.ixvavan.kuaiya.R.id.bqb);
        clickableArea.setOnClickListener(this);
        locationText = (TextView) rootView.findViewById(com.qihoo.qchatkit.R.id.tv_location);
        switchIcon = (ImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.b_u);
        switchIcon.setVisibility(View.GONE);
        landscapeSwitchLayout = (LinearLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.c1h);
        gameLayout = (LinearLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.c1g);
        portraitLiveLayout = (LinearLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.c1i);
        voiceLayout = (LinearLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.c1j);
        modeText1 = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.ecr);
        modeText2 = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.ecs);
        modeText3 = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.ect);
        modeIndicator1 = rootView.findViewById(com.ixvavan.kuaiya.R.id.ctr);
        modeIndicator2 = rootView.findViewById(com.ixvavan.kuaiya.R.id.cts);
        modeIndicator3 = rootView.findViewById(com.ixvavan.kuaiya.R.id.ctt);
        backgroundChangeButton = (DrawableAutoCenterButton) rootView.findViewById(com.ixvavan.kuaiya.R.id.ecq);
        modeHintText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.dty);
        modeHintContainer = rootView.findViewById(com.ixvavan.kuaiya.R.id.err);
        layoutBg = (SimpleDraweeView) rootView.findViewById(com.qihoo.qchatkit.R.id.layout_bg);
        renderTexture = (RenderTextureView) rootView.findViewById(com.ixvavan.kuaiya.R.id.d3w);
        gameLayout.setOnClickListener(this);
        portraitLiveLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        backgroundChangeButton.setOnClickListener(this);
        switchIcon.setOnClickListener(this);
        reverseButton.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        weixinIcon.setOnClickListener(this);
        circleIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        qzoneIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        startIndicator.setOnClickListener(this);
        startIndicator.setLongClickable(true);
        landscapeButton.setOnClickListener(this);
        rootView.findViewById(com.ixvavan.kuaiya.R.id.bov).setOnClickListener(this);
        titleEdit.addTextChangedListener(titleWatcher);
        LogManager.getInstance().i("PrepareLive",
                "UserUtils.getCharmLevel():" + UserUtils.getCharmLevel() + ",changableCoverMinCharmLevel:"
                        + PrepareLiveConfigManager.getChangeableCoverMinCharmLevel());
        coverImage.setOnClickListener(this);
        coverImage.setVisibility(View.VISIBLE);
        coverLabelText.setVisibility(View.VISIBLE);
        PreferenceManagerLite.getString(coverCacheKey);
        tagView = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.ed);
        tagView1 = (TextView) rootView.findViewById(com.qihoo.qchatkit.R.id.tag1);
        tagView2 = (TextView) rootView.findViewById(com.qihoo.qchatkit.R.id.tag2);
        tagView3 = (TextView) rootView.findViewById(com.qihoo.qchatkit.R.id.tag3);
        tagScroll = (HorizontalScrollView) rootView.findViewById(com.ixvavan.kuaiya.R.id.dp_);
        tagContainer = (LinearLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.dp9);
        tagView.setOnClickListener(this);
        tagContainer.setOnClickListener(this);
        channelNameText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.xd);
        channelNameText.setOnClickListener(this);
        tipLinkText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.ctw);
        tipLinkText.setOnClickListener(this);
        tipLinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tipLinkText.getPaint().setAntiAlias(true);
        rootView.findViewById(com.ixvavan.kuaiya.R.id.dx8);
        contentLayout = (LinearLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.bpp);
        portraitTopMargin = getResources().getDimensionPixelOffset(com.ixvavan.kuaiya.R.dimen.a2m);
        landscapeTopMargin = getResources().getDimensionPixelOffset(com.ixvavan.kuaiya.R.dimen.a2l);
        contentView = rootView.findViewById(com.ixvavan.kuaiya.R.id.ctx);
        portraitContentMargin = getResources().getDimensionPixelOffset(com.ixvavan.kuaiya.R.dimen.a2w);
        landscapeContentMargin = getResources().getDimensionPixelOffset(com.ixvavan.kuaiya.R.dimen.a2v);
        contentLeftMargin = getResources().getDimensionPixelOffset(com.ixvavan.kuaiya.R.dimen.a2t);
        contentRightMargin = getResources().getDimensionPixelOffset(com.ixvavan.kuaiya.R.dimen.a2u);
        portraitContentWidth = DisplayUtils.getScreenWidth();
        landscapeContentWidth = (int) (DisplayUtils.getScreenHeight() * 0.618 + 0.5);
        beautyButton = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.pj);
        beautyTipLayout = (RelativeLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.d3k);
        // Beauty and virtual buttons show only above API level 19; the beauty tip also needs the
        // effect config to ask for it.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt > 19) {
            beautyButton.setVisibility(View.VISIBLE);
            if (ByteEffectConfig.getShowTips()) {
                if (beautyTipLayout != null) {
                    beautyTipLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            beautyButton.setVisibility(View.GONE);
        }
        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBeautyClick();
            }
        });
        virtualButton = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.uq);
        if (sdkInt > 19) {
            virtualButton.setVisibility(View.VISIBLE);
        } else {
            virtualButton.setVisibility(View.GONE);
        }
        virtualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The virtual dialog opens only when the virtual state is 0; any other state shows
                // a toast instead.
                if (VirtualGlobal.getState() == 0) {
                    if (virtualSelectDialog == null) {
                        virtualSelectDialog = new LiveVirtualSelectDialog(getActivity());
                        virtualSelectDialog.setVirtualSelectListener(new VirtualLiveSelectView.VirtualSelectListener() {
                            @Override
                            public void onItemSelected(VirtualLiveSelectInfo info, int position) {
                                if (prepareCallback != null) {
                                    prepareCallback.updateVirtualBackground();
                                }
                            }

                            @Override
                            public void onItemConfirmed(VirtualLiveSelectInfo info, int position) {
                                // Repeating the current item does nothing. Type 2 switches to
                                // virtual live and disables beauty and camera switch; type 0 goes
                                // back to the beauty effect and enables them; other types only
                                // record the selection. Both switches need the host callback.
                                if (info != null && (selectedVirtualInfo == null || selectedVirtualInfo.id != info.id)) {
                                    selectedVirtualInfo = info;
                                    int type = info.type;
                                    if (type != 0) {
                                        if (type == 2 && prepareCallback != null) {
                                            prepareCallback.showVirtualLive();
                                            livingType = 2;
                                            virtualActive = true;
                                            beautyButton.setEnabled(false);
                                            beautyButton.setAlpha(0.3f);
                                            reverseButton.setEnabled(false);
                                            reverseButton.setAlpha(0.3f);
                                            if (beautyTipLayout != null) {
                                                beautyTipLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    } else if (prepareCallback != null) {
                                        prepareCallback.showBeautyEffect();
                                        livingType = 0;
                                        virtualActive = false;
                                        beautyButton.setEnabled(true);
                                        beautyButton.setAlpha(1.0f);
                                        reverseButton.setEnabled(true);
                                        reverseButton.setAlpha(1.0f);
                                        if (ByteEffectConfig.getShowTips() && beautyTipLayout != null) {
                                            beautyTipLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onClose() {
                                if (virtualSelectDialog != null) {
                                    virtualSelectDialog.dismiss();
                                }
                            }
                        });
                        virtualSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Dropping the dialog on dismiss makes the next tap build a fresh
                                // one.
                                virtualSelectDialog = null;
                            }
                        });
                        virtualSelectDialog.setFrom("prepare");
                        virtualSelectDialog.setOptions(true, true);
                    }
                    virtualSelectDialog.show();
                    EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "BroadcastPreparationPage_VirtualImage");
                } else {
                    ToastUtils.showToastRes(AppEnvLite.getAppContext(), com.ixvavan.kuaiya.R.string.cw_);
                }
            }
        });
        secretButton = rootView.findViewById(com.ixvavan.kuaiya.R.id.bqg);
        secretIcon = (ImageView) rootView.findViewById(com.ixvavan.kuaiya.R.id.bjn);
        secretText = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.duc);
        secretButton.setOnClickListener(this);
        // The privacy button starts hidden or shown from a preference, and may be changed later by
        // the server answer.
        privacyChecker.bindView(secretButton);
    }

    /**
     * The main layout is hidden while the beauty panel is up; the panel's dismiss listeners show
     * it again.
     */
    private void showBeautyPanel() {
        if (mainLayout != null && mainLayout.getVisibility() == View.VISIBLE) {
            mainLayout.setVisibility(View.GONE);
        }
        showBeautyDialog(rotateHelper.isLandscape());
        EventAgentWrapper.onEvent(getActivity(), "meiyan_click");
    }

    /**
     * Portrait uses a bottom dialog and landscape a sidebar, each built once; both send value
     * changes through the handler and set disturb state 11 while open.
     */
    private void showBeautyDialog(boolean isLandscape) {
        LivingLog.logInfo(TAG, "PopBeautyDlg:isLandscape:" + isLandscape);
        DialogDisturbWatcher.getInstance().setDisturbState(11, true);
        if (!isLandscape) {
            if (beautyDialog == null) {
                beautyDialog = new Dialog(getActivity(), com.qihoo.qchatkit.R.style.UserMiniDialog);
                beautyDialog.setCanceledOnTouchOutside(true);
                beautyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Only a hidden main layout leads to showing it, posting the margin reset
                        // 200 ms later, refreshing the location and clearing disturb state 11; the
                        // sidebar below clears state 11 on every dismiss.
                        if (mainLayout != null && mainLayout.getVisibility() != View.VISIBLE) {
                            Message msg = new Message();
                            msg.what = MSG_PREPARE_CLEAR_TOPIC;
                            handler.sendMessageDelayed(msg, 200L);
                            mainLayout.setVisibility(View.VISIBLE);
                            refreshLocation();
                            DialogDisturbWatcher.getInstance().setDisturbState(11, false);
                        }
                    }
                });
                beautyView = new ChooseBeautyView(getActivity());
                beautyView.setMessageHandler(handler);
                beautyDialog.setContentView(beautyView);
                beautyView.setBeautyListener(new ChooseBeautyView.OnBeautyListener() {
                    @Override
                    public void onSettingsClick() {
                        if (beautyDialog != null && beautyDialog.isShowing()) {
                            beautyDialog.dismiss();
                        }
                    }
                });
                Window dialogWindow = beautyDialog.getWindow();
                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                dialogWindow.setDimAmount(0.0f);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
            beautyDialog.show();
        } else {
            if (beautySidebar == null) {
                beautySidebar = new LiveChooseBeautySidebar(getActivity());
                beautySidebar.setMessageHandler(handler);
                beautySidebar.setOutsideTouchable(true);
                beautySidebar.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (mainLayout != null && mainLayout.getVisibility() != View.VISIBLE) {
                            mainLayout.setVisibility(View.VISIBLE);
                            refreshLocation();
                        }
                        DialogDisturbWatcher.getInstance().setDisturbState(11, false);
                    }
                });
            }
            beautySidebar.showSidebar();
        }
    }

    /** Set by the prepare screen that holds this fragment (not a tab of the main screen). */
    public void setHostedByActivity(boolean hostedByActivity) {
        // Stored only; no shown code in this class reads it.
        this.hostedByActivity = hostedByActivity;
    }

    /** The prepare screen was opened to show a dialog first (the intent asked for one). */
    public void setHasDialog(boolean hasDialog) {
        this.hasDialog = hasDialog;
    }

    /**
     * Read by onScreenShown and onBlurHintClick to skip work once the host marked the screen
     * destroyed.
     */
    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    /** Whether the live will go out in landscape (the rotate helper follows the channel and the phone). */
    public boolean getLiveOrientation() {
        // Without a rotate helper yet, the answer is portrait (false).
        return rotateHelper != null && rotateHelper.isLandscape();
    }

    /** The beauty type the camera effect uses: pro or normal. */
    public static int getBeautyType(boolean proBeauty) {
        return proBeauty ? EffectConstant.TYPE_PRO : EffectConstant.TYPE_NORMAL;
    }

    /** The preview is blurred to protect the face: the beauty panel lets the anchor change that. */
    public void onBlurHintClick() {
        // Does nothing once destroyed or dismissed; otherwise opens the beauty panel for the
        // current orientation, or portrait when no rotate helper exists.
        if (destroyed || dismissedOrDetached()) {
            return;
        }
        showBeautyDialog(rotateHelper != null && rotateHelper.isLandscape());
    }

    /** The screen leaves for good: tips, dialogs and the location lookup are let go. */
    public void releaseResources() {
        // Closes the tips, the progress dialog and an open channel dialog.
        dismissTips();
        if (shareTips != null) {
            shareTips.release();
        }
        dismissProgress();
        if (channelDialog != null && channelDialog.isShowing()) {
            channelDialog.dismiss();
        }
    }

    /** The prepare screen is covered (another screen on top): the orientation sensor rests. */
    public void onScreenHidden() {
        // The sensor can be started again by onScreenShown.
        if (rotateHelper != null) {
            rotateHelper.stopSensor();
        }
    }

    public void onScreenShown() {
        // Skipped once the host marked the screen destroyed, so a closing screen does not restart
        // the sensor.
        if (rotateHelper != null && !destroyed) {
            rotateHelper.startSensor();
        }
    }

    /**
     * Writes the orientation into the intent as "screen_orientation_type" and returns it; a value
     * of 8 becomes 2, and a null intent returns -1 without reading the helper.
     */
    private int applyOrientation(Intent intent) {
        if (intent == null) {
            return -1;
        }
        int orientation = rotateHelper.getOrientation();
        if (orientation == 8) {
            orientation = 2;
        }
        intent.putExtra("screen_orientation_type", orientation);
        return orientation;
    }

    /**
     * Skipped when the activity is finishing or the fragment is dismissed; the dialog is built
     * once, so later calls keep the first delayable choice, and the sensor is paused while it
     * shows.
     */
    private void showProgress(boolean delayable) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (dismissedOrDetached()) {
                return;
            }
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setup(delayable, null);
            }
            progressDialog.showDialog();
            pauseRotate();
        }
    }

    private boolean hasSn() {
        return !TextUtils.isEmpty(liveSn);
    }

    /**
     * Builds the tips object even when nothing is shown; an empty text or missing anchor shows
     * nothing.
     */
    private void showTopTip(View ref, String content) {
        if (topTips == null) {
            topTips = new PrepareTopTips(getActivity());
        }
        if (!TextUtils.isEmpty(content) && ref != null) {
            topTips.show(ref, content);
        }
    }

    /**
     * Returns false and asks for a session (plus a network toast) when no session number is held;
     * the caller must stop and wait for the handler message.
     */
    private boolean checkSnReady() {
        if (hasSn()) {
            return true;
        }
        createSession();
        ToastUtils.showToastRes(getActivity(), com.qihoo.qchat.R.string.network_disabled);
        return false;
    }

    /**
     * Each helper is created once; the sensor starts only on hardware that supports hard live and
     * outside quick start mode. The auto-rotate helper resizes the bottom container.
     */
    private void initRotateHelpers() {
        rotateHelper = rotateHelper == null ? new ActivityRotateHelper(getActivity()) : rotateHelper;
        autoRotateHelper = autoRotateHelper == null ? new AutoRotateHelper(rootView.findViewById(com.ixvavan.kuaiya.R.id.ctv)) : autoRotateHelper;
        if (HardwareSupport.isSupported() && !isPkMode()) {
            rotateHelper.startSensor();
        }
    }

    /**
     * Same check as checkSnReady but with a progress dialog instead of a toast; prepareAndStart
     * relies on the message 11 handler to resume.
     */
    private boolean checkSnOrCreate() {
        if (hasSn()) {
            return true;
        }
        showProgress(false);
        createSession();
        return false;
    }

    /**
     * A new dialog is built on every open; each non-public choice resets the bean before setting
     * its own field and turns linking off, and the sensor is paused until the weak listener
     * restarts it.
     */
    private void showSecretDialog() {
        secretDialog = new SecretLiveChooseDialog(getActivity());
        secretDialog.setCallback(new SecretLiveChooseDialog.SelectLiveCallBack() {
            @Override
            public void onPublicSelected() {
                secretLiveBean.type = STATE_PUBLIC;
                secretLiveBean.reset();
                updateSecretUi();
            }

            @Override
            public void onTicketSelected(int ticket, String preview) {
                secretLiveBean.type = STATE_TICKET;
                secretLiveBean.reset();
                secretLiveBean.ticket = ticket;
                secretLiveBean.preview = preview;
                updateSecretUi();
                lianmaiEnabled = false;
            }

            @Override
            public void onLevelSelected(int level) {
                secretLiveBean.type = STATE_LEVEL;
                secretLiveBean.reset();
                secretLiveBean.level = level;
                updateSecretUi();
                lianmaiEnabled = false;
            }

            @Override
            public void onPasswordSelected(String password) {
                secretLiveBean.type = STATE_PASSWORD;
                secretLiveBean.reset();
                secretLiveBean.password = password;
                updateSecretUi();
                lianmaiEnabled = false;
            }
        });
        InternalDialogEventListener listener = new InternalDialogEventListener(this);
        secretDialog.setOnCancelListener(listener);
        secretDialog.setOnDismissListener(listener);
        pauseRotate();
        secretDialog.show();
    }

    /**
     * True when the full or basic file list of the dynamic loader has been downloaded;
     * onBeautyClick needs only the basic list.
     */
    public static boolean areFilesReady(boolean full) {
        List list = full ? Arrays.asList(FilesWishList.FULL_FILES) : Arrays.asList(FilesWishList.BASIC_FILES);
        return DynamicLoaderMgr.getInstance().isFilesDownloadFinished(list);
    }

    /**
     * Reports location, title, link, share target, privacy level and camera (1 front, 0 back) as
     * one analytics event before the start continues.
     */
    private void reportLivingPrepare() {
        boolean locationOn = locationEnabled;
        String title = titleEdit != null && titleEdit.getText() != null ? titleEdit.getText().toString() : null;
        boolean lianmaiEnable = lianmaiEnabled;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("locationEnable", String.valueOf(locationOn));
        params.put("title", title);
        params.put("lianmaiEnable", String.valueOf(lianmaiEnable));
        params.put("shareChannel", shareChannel);
        params.put("private", String.valueOf(secretLiveBean.type));
        params.put("prepareCameraId", String.valueOf(frontCamera ? 1 : 0));
        EventAgentWrapper.onEvent(getActivity(), "living_prepare", params);
    }

    /**
     * The title is cached trimmed only when it differs from the generated default; the start then
     * goes ahead with sharing when a share target is set.
     */
    private void saveAndStart() {
        String title = null;
        if (titleEdit != null && titleEdit.getText() != null) {
            title = titleEdit.getText().toString();
        }
        if (!TextUtils.equals(defaultTitle, title)) {
            String trimmed = title != null ? title.trim() : title;
            PreferenceCacheManagerLite.putString(titleCacheKey, trimmed);
        }
        liveType = "default";
        if (!TextUtils.isEmpty(shareChannel)) {
            prepareAndStart(true);
        } else {
            prepareAndStart(false);
        }
    }

    /**
     * Alive means an attached activity that is not finishing and a fragment that is neither
     * dismissed nor detached; delayed tasks check it before touching views.
     */
    private boolean isAlive() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && !dismissedOrDetached() && !isDetached();
    }

    /**
     * Quick start mode never starts the sensor, so it is not stopped there either.
     */
    private void pauseRotate() {
        if (rotateHelper != null && !isPkMode()) {
            rotateHelper.stopSensor();
        }
    }

    /**
     * The renderActive flag on the host activity is set before leaving for the gallery; the
     * gallery starts only after storage permission is granted, and its result reaches
     * handleActivityResult with code 100.
     */
    private void openCoverGallery() {
        try {
            if (getActivity() != null && getActivity() instanceof PrepareLiveActivity) {
                ((PrepareLiveActivity) getActivity()).renderActive.set(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventAgentWrapper.onBeginLiveCoverSelectEvent(BaseApplication.getContext());
        new PermissionManager().requestStoragePermission(getActivity(), new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
                getActivity().startActivityForResult(new Intent(getActivity(), GalleryActivity.class), PREPARE_LIVE_FRAG_RESULT_COVER);
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * At most one share icon ends up selected, the one whose key equals shareChannel; an empty key
     * deselects all five.
     */
    private void refreshShareSelection() {
        if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("weibo")) {
            weiboIcon.setSelected(true);
        } else {
            weiboIcon.setSelected(false);
        }
        if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("weixin")) {
            weixinIcon.setSelected(true);
        } else {
            weixinIcon.setSelected(false);
        }
        if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("circle")) {
            circleIcon.setSelected(true);
        } else {
            circleIcon.setSelected(false);
        }
        if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("qq")) {
            qqIcon.setSelected(true);
        } else {
            qqIcon.setSelected(false);
        }
        if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("qzone")) {
            qzoneIcon.setSelected(true);
        } else {
            qzoneIcon.setSelected(false);
        }
    }

    /**
     * 检查定位权限，没有时申请，拒绝后引导到系统设置
     */
    private boolean ensureLocationPermission() {
        if (permissionManager != null && !permissionManager.hasLocationPermission(getActivity())) {
            permissionManager.requestPermission(AppEnvLite.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION, new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onFail() {
                    if (callbacksDisabled) {
                        return;
                    }
                    CustomDialogNew permissionDialog = new CustomDialogNew(getActivity());
                    permissionDialog.setTitleText(null);
                    permissionDialog.setContentText(StringUtilsLite.getString(com.qihoo.qchatkit.R.string.need_location_permission_tip));
                    permissionDialog.setBackCancelable(true);
                    permissionDialog.setCanceledOnTouchOutside(false);
                    permissionDialog.setOkText(StringUtilsLite.getString(com.qihoo.qchatkit.R.string.baseui_permission_open));
                    permissionDialog.setCancelText(StringUtilsLite.getString(com.qihoo.qchatkit.R.string.baseui_permission_cancel));
                    permissionDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void onCLickOk() {
                            try {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", "com.bralefen", null));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void Trigger(Object object) {
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });
                    permissionDialog.show();
                }

                @Override
                public void onSuccess() {
                    refreshLocation();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * A landscape channel selected while in portrait on supported hardware, outside quick start
     * mode, marks autoRotatePending but rotates at once only in camera mode. Without a channel
     * name a fixed default text is shown.
     */
    private void updateChannelName() {
        if (selectedChannel != null && !TextUtils.isEmpty(selectedChannel.cname)) {
            channelNameText.setText(selectedChannel.cname);
            if (autoRotateHelper != null && !isPkJump && autoRotateHelper.isLandscapeChannel()) {
                if (rotateHelper != null && !rotateHelper.isLandscape() && HardwareSupport.isSupported()) {
                    autoRotatePending = true;
                    if (livingType == 0) {
                        rotateHelper.rotateToLandscape();
                    }
                }
            }
        } else {
            channelNameText.setText("\u989c\u503c");
        }
    }

    /**
     * Type 1 loads and keeps the given URL; type 2 shows the local placeholder without changing
     * the URL; type 0 with isCover set restores the last server cover; anything else is ignored.
     */
    @Override
    public void onCoverChosen(@NotNull String bgUrl, int type, boolean isCover) {
        if (type != 0) {
            if (type != 1) {
                if (type == 2) {
                    FrescoImageLoader.getInstance().loadResource(coverImage, com.ixvavan.kuaiya.R.drawable.cg_);
                }
            } else {
                FrescoImageLoader.getInstance().load(coverImage, bgUrl, "live");
                coverPhotoBean.setHttpUrl(bgUrl);
            }
        } else if (coverWallData != null && coverWallData.lastCover != null && isCover) {
            FrescoImageLoader.getInstance().load(coverImage, coverWallData.lastCover, "live");
            coverPhotoBean.setHttpUrl(coverWallData.lastCover);
        }
    }

    /**
     * With location on, the detailed address is shown; when empty, the text depends on permission
     * and location service, the lookup starts, and one check after 1 second refreshes again if an
     * address has arrived. With location off the tip is shown and the icon deselected.
     */
    public void refreshLocation() {
        if (locationEnabled) {
            locationIcon.setSelected(true);
            locationText.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.alpha80_white));
            String location = fetchLocation(true);
            if (TextUtils.isEmpty(location)) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (permissionManager.hasLocationPermission(getActivity()) && Location.isLocationServiceEnabled()) {
                        location = getString(com.ixvavan.kuaiya.R.string.btx);
                        dismissLocationTips();
                    } else {
                        location = getString(com.ixvavan.kuaiya.R.string.bu0);
                        showLocationTips();
                    }
                }
                if (locationMap == null) {
                    locationMap = new Map360(mContext);
                }
                locationMap.startLocation();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAlive()) {
                            return;
                        }
                        if (!TextUtils.isEmpty(fetchLocation(true))) {
                            dismissLocationTips();
                            refreshLocation();
                        }
                    }
                }, 1000L);
            } else {
                dismissLocationTips();
            }
            locationText.setText(location);
        } else {
            showLocationTips();
            locationIcon.setSelected(false);
            String text = getString(com.ixvavan.kuaiya.R.string.bu0);
            locationText.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.alpha80_white));
            locationText.setText(text);
        }
    }

    /**
     * True while the engine files are downloading, with a toast; callers stop their action in that
     * case.
     */
    public boolean checkStartBusy() {
        if (startIndicator.isDownloading()) {
            ToastUtils.showToast(getActivity(), getString(com.ixvavan.kuaiya.R.string.btw));
            return true;
        }
        return false;
    }

    /**
     * A null result keeps the current URLs and shows the video or the image (with placeholders); a
     * real background replaces the selection and its URLs and shows video first, image otherwise.
     */
    @Override
    public void onBackgroundLoaded(PRoomBackgroundBean background) {
        if (background == null) {
            if (!TextUtils.isEmpty(dynamicWallPaperUrl)) {
                showDynamicBackground(renderTexture, dynamicWallPaperUrl);
            } else {
                layoutBg.setVisibility(View.VISIBLE);
                TextureView textureView = renderTexture;
                if (textureView != null) {
                    textureView.setAlpha(0.0f);
                }
                FrescoImageLoader.getInstance().loadWithPlaceholder(layoutBg, com.ixvavan.kuaiya.R.drawable.c7i,
                        com.ixvavan.kuaiya.R.drawable.c7i, com.ixvavan.kuaiya.R.drawable.c7i, wallPaperUrl, "live");
            }
            return;
        }
        selectedBackground = background;
        dynamicWallPaperUrl = background.getVideo();
        wallPaperUrl = background.getImage();
        if (!TextUtils.isEmpty(dynamicWallPaperUrl)) {
            showDynamicBackground(renderTexture, dynamicWallPaperUrl);
        } else if (layoutBg != null && wallPaperUrl != null) {
            layoutBg.setVisibility(View.VISIBLE);
            TextureView textureView = renderTexture;
            if (textureView != null) {
                textureView.setAlpha(0.0f);
            }
            FrescoImageLoader.getInstance().load(layoutBg, wallPaperUrl, "live");
        }
    }

    /**
     * Takes effect on the next selectChannel call and on the label extras in doBeginLive.
     */
    public void setLabelInfo(String labelName, boolean needSaveLabel) {
        this.needSaveLabel = needSaveLabel;
        this.channelKey = labelName;
    }

    public void setCallbacksDisabled(boolean disable) {
        callbacksDisabled = disable;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public void setH265Default(boolean isDefault) {
        h265Default = isDefault;
    }

    public void setCallback(OnPrepareLiveCallback prepareCallback) {
        this.prepareCallback = prepareCallback;
    }

    public void setPkMode(boolean pkMode) {
        this.isPkJump = pkMode;
    }

    /**
     * Called when the background dialog closes; the choice is saved only if one was made while it
     * was open, so reopening the screen restores it.
     */
    @Override
    public void onBackgroundReset() {
        backgroundsDialog = null;
        if (selectedBackground != null && bgChanged) {
            ListDataSave.saveBackground(getActivity(), selectedBackground);
        }
        bgChanged = false;
    }

    /**
     * Results arrive from the host activity, because the pickers are started on the activity
     * rather than on this fragment; nothing is handled while callbacks are disabled.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbacksDisabled) {
            return;
        }
        if (requestCode == REQUEST_CODE_AUTH_JUMP) {
            getAuthManager().onWeiboResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_EABLE_MODIFY) {
            getAuthManager().onQQResult(requestCode, resultCode, data);
        } else if (requestCode == PREPARE_LIVE_FRAG_RESULT_COVER) {
            onCoverPicked(data);
        } else if (requestCode == PREPARE_LIVE_FRAG_RESULT_SELECT_TOPIC) {
            onTopicResult(data, resultCode);
        } else if (requestCode == PREPARE_LIVE_FRAG_RESULT_SELECT_CHANNEL) {
            onChannelResult(data, resultCode);
            if (selectedChannel != null && TextUtils.equals(selectedChannel.start_type, "1")) {
                showGameJumpDialog();
            }
        }
    }

    /**
     * Fills the share info and starts the share; the uploaded cover URL is used as the image when
     * present, otherwise the given avatar URL.
     */
    public void shareToChannel(String sn, String url, String title, String desc, String imageUrl,
                               ShareManager.ShareChannel shareChannel, String titleTxt) {
        String uid = UserUtilsLite.getUid();
        shareInfo.author = uid;
        shareInfo.releateId = sn;
        shareInfo.channel = shareChannel;
        shareInfo.url = ShareContentBuilder.appendShareParams(url, uid, uid, shareInfo.channel2Towhere());
        shareInfo.title = title;
        shareInfo.desc = desc;
        if (TextUtils.isEmpty(coverPhotoBean.getHttpUrl())) {
            shareInfo.imageUrl = imageUrl;
        } else {
            shareInfo.imageUrl = coverPhotoBean.getHttpUrl();
        }
        shareInfo.isMe = true;
        shareInfo.from = 7;
        shareInfo.page = "live_start_page";
        shareInfo.resourceType = "Live_start_page";
        shareInfo.nickName = UserUtilsLite.getRealnameOrNickname();
        String content = !TextUtils.isEmpty(titleTxt) ? StringUtils.processShareText(titleTxt) : titleTxt;
        shareInfo.content = content;
        shareOperation.setShareInfo(shareInfo);
        Context context = BaseApplication.getContext();
        String channelStr = shareChannel.getValue();
        EventAgentWrapper.onContentShare(context, channelStr, shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        shareOperation.doSocialShare(getActivity(), true, false);
    }

    /**
     * Quick start mode shows a failure toast and finishes the activity; in every case a second
     * toast appears and the start button gets its normal background back.
     */
    @Override
    public void onDownloadFailed(DynamicLoadListener.CompleteType type) {
        if (!dismissedOrDetached() && !isDetached()) {
            if (isPkMode()) {
                ShadowToast.show(ShadowToast.makeText(getActivity(), "\u5feb\u901f\u5f00\u64ad\u5931\u8d25", Toast.LENGTH_SHORT));
                getActivity().finish();
            }
            ToastUtils.showToast(AppEnvLite.getAppContext(), "\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
            startIndicator.setBackgroundDrawable(getResources().getDrawable(com.qihoo.qchat.R.drawable.selector_btn_circle_redyellow));
        }
    }

    public void setLocationTipsEnabled(boolean enabled) {
        canShowLocationTips = enabled;
    }

    /**
     * Results from the recorder session and from the beauty panels both arrive here. Every
     * message, beauty ones included, sets canCreateSession back to true; while callbacks are
     * disabled the session is cancelled instead.
     */
    @Override
    public void handleMessage(Message message) {
        if (callbacksDisabled) {
            if (recorderSession != null) {
                recorderSession.cancel();
            }
            return;
        }
        canCreateSession = true;
        switch (message.what) {
            case PREPARE_LIVE_FRAG_MSG_UPLOAD:
                // The session data is copied first so the repeated prepareAndStart finds a session
                // number and continues instead of creating another session.
                liveSn = recorderSession.getSn();
                userSign = CreateRecorderSession.getSign();
                rtmpAddr = recorderSession.getRtmp();
                LivingLog.logDebug("sessionid_ytz", "" + liveSn);
                if (!TextUtils.isEmpty(shareChannel)) {
                    prepareAndStart(true);
                } else {
                    prepareAndStart(false);
                }
                break;
            case PREPARE_LIVE_FRAG_MSG_PREPARE_FAILED:
                ToastUtils.showToast(getActivity(), errorText);
                dismissProgress();
                break;
            case MSG_PREPARE_CLEAR_TOPIC:
                if (bottomContainer != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
                    if (params != null) {
                        params.setMargins(0, 0, 0, 0);
                        bottomContainer.setLayoutParams(params);
                    }
                }
                mainLayout.setVisibility(View.VISIBLE);
                break;
            case PREPARE_LIVE_FRAG_MSG_HIDE_COVERINDICATOR:
                coverIndicator.setVisibility(View.GONE);
                break;
            // Codes 555 to 560, 700, 701 and 666 to 668 come from the beauty panels and are passed
            // to the host with their value in obj or arg1; 800 resets the effect and 9816 is
            // ignored.
            case 800:
                if (prepareCallback != null) {
                    prepareCallback.resetBeautyEffect();
                }
                break;
            case 9816:
                break;
            case 555:
            case 556:
            case 557:
            case 559:
            case 560:
                if (prepareCallback != null) {
                    prepareCallback.onBeautyChanged(message.what, (Float) message.obj);
                }
                break;
            case 700:
                if (prepareCallback != null) {
                    prepareCallback.onDeformValueChanged(message.arg1, (Float) message.obj);
                }
                break;
            case 701:
                if (prepareCallback != null) {
                    prepareCallback.onEffectVisibleChanged(message.arg1 == 1);
                }
                break;
            case 666:
            case 668:
                if (prepareCallback != null) {
                    prepareCallback.onFilterSelected((String) message.obj, message.arg1);
                }
                break;
            case 667:
                if (prepareCallback != null) {
                    Bundle data = message.getData();
                    if (data != null) {
                        float value = data.getFloat("byte_effect_filter_value");
                        prepareCallback.onShapeChanged((String) message.obj, value);
                    }
                }
                break;
            // Any other code, including a session failure not listed above, shows the error text
            // and closes progress.
            default:
                ToastUtils.showToast(getActivity(), errorText);
                dismissProgress();
                break;
        }
    }

    /**
     * A video background is applied only when the texture view exists; an image background also
     * removes a running video widget and hides the texture so the image shows.
     */
    @Override
    public void onBackgroundChosen(@NotNull PRoomBackgroundBean background) {
        bgChanged = true;
        dynamicWallPaperUrl = background.getVideo();
        wallPaperUrl = background.getImage();
        if (!TextUtils.isEmpty(dynamicWallPaperUrl)) {
            if (renderTexture != null) {
                showDynamicBackground(renderTexture, dynamicWallPaperUrl);
                selectedBackground = background;
            }
        } else if (layoutBg != null && !TextUtils.isEmpty(wallPaperUrl)) {
            layoutBg.setVisibility(View.VISIBLE);
            if (renderTexture != null) {
                if (dynamicWallWidget != null) {
                    VideoRenderEngine.INSTANCE.removeWidget(dynamicWallWidget, true);
                    dynamicWallWidget = null;
                }
                renderTexture.setAlpha(0.0f);
            }
            FrescoImageLoader.getInstance().load(layoutBg, wallPaperUrl, "live");
            selectedBackground = background;
        }
    }

    @Override
    public void onRandomCoverRequested() {
        openCoverGallery();
    }

    /**
     * Blocked while the engine downloads; the panel needs the basic files, and the first use
     * switches the tip off for good.
     */
    public void onBeautyClick() {
        EventAgentWrapper.onEvent(getActivity(), "live_preparation_beauty");
        closeKeyboard();
        if (locationTips != null) {
            locationTips.dismiss();
        }
        if (!checkStartBusy()) {
            if (areFilesReady(false)) {
                if (ByteEffectConfig.getShowTips()) {
                    ByteEffectConfig.setShowTips(false);
                    if (rootView != null && beautyTipLayout != null) {
                        beautyTipLayout.setVisibility(View.GONE);
                    }
                }
                showBeautyPanel();
            } else {
                ToastUtils.showLongToast(BaseApplication.getContext(), getString(com.ixvavan.kuaiya.R.string.btv), true);
            }
        }
    }

    public void dismissLocationTips() {
        if (locationTips != null) {
            locationTips.dismiss();
        }
    }

    /**
     * Uses the system input service on the title's window, unlike closeKeyboard which goes through
     * the shared helper.
     */
    public void hideInputMethod() {
        ((InputMethodManager) BaseApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attached = true;
    }

    public void onBackPressed() {
        closeKeyboard();
    }

    /**
     * Each share icon toggles: tapping the selected one clears the target, tapping another selects
     * it; both cases refresh the icons and show a matching tip.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.ixvavan.kuaiya.R.id.bd2) {
            if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("weibo")) {
                shareChannel = "";
                shareTipText = StringUtils.getString(com.ixvavan.kuaiya.R.string.axu);
            } else {
                shareChannel = "weibo";
                shareTipText = StringUtils.getString(com.ixvavan.kuaiya.R.string.ay0);
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_share_weibo");
            }
            refreshShareSelection();
            shareTips.show(weiboIcon, shareTipText);
        } else if (id == com.ixvavan.kuaiya.R.id.bd0) {
            if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("weixin")) {
                shareChannel = "";
                shareTipText = StringUtils.getString(com.ixvavan.kuaiya.R.string.axv);
            } else {
                shareChannel = "weixin";
                shareTipText = StringUtils.getString(com.ixvavan.kuaiya.R.string.ay1);
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_share_weixin");
            }
            refreshShareSelection();
            shareTips.show(weixinIcon, shareTipText);
        } else if (id == com.ixvavan.kuaiya.R.id.bd1) {
            if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("circle")) {
                shareChannel = "";
                shareTipText = StringUtils.getString(com.ixvavan.kuaiya.R.string.axw);
            } else {
                shareChannel = "circle";
                shareTipText = StringUtils.getString(com.ixvavan.kuaiya.R.string.ay2);
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_share_pengyouquan");
            }
            refreshShareSelection();
            shareTips.show(circleIcon, shareTipText);
        } else if (id == com.ixvavan.kuaiya.R.id.bb_) {
            if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("qq")) {
                shareChannel = "";
                shareTipText = StringUtils.getString(com.ixvavan.kuaiya.R.string.axs);
            } else {
                shareChannel = "qq";
                shareTipText = StringUtils.getString(com.ixvavan.kuaiya.R.string.axy);
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_share_qq");
            }
            refreshShareSelection();
            shareTips.show(qqIcon, shareTipText);
        } else if (id == com.ixvavan.kuaiya.R.id.bba) {
            if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("qzone")) {
                shareChannel = "";
                shareTipText = StringUtils.getString(com.ixvavan.kuaiya.R.string.axt);
            } else {
                shareChannel = "qzone";
                shareTipText = StringUtils.getString(com.ixvavan.kuaiya.R.string.axz);
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_share_qzone");
            }
            refreshShareSelection();
            shareTips.show(qzoneIcon, shareTipText);
        } else if (id == com.qihoo.qchatkit.R.id.img_close) {
            closeKeyboard();
            if (prepareCallback != null) {
                prepareCallback.onClose();
            }
            EventAgentWrapper.onEvent(getActivity(), "live_preparation_close");
        } else if (id == com.ixvavan.kuaiya.R.id.pk) {
            EventAgentWrapper.onEvent(getActivity(), livingType == 1 ? "live_preparation_start_speechroom" : "live_preparation_start_liveroom");
            // While the engine files download, the tap is remembered so onSuccess can start in
            // quick start mode, and then the tap ends at the next check.
            if (checkStartBusy()) {
                startRequested = true;
                if (isPkMode()) {
                    showProgress(true);
                }
            }
            if (startIndicator.isDownloading()) {
                return;
            }
            if (selectedChannel != null && TextUtils.equals(selectedChannel.start_type, "1")) {
                showGameJumpDialog();
                return;
            }
            // A second tap during the cover check is ignored until the request answers.
            if (startInProgress) {
                return;
            }
            startInProgress = true;
            setStartLoading(true);
            // A failed request, a null body or a parse error all let the start continue;
            // coverStatus 1 continues, 0 or 3 asks the user first, and any other status stops here
            // with the button ready again.
            JsonRequestListener requestListener = new JsonRequestListener() {
                @Override
                public void onFailure(HttpError httpError, int rcode, String message, JSONObject jsonObject) {
                    if (!isAlive()) {
                        return;
                    }
                    startInProgress = false;
                    setStartLoading(false);
                    EventAgentWrapper.onEvent(getActivity(), "live_preparation_start");
                    if (checkHardwareSupport()) {
                        saveAndStart();
                    }
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (!isAlive()) {
                        return;
                    }
                    startInProgress = false;
                    setStartLoading(false);
                    if (jsonObject == null) {
                        EventAgentWrapper.onEvent(getActivity(), "live_preparation_start");
                        if (checkHardwareSupport()) {
                            saveAndStart();
                        }
                        return;
                    }
                    LivingLog.logDebug("goodCoverScheme", "jsonObject====" + jsonObject.toString());
                    try {
                        JSONObject data = jsonObject.optJSONObject("data");
                        int coverStatus = data.optInt("coverStatus");
                        String tips = data.optString("tips");
                        String coverText = data.optString("goodCoverText");
                        String coverScheme = data.optString("goodCoverScheme");
                        if (coverStatus == 1) {
                            // 封面审核通过
                            EventAgentWrapper.onEvent(getActivity(), "live_preparation_start");
                            if (checkHardwareSupport()) {
                                saveAndStart();
                            }
                        } else if (coverStatus == 0 || coverStatus == 3) {
                            // Continue starts anyway; upload opens the gallery, and the picked
                            // cover is uploaded through onCoverPicked.
                            ChangeLiveFaceDialog dialog = new ChangeLiveFaceDialog(getActivity());
                            dialog.setContent(tips, coverText, coverScheme);
                            dialog.setChangeListener(new ChangeLiveFaceDialog.ChangeListener() {
                                @Override
                                public void onContinueClick() {
                                    EventAgentWrapper.onEvent(getActivity(), "live_preparation_start");
                                    if (checkHardwareSupport()) {
                                        saveAndStart();
                                    }
                                }

                                @Override
                                public void onUploadClick() {
                                    try {
                                        if (getActivity() != null && getActivity() instanceof PrepareLiveActivity) {
                                            ((PrepareLiveActivity) getActivity()).renderActive.set(true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    EventAgentWrapper.onBeginLiveCoverSelectEvent(BaseApplication.getContext());
                                    getActivity().startActivityForResult(new Intent(getActivity(), GalleryActivity.class), PREPARE_LIVE_FRAG_RESULT_COVER);
                                }
                            });
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        EventAgentWrapper.onEvent(getActivity(), "live_preparation_start");
                        if (checkHardwareSupport()) {
                            saveAndStart();
                        }
                    }
                }
            };
            HttpRequest<JSONObject> request = new JsonRequest(0, HttpConstant.Other.COVER_CHECK, requestListener);
            // The cover parameter is sent only when a cover URL and cover data exist; a
            // multi-cover sends an empty value.
            if (coverPhotoBean != null && coverPhotoBean.getHttpUrl() != null && coverWallData != null) {
                request.addGetParameter("cover", coverWallData.multiCover != 1 ? coverPhotoBean.getHttpUrl() : "");
            }
            HttpClient.addRequest(request);
        } else if (id == com.ixvavan.kuaiya.R.id.ctw) {
            showGameJumpDialog();
        } else if (id == com.ixvavan.kuaiya.R.id.bov) {
            EventAgentWrapper.onEvent(getActivity(), "live_preparation_location");
            hideInputMethod();
            if (isAlive()) {
                // Permission and location service are checked only while no address is known; with
                // an address the tap just toggles location.
                if (TextUtils.isEmpty(locationAddress)) {
                    if (ensureLocationPermission()) {
                        return;
                    }
                    if (!Location.isLocationServiceEnabled()) {
                        Location.openLocationSettings();
                        return;
                    }
                }
                if (locationEnabled) {
                    showLocationConfirm();
                } else {
                    locationEnabled = true;
                    refreshLocation();
                }
            }
        } else if (id == com.qihoo.qchatkit.R.id.img_pic) {
            // The cover picker opens in portrait, and the tag lookup keeps a second dialog from
            // opening over the first.
            if (rotateHelper.isLandscape()) {
                rotateHelper.switchOrientation();
            }
            FragmentManager fm = getChildFragmentManager();
            if (fm.findFragmentByTag("RandomCoverDialog_TAG") == null) {
                randomCoverDialog = RandomCoverDialog.newInstance(coverWallData);
                randomCoverDialog.show(fm, "RandomCoverDialog_TAG");
            }
        } else if (id == com.ixvavan.kuaiya.R.id.bqg) {
            showSecretDialog();
        } else if (id == com.ixvavan.kuaiya.R.id.bbj) {
            if (prepareCallback != null) {
                prepareCallback.switchCamera();
            }
            EventAgentWrapper.onEvent(getActivity(), "live_preparation_reversal");
        } else if (id == com.ixvavan.kuaiya.R.id.dp9 || id == com.ixvavan.kuaiya.R.id.ed) {
            EventAgentWrapper.onEvent(getActivity(), "live_preparation_label");
            Intent intent = new Intent(getActivity(), SelectPrepareLiveTagActivity.class);
            if (topicTagList != null && topicTagList.size() > 0) {
                intent.putExtra("topicTags", topicTagList);
            }
            applyOrientation(intent);
            getActivity().startActivityForResult(intent, PREPARE_LIVE_FRAG_RESULT_SELECT_TOPIC);
        } else if (id == com.ixvavan.kuaiya.R.id.xd) {
            EventAgentWrapper.onEvent(getActivity(), "live_preparation_channel");
            boolean isLandscape = Utils.isLandscape(getActivity());
            String selected = selectedChannel != null ? selectedChannel.cname : "";
            int style = isLandscape ? com.qihoo.qchatkit.R.style.LandDialog : com.ixvavan.kuaiya.R.style.tw;
            // A new channel dialog is built on every tap with the style and layout for the current
            // orientation.
            channelDialog = new ChooseChannelDialog(getActivity(), selected, style, isLandscape, channel -> onChannelSelected(channel));
            channelDialog.show();
        } else if (id == com.ixvavan.kuaiya.R.id.ua) {
            // Unsupported hardware shows a toast and keeps the orientation.
            if (!HardwareSupport.isSupported() && getActivity() != null) {
                ShadowToast.show(ShadowToast.makeText(getActivity(), StringUtils.getString(com.ixvavan.kuaiya.R.string.b2d), Toast.LENGTH_SHORT));
                return;
            }
            EventAgentWrapper.onEvent(getActivity(), "live_preparation_transverse");
            rotateHelper.switchOrientation();
        } else if (id == com.ixvavan.kuaiya.R.id.c1g) {
            showGameJumpDialog();
        } else if (id == com.ixvavan.kuaiya.R.id.c1i) {
            // The camera tab removes the voice background video, restores virtual or beauty mode,
            // re-enables rotation and landscape, and rotates again when a landscape channel is
            // waiting.
            if (dynamicWallWidget != null) {
                VideoRenderEngine.INSTANCE.removeWidget(dynamicWallWidget, true);
                dynamicWallWidget = null;
            }
            if (virtualActive) {
                updateTabColors(2);
                livingType = 2;
                reverseButton.setClickable(false);
                reverseButton.setAlpha(0.3f);
            } else {
                updateTabColors(0);
                livingType = 0;
                reverseButton.setClickable(true);
                reverseButton.setAlpha(1.0f);
            }
            rotateHelper.startSensor();
            landscapeButton.setClickable(true);
            landscapeButton.setAlpha(1.0f);
            backgroundChangeButton.setVisibility(View.GONE);
            beautyButton.setVisibility(View.VISIBLE);
            virtualButton.setVisibility(View.VISIBLE);
            layoutBg.setVisibility(View.GONE);
            renderTexture.setAlpha(0.0f);
            modeHintText.setVisibility(View.VISIBLE);
            modeHintContainer.setVisibility(View.VISIBLE);
            if (autoRotatePending) {
                rotateHelper.rotateToLandscape();
            }
            if (prepareCallback != null) {
                if (virtualActive) {
                    prepareCallback.showVirtualLive();
                } else {
                    prepareCallback.showBeautyEffect();
                }
            }
            updateStartIndicator();
        } else if (id == com.ixvavan.kuaiya.R.id.c1j) {
            // The voice tab needs hard live support; it stops rotation, disables camera switch and
            // landscape, and shows the background: video first, then image, else a background
            // loaded from the server.
            if (!HardwareSupport.isSupported()) {
                return;
            }
            updateTabColors(1);
            livingType = 1;
            rotateHelper.stopSensor();
            reverseButton.setClickable(false);
            landscapeButton.setClickable(false);
            reverseButton.setAlpha(0.3f);
            landscapeButton.setAlpha(0.3f);
            backgroundChangeButton.setVisibility(View.VISIBLE);
            beautyButton.setVisibility(View.GONE);
            virtualButton.setVisibility(View.GONE);
            modeHintText.setVisibility(View.GONE);
            modeHintContainer.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(dynamicWallPaperUrl)) {
                showDynamicBackground(renderTexture, dynamicWallPaperUrl);
            } else if (!TextUtils.isEmpty(wallPaperUrl)) {
                layoutBg.setVisibility(View.VISIBLE);
                TextureView textureView = renderTexture;
                if (textureView != null) {
                    textureView.setAlpha(0.0f);
                }
                FrescoImageLoader.getInstance().loadWithPlaceholder(layoutBg, com.ixvavan.kuaiya.R.drawable.c7j,
                        com.ixvavan.kuaiya.R.drawable.c7j, com.ixvavan.kuaiya.R.drawable.c7j, wallPaperUrl, "live");
            } else {
                LiveUtils.loadBackground("", this);
            }
            if (prepareCallback != null) {
                prepareCallback.showNoEffect();
            }
            updateStartIndicator();
        } else if (id == com.ixvavan.kuaiya.R.id.ecq) {
            showBackgroundDialog();
            EventAgentWrapper.onEvent(getActivity(), "live_preparation_change_background");
        } else if (id == com.ixvavan.kuaiya.R.id.x6) {
            fillRandomTitle();
        }
    }

    /**
     * Popups are dismissed before the system handles the change so they can be rebuilt for the new
     * orientation; the layout helper, location label and rotate helper then follow the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        dismissPopups();
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (autoRotateHelper != null) {
                autoRotateHelper.setLandscape(false);
            }
        } else {
            if (autoRotateHelper != null) {
                autoRotateHelper.setLandscape(true);
                EventAgentWrapper.onEvent(getActivity(), "beforelive_reversal");
            }
        }
        dismissLocationTips();
        refreshLocation();
        if (rotateHelper != null) {
            rotateHelper.onConfigurationChanged(newConfig);
        }
        if (channelDialog != null && channelDialog.isShowing()) {
            channelDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs before onCreateView, so the render view and background image are still null on a
        // first creation and only the URLs are kept; the voice tab displays them later.
        keyboardThreshold = DisplayUtils.getDisplayHeight() / 3;
        // 默认展示上次选择的背景
        List<PRoomBackgroundBean> backgrounds = ListDataSave.getBackgrounds(getActivity());
        if (backgrounds != null && backgrounds.size() > 0) {
            selectedBackground = backgrounds.get(0);
            wallPaperUrl = selectedBackground.getImage();
            dynamicWallPaperUrl = selectedBackground.getVideo();
            LivingLog.logInfo(TAG, "--onCreate--dynamicWallPaperUrl=" + dynamicWallPaperUrl + ",wallPaperUrl=" + wallPaperUrl);
            LivingLog.logInfo(TAG, "--onCreate--rttBg=" + renderTexture + ",layout_bg=" + layoutBg);
            if (!TextUtils.isEmpty(dynamicWallPaperUrl)) {
                if (renderTexture != null) {
                    showDynamicBackground(renderTexture, dynamicWallPaperUrl);
                }
            } else if (layoutBg != null && wallPaperUrl != null) {
                layoutBg.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().load(layoutBg, wallPaperUrl, "live");
            }
        }
    }

    /**
     * The order matters: arguments are read before views are bound, and initViews runs before the
     * share and channel setup, which touch the icons and channel label.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(com.ixvavan.kuaiya.R.layout.v8, container, false);
        setH265Default(PreferenceManager.isH265Enabled());
        ShareManager.getInstance(getActivity());
        getResources().getDisplayMetrics();
        getResources().getDisplayMetrics();
        PreferenceManagerLite.setInt("share_status", -1);
        readArguments();
        initViews();
        restoreDefaultShare();
        refreshShareSelection();
        channelInfo = LiveChannelManager.getInstance().getChannelInfo();
        shareOperation.setShareListener(shareListener);
        initDefaultChannel();
        locationEnabled = true;
        // Quick start mode hides the whole layout, drops any share target and clicks start 2
        // seconds later.
        if (isPkMode()) {
            if (topLayout.getVisibility() != View.INVISIBLE) {
                topLayout.setVisibility(View.INVISIBLE);
            }
            if (contentView.getVisibility() != View.INVISIBLE) {
                contentView.setVisibility(View.INVISIBLE);
            }
            if (bottomContainer.getVisibility() != View.INVISIBLE) {
                bottomContainer.setVisibility(View.INVISIBLE);
            }
            if (!shareChannel.isEmpty()) {
                shareChannel = "";
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startIndicator.performClick();
                }
            }, 2000L);
        }
        return rootView;
    }

    /**
     * The recorder session is cancelled only when no live is starting, so a launched live keeps
     * the session it was given.
     */
    @Override
    public void onDestroy() {
        dismissProgress();
        if (shareTips != null) {
            shareTips.release();
        }
        if (permissionManager != null) {
            permissionManager = null;
        }
        dismissLocationTips();
        closeKeyboard();
        dismissTips();
        pauseRotate();
        prepareCallback = null;
        handler.removeCallbacksAndMessages(null);
        startIndicator.release();
        if (!liveStarting) {
            if (recorderSession != null) {
                recorderSession.cancel();
            }
        }
        if (renderTexture != null) {
            VideoRenderEngine.INSTANCE.releaseRenderView(renderTexture.getViewRef(), true);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
        if (rotateHelper != null) {
            rotateHelper.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returning from a share app may finish a pending share: for the two keys tested in the second
     * branch a recorded share status is also needed, for any other target returning is enough.
     * Such a return starts the live and skips the rest.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLocation();
        if (!"circle".equals(shareChannel) && !"weixin".equals(shareChannel)) {
            if (sharePending.get()) {
                sharePending.set(false);
                onShareFinished();
                return;
            }
        } else if (PreferenceManagerLite.getInt("share_status", -1) != -1 && sharePending.get()) {
            sharePending.set(false);
            onShareFinished();
            return;
        }
        if (canShowLocationTips) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAlive()) {
                        return;
                    }
                    refreshShareSelection();
                }
            }, 300L);
        }
        if (prepareCallback != null) {
            prepareCallback.resetAllEffects();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The location lookup is stopped and dropped; refreshLocation builds a new one when needed.
     */
    @Override
    public void onStop() {
        if (locationMap != null) {
            locationMap.stopLocation();
            locationMap = null;
        }
        dismissPopups();
        super.onStop();
    }

    /**
     * Called when the engine files finish downloading; in quick start mode a remembered start
     * request proceeds at once.
     */
    @Override
    public void onSuccess() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof PrepareLiveActivity) {
            ((PrepareLiveActivity) activity).createLiveWidget();
        }
        if (!dismissedOrDetached() && !isDetached()) {
            if (startRequested && isPkMode()) {
                saveAndStart();
            }
            startIndicator.setBackgroundDrawable(getResources().getDrawable(com.qihoo.qchat.R.drawable.selector_btn_circle_redyellow));
        }
    }

    /**
     * Rotate helpers need the created view, and the channel data load is started only now.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRotateHelpers();
        registerChannelCallback();
    }

    /**
     * Shown only when the host allowed location tips and not over an open beauty dialog.
     */
    public void showLocationTips() {
        if (canShowLocationTips) {
            if (locationTips == null) {
                locationTips = new PrepareLocationTips(getActivity());
            }
            try {
                if (beautyDialog != null && !dismissedOrDetached() && beautyDialog.isShowing()) {
                    return;
                }
                locationTips.show(locationText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back to the display orientation before the rotate helper exists.
     */
    boolean isLandscapeMode() {
        if (rotateHelper == null) {
            return DisplayUtils.isLandscape();
        }
        return rotateHelper.isLandscape();
    }

    public boolean isPkMode() {
        return isPkJump;
    }

    /**
     * Decides whether the privacy button is shown: a stored allowance shows it at once, otherwise
     * it stays hidden while the server is asked.
     */
    private static class PrivacyLivePermissionChecker {
        private View view;
        private boolean allowed = false;

        public Callback createCallback() {
            return new Callback() {
                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    // The answer is read from "data.allow"; any parse error counts as not allowed,
                    // and the view update is moved to the main thread because OkHttp calls back on
                    // a worker thread.
                    String jsonString = response.body().string();
                    boolean allow;
                    try {
                        allow = new JSONObject(jsonString).optJSONObject("data").optBoolean("allow");
                    } catch (Exception e) {
                        e.printStackTrace();
                        allow = false;
                    }
                    PrivacyLivePermissionChecker.this.allowed = allow;
                    final boolean allowNow = allow;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view == null) {
                                return;
                            }
                            view.setVisibility(allowNow ? View.VISIBLE : View.GONE);
                        }
                    });
                }

                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                }
            };
        }

        public void bindView(View v) {
            if (v == null) {
                return;
            }
            this.view = v;
            if (PreferenceManager.isPrivacyLiveAllowed()) {
                v.setVisibility(View.VISIBLE);
                allowed = true;
            } else {
                v.setVisibility(View.GONE);
                String url = "https://" + HttpConstant.HOST + "/privacy/canStart";
                Request request = HttpClientNative.buildOkRequest(HttpClient.prepareRequest(new ModelRequest<>(0, url, null)));
                new OkHttpClient().newCall(request).enqueue(createCallback());
            }
        }
    }

    /**
     * Adjusts the layout when the orientation flips; the widths and first top margin saved on
     * entering landscape are restored on returning to portrait.
     */
    private class AutoRotateHelper {
        private int[] savedWidths;
        private final int shortSide = DisplayUtils.getScreenWidth();
        private final int longSide = DisplayUtils.getScreenHeight();
        private int savedTopMargin = 0;
        private boolean isLandscape = false;
        private View[] targetViews;

        AutoRotateHelper(View... targets) {
            this.targetViews = targets;
        }

        /**
         * Closes the privacy dialog and the top tip when the orientation flips.
         */
        private void hideRotateTips() {
            if (secretDialog != null) {
                secretDialog.dismissDialog(true);
            }
            if (topTips != null) {
                topTips.dismiss();
            }
            if (popupTipsHost != null) {
                popupTipsHost.hide();
                throw null;
            }
        }

        /**
         * Going to portrait also closes the landscape confirmation dialog; the landscape button is
         * then redrawn.
         */
        private void updateDrawables(boolean isLandscape) {
            if (!isLandscape) {
                getResources().getDrawable(com.ixvavan.kuaiya.R.drawable.ajq);
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            } else {
                getResources().getDrawable(com.ixvavan.kuaiya.R.drawable.ajr);
            }
            landscapeButton.invalidate();
        }

        private void hideKeyboard(boolean isLandscape) {
            if (isLandscape) {
                closeKeyboard();
            }
        }

        /**
         * A landscape channel has is_lanscape equal to 1 and a name different from one particular
         * string resource.
         */
        private boolean isLandscapeChannel() {
            return selectedChannel != null
                    && selectedChannel.is_lanscape == 1
                    && !StringUtils.getString(com.ixvavan.kuaiya.R.string.aym).equals(selectedChannel.cname);
        }

        /**
         * Without a channel, linking counts as supported.
         */
        private boolean supportsLink() {
            if (selectedChannel == null) {
                return true;
            }
            return selectedChannel.support_link == 1;
        }

        /**
         * 切换横竖屏时调整布局
         */
        private void applyLayout(boolean isLandscape) {
            // Opening in landscape leaves this pass after clearing skipRotateToast, so the
            // landscape margins below are not applied in that pass.
            if (isLandscape) {
                secretButton.setVisibility(View.GONE);
                landscapeSwitchLayout.setVisibility(View.GONE);
                tipLinkText.setVisibility(View.VISIBLE);
                if (isLandscapeChannel()) {
                    if (skipRotateToast) {
                        skipRotateToast = false;
                        return;
                    }
                    ToastUtils.showLongToast(getActivity(), StringUtils.getString(com.ixvavan.kuaiya.R.string.b27), true);
                }
                LinearLayout.LayoutParams cLp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                cLp.setMargins(0, landscapeTopMargin, 0, 0);
                contentLayout.setLayoutParams(cLp);
                if (beautyTipLayout != null && beautyTipLayout.getVisibility() == View.VISIBLE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) beautyTipLayout.getLayoutParams();
                    if (params != null) {
                        params.setMargins(params.leftMargin, DisplayUtils.dip2px(32.0f), params.rightMargin, 0);
                        beautyTipLayout.setLayoutParams(params);
                    }
                }
                ViewGroup.MarginLayoutParams rLp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                rLp.setMargins(contentLeftMargin, landscapeContentMargin, contentRightMargin, 0);
                contentView.setLayoutParams(rLp);
                ViewGroup.LayoutParams lp2 = contentView.getLayoutParams();
                lp2.width = landscapeContentWidth;
                contentView.setLayoutParams(lp2);
            } else {
                landscapeSwitchLayout.setVisibility(View.VISIBLE);
                tipLinkText.setVisibility(View.GONE);
                // Going back to portrait shows the privacy button only if the checker has allowed
                // it.
                secretButton.setVisibility(privacyChecker.allowed ? View.VISIBLE : View.GONE);
                if (autoRotateHelper.isLandscapeChannel()) {
                    ToastUtils.showLongToast(getActivity(), StringUtils.getString(com.ixvavan.kuaiya.R.string.ayu), true);
                }
                if (beautyTipLayout != null && beautyTipLayout.getVisibility() == View.VISIBLE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) beautyTipLayout.getLayoutParams();
                    if (params != null) {
                        params.setMargins(params.leftMargin, DisplayUtils.dip2px(48.0f), params.rightMargin, 0);
                        beautyTipLayout.setLayoutParams(params);
                    }
                }
                LinearLayout.LayoutParams cLp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                cLp.setMargins(0, portraitTopMargin, 0, 0);
                contentLayout.setLayoutParams(cLp);
                ViewGroup.MarginLayoutParams rLp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                rLp.setMargins(contentLeftMargin, portraitContentMargin, contentRightMargin, 0);
                contentView.setLayoutParams(rLp);
                ViewGroup.LayoutParams lp2 = contentView.getLayoutParams();
                lp2.width = portraitContentWidth;
                contentView.setLayoutParams(lp2);
            }
            showTopTip(null, null);
            if (isLandscape) {
                // In landscape, a selected switch icon, a non-public privacy level or an open
                // privacy dialog makes a confirmation dialog show with the matching message.
                boolean showSymbol = switchIcon.isSelected() || secretLiveBean.type != STATE_PUBLIC
                        || (secretDialog != null && secretDialog.isShowing());
                if (showSymbol) {
                    StringBuilder builder = new StringBuilder(StringUtils.getString(com.ixvavan.kuaiya.R.string.b48,
                            switchIcon.isSelected() ? StringUtils.getString(com.ixvavan.kuaiya.R.string.b29)
                                    : StringUtils.getString(com.ixvavan.kuaiya.R.string.b3v)));
                    if (confirmDialog == null) {
                        confirmDialog = new CustomDialogConfirm(getActivity());
                        confirmDialog.setButtonText(StringUtils.getString(com.ixvavan.kuaiya.R.string.az2));
                    }
                    confirmDialog.setContent(builder.toString());
                    confirmDialog.show();
                }
            }
        }

        /**
         * Repeating the current orientation does nothing. Entering landscape saves each target's
         * width and sets it to the scaled long side, and pulls the first target up by 10 dp;
         * portrait puts back the saved widths and first top margin.
         */
        private void setLandscape(boolean isLandscape) {
            if (this.isLandscape == isLandscape) {
                return;
            }
            if (isLandscape && randomCoverDialog != null && randomCoverDialog.isVisible()) {
                randomCoverDialog.dismiss();
            }
            this.isLandscape = isLandscape;
            updateDrawables(isLandscape);
            applyLayout(isLandscape);
            hideRotateTips();
            hideKeyboard(isLandscape);
            int wideSide = Math.max(longSide, shortSide);
            savedWidths = savedWidths == null ? new int[targetViews.length] : savedWidths;
            for (int i = 0; i < targetViews.length && i < savedWidths.length; i++) {
                View v = targetViews[i];
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                if (isLandscape) {
                    savedWidths[i] = lp.width;
                    lp.width = DisplayUtils.scaleToWidth(wideSide);
                    if (i == 0) {
                        savedTopMargin = lp.topMargin;
                        lp.topMargin = -DisplayUtils.dip2px(10.0f);
                    }
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    v.setLayoutParams(lp);
                    Log.i("topMargin", "==isLand==topMargin:" + savedTopMargin);
                } else {
                    lp.topMargin = i == 0 ? savedTopMargin : lp.topMargin;
                    lp.width = savedWidths[i];
                    v.setLayoutParams(lp);
                    Log.i("topMargin", "==isPort==topMargin:" + savedTopMargin);
                }
            }
        }
    }

    /**
     * Relays privacy dialog cancel and dismiss to the fragment through a weak reference, so the
     * dialog does not keep a gone fragment alive.
     */
    private static class InternalDialogEventListener implements DialogInterface.OnDismissListener,
            DialogInterface.OnCancelListener {

        private WeakReference<PrepareLiveFragment> fragmentRef = null;

        public InternalDialogEventListener(PrepareLiveFragment fragment) {
            fragmentRef = new WeakReference<PrepareLiveFragment>(fragment);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().onSecretDialogCancel();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().onSecretDialogDismiss();
        }
    }

    /**
     * Relays channel manager callbacks through a weak reference; events after the fragment is gone
     * are dropped.
     */
    public static class WeakResetCallback implements LiveChannelManager.ResetCallback {
        public WeakReference<PrepareLiveFragment> fragmentRef = null;

        public WeakResetCallback(PrepareLiveFragment fragment) {
            fragmentRef = new WeakReference<PrepareLiveFragment>(fragment);
        }

        @Override
        public void onReset() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().onChannelReset();
            }
        }

        @Override
        public void onDataLoaded(LiveDataInfo liveDataInfo) {
            // Valid forbidden info takes priority: the forbidden notice opens and the loaded data
            // is not applied.
            if (liveDataInfo != null
                    && liveDataInfo.liveForbiddenInfo != null && !liveDataInfo.liveForbiddenInfo.isInValid()) {
                PrepareLiveFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                if (fragment != null) {
                    fragment.showForbiddenDialog(liveDataInfo.liveForbiddenInfo);
                }
                return;
            }
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().onLiveDataLoaded(liveDataInfo);
            }
        }
    }
}
