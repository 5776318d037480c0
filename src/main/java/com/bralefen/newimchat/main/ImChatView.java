/*
 * Builds and runs a one-to-one chat screen: it inflates the layout, wires the input bar's emoji,
 * GIF, gift and voice panels through a keyboard-matching layout, and feeds a ChatAdapter from
 * database loads and EventBus message events. Database and network work runs on a background
 * priority queue or HTTP callbacks, and results are applied on the main thread only while
 * isDestroyed is false. The expected call order is constructor (which runs initView), onStart
 * (registers EventBus, loads messages, listens for phone calls), onResume, then saveDraft and
 * onDestroy. Shared state such as latestMsgTime, anchorBean, liveId and showIntro links the
 * message list, the intro card and the gift animations that play only in full-screen modes.
 */
package com.bralefen.newimchat.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.bralefen.network.utils.EncryptBean;
import com.engine.utils.JSONUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.XpackConfig;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.event.ClickHotPackageBean;
import com.bralefen.bean.event.RecallReeditBean;
import com.bralefen.bean.event.SwitchHotPackagePageBean;
import com.bralefen.contacts.eventbus.ImChatCallBackModel;
import com.bralefen.detail.gift.OnGiftCallBack;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftView;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftWrapper;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.face.ImChatUitl;
import com.bralefen.face.facehelper.EmojiHelper;
import com.bralefen.face.facehelper.EmojiOnSendListener;
import com.bralefen.face.facehelper.GitTouchListener;
import com.bralefen.face.faceview.FaceView;
import com.bralefen.face.model.EmojiModel;
import com.bralefen.faceu.FaceuController;
import com.bralefen.gifemoji.GifManager;
import com.bralefen.gifemoji.adapter.GifEmojiAdapter;
import com.bralefen.gifemoji.model.HotGifListBean;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.giftnew.GiftViewPlatFromState;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;
import com.bralefen.giftnew.observer.GiftEventCenter;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.im.ActivityJumpHelper;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.imchat.audio.ImRecordCallback;
import com.bralefen.imchat.audio.ImRecorderManager;
import com.bralefen.imchat.audio.view.ImRecordView;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.bean.ProcessBean;
import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.qihoo.qchatkit.view.ImChatListview;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.model.ChatImageMgUpdateBean;
import com.bralefen.imchat.model.ColoseEventBusModel;
import com.bralefen.imchat.model.ImRedPacketRuleBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.pickimage.TakePicActivity;
import com.qihoo.qchatkit.view.KeyBoardLayout;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.imchat.ui.onclicklistener.CloseListener;
import com.bralefen.interfaces.LivingRoomListener;
import com.bralefen.keybroad.KeyBroadBindDataBean;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener;
import com.bralefen.keybroad.keybroadlayout.KeyBroadLayout;
import com.bralefen.keybroad.keybroadlayout.KeyBroadMatchingSupporterLayout;
import com.bralefen.keybroad.view.BackEditText;
import com.bralefen.lashou.LaShouBorderMedalAuchorBeanHelper;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.main.message.playwith.listener.PlayWithOnClickListener;
import com.bralefen.main.message.playwith.view.PlayWithItemView;
import com.bralefen.main.message.playwith.view.PlayWithView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.newimchat.giftplay.ImBigGiftWrapper;
import com.bralefen.newimchat.info.PlayWithChatConfigInfo;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.newimchat.main.chatadapter.ChatAdapterHelp;
import com.bralefen.newimchat.main.chatadapter.ChatProcessUtil;
import com.bralefen.newimchat.main.chatadapter.MessageCallBack;
import com.bralefen.newimchat.main.chatadapter.holder.ChatHolder;
import com.bralefen.newimchat.presetcopywriter.ImPresetCopywriterAdapter;
import com.bralefen.newimchat.presetcopywriter.ImPresetCopywriterManager;
import com.bralefen.newimchat.presetcopywriter.PreMesListData;
import com.bralefen.newimchat.presetcopywriter.PresetCopywriterManagerDialog;
import com.bralefen.newimchat.repeatgift.play.SpiritSurFaceView;
import com.bralefen.newimchat.util.ImGiftFilterManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.task.MsgWeakReCallBackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.profile.works.PersonalLivingView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.CheckIsFollowedListener;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.views.RenderTextureView;
import com.bralefen.view.AutoWrapLineLayout;
import com.bralefen.views.VoteSurface;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.ixvavan.kuaiya.R;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ImChatView implements View.OnClickListener, WeakHandler.IHandler, CloseListener, PlayWithOnClickListener {

    /**
     * Row adapter for preset quick messages, created in initPresetCopywriter;
     * updatePresetCopywriter calls setData on it, so that method must not run before
     * initialisation.
     */
    ImPresetCopywriterAdapter presetAdapter;

    /**
     * Shared by the adapter's delete callback and the preset dialog; onDataChanged caches the data
     * in preMesData and refreshes the row, while onSwitchChanged only toggles the row's
     * visibility.
     */
    ImPresetCopywriterListener presetListener;

    private FragmentActivity activity;

    private TextView titleView;

    private ImageButton callButton;

    private RelativeLayout chatLayout;

    private ImageButton backButton;

    private GiftView giftView;

    private RelativeLayout headerLayout;

    private ImageView emojiButton;

    private ImageView funcButton;

    private ImageView gifButton;

    private ImageView voiceButton;

    private Button sendButton;

    private BackEditText inputEdit;

    private LinearLayout inputBarLayout;

    private LinearLayout pickImageLayout;

    private LinearLayout takePicLayout;

    private AutoWrapLineLayout autoWrapLayout;

    private ImChatListview chatListView;

    private ChatAdapter chatAdapter;

    private RelativeLayout followLayout;

    /**
     * Chat layout selector: 1 and 4 are half-screen (see isHalfScreen), 0, 2 and 3 are
     * full-screen, and 2 also hides the input bar. The bean constructor handles types 0 and 1, the
     * uid constructor types 2 to 4.
     */
    private int chatType = 0;

    private ChatAdapterHelp chatAdapterHelp;

    private RelativeLayout chatBottomLayout;

    private BigGiftView bigGiftView;

    public VoteSurface voteSurface;

    public SpiritSurFaceView spiritSurface;

    private FaceView faceView;

    private FrameLayout gifPreviewLayout;

    private SimpleDraweeView gifPreviewImage;

    private View maskView;

    /**
     * Volatile because background tasks read it in doInBackground while the main thread sets and
     * reads it. It stays empty when the bean constructor gets a null bean; loadDraft and
     * clearUnread then return early, and sendText shows a toast instead of sending.
     */
    private volatile String userId = "";

    private String userName = "";

    /**
     * Mode 2 switches the send control to an always-visible, tag-driven enabled state, hides the
     * emoji button, stops the "living" banner from navigating and marks the gift view as in live.
     */
    private int chatMode = 1;

    /**
     * Set first thing in onDestroy; every async onResult and HTTP callback in this class checks it
     * before touching views.
     */
    boolean isDestroyed = false;

    private Rect keyboardRect = new Rect();

    /**
     * Screen bottom of the root view, captured once on the first global layout and used as the
     * baseline when placing the GIF preview bubble above the panel.
     */
    private int keyboardTop;

    private int screenWidth = 0;

    private RelativeLayout inputContainer;

    private TextView sendTextView;

    private PersonalLivingView livingView;

    /**
     * Timestamp of the last entry that displayed a time header. ChatProcessUtil.convert receives
     * it to decide whether a new entry shows its time, and the code stores the entry's time back
     * when showTime is set. Background tasks write it, so it is volatile.
     */
    private volatile long latestMsgTime = 0;

    /**
     * Pixel offset of the second visible row, captured before older messages are prepended so the
     * list can be repositioned without a jump; 20 is used if no such row exists yet.
     */
    private int scrollOffset = 20;

    private ChatClickListerner chatClickListener = null;

    private PlayWithOnClickListener playWithListener = null;

    private PlayWithView playWithView;

    private ImRecordView recordView;

    /**
     * Value copied into ImChatCallBackModel.callBackType when the call button is clicked; set
     * through setCallBackType.
     */
    private int entryType = 0;

    /**
     * True while the system keyboard or any bound panel has a positive height. It gates the hot
     * GIF strip and lets a touch above the list bottom close the keyboard.
     */
    private boolean isKeyboardShown = false;

    public GiftEventSubject giftEventSubject = new GiftEventCenter();

    /**
     * Used only to post work to the main thread; handleMessage is empty, so queued messages are
     * ignored.
     */
    private WeakHandler weakHandler = new WeakHandler(this);

    private ImRecorderManager recorderManager = new ImRecorderManager();

    private GifManager gifManager = new GifManager();

    private LivingRoomListener livingRoomListener = null;

    /**
     * List the GIF strip adapter renders. showHotGif replaces its contents with either
     * searchGifList (typed-keyword results, type 0) or hotPackageGifList (hot package results,
     * type 1).
     */
    private List<HotGifListBean.EmojiBean> hotGifList = new ArrayList<>();

    private List<HotGifListBean.EmojiBean> searchGifList = new ArrayList<>();

    private List<HotGifListBean.EmojiBean> hotPackageGifList = new ArrayList<>();

    private RecyclerView hotGifRecycler;

    private RecyclerView presetRecycler;

    private LinearLayoutManager gifLayoutManager;

    private GifEmojiAdapter gifEmojiAdapter;

    private KeyBroadLayout keyBroadLayout;

    private TelephonyManager telephonyManager = null;

    private KeyBroadMatchingSupporterLayout keyBroadSupporter;

    /**
     * Throttle pair for requestAuthorInfo: a new author request is skipped only when one started
     * under ten seconds ago and isLoadingMedal is still set.
     */
    private boolean isLoadingMedal = false;

    private long lastMedalLoadTime = 0;

    /**
     * Records whether the last gift animation came from a local send; playGift compares against it
     * to decide whether to stop what is already playing before queuing a new gift.
     */
    private boolean giftFirstShow = true;

    /**
     * Parallel id tables: index i names the container, text and image views of the i-th play-with
     * slot. initPlayWith uses at most six entries, so all three arrays must keep six ids.
     */
    private int[] layoutIds = {R.id.er1, R.id.er2, R.id.er3, R.id.er4, R.id.er5, R.id.er6};

    private int[] textIds = {R.id.a0_, R.id.a0a, R.id.a0b, R.id.a0c, R.id.a0d, R.id.a0e};

    private int[] imageIds = {R.id.a04, R.id.a05, R.id.a06, R.id.a07, R.id.a08, R.id.a09};

    /**
     * Written from the video view's layout listener with width = right - left and height = bottom
     * - top.
     */
    private boolean isPortraitVideo;

    private RenderTextureView videoView;

    private FaceuController faceuController = new FaceuController();

    private Ogre3DController ogreController = new Ogre3DController();

    /**
     * Posts the orientation check through weakHandler instead of running it inside the layout
     * callback, so it runs after the current layout pass finishes.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

        private void updateOrientation(int right, int left, int bottom, int top) {
            if (videoView != null) {
                isPortraitVideo = DisplayUtils.isPortrait(right - left, bottom - top);
            }

        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            weakHandler.post(() -> updateOrientation(right, left, bottom, top));


        }
    };

    /**
     * Bridge from ImBigGiftWrapper to the render controllers. It reports no running animation and
     * no left-side animation, so the wrapper does not wait on either, and it reports FaceU support
     * as on.
     */
    private BigGiftWrapper.BigGiftWrapperListener bigGiftListener = new BigGiftWrapper.BigGiftWrapperListener() {

        @Override
        public void playVirtualPkGift(RenderGiftInfo giftInfo, EffectAnimCallback effectCallBack, AnimCaptureCallback animCaptureCallBack) {

        }

        @Override
        public void playFaceUEffect(GiftEffectModel model, EffectAnimCallback effectCallBack, AnimCaptureCallback animCaptureCallBack, int level) {
            LivingLog.debug("sendimgift", "播放faceU礼物--doFaceUGift");
            if (faceuController != null) {
                faceuController.playEffect(model, effectCallBack, animCaptureCallBack, level);
            }

        }

        @Override
        public boolean isAnimRunning() {
            return false;
        }

        @Override
        public void playDirect3DGift(RenderGiftInfo giftInfo, EffectAnimCallback effectCallBack, AnimCaptureCallback animCaptureCallBack) {
            LivingLog.debug("sendimgift", "播放3D礼物--do3DGift");
            if (ogreController != null) {
                ogreController.showGift(giftInfo, effectCallBack, animCaptureCallBack, false);
            }
        }

        @Override
        public boolean isLeftAnimShowing() {
            return false;
        }

        @Override
        public void playVirtualGift(RenderGiftInfo giftInfo, EffectAnimCallback effectCallBack, AnimCaptureCallback animCaptureCallBack) {
            // Both guards below call onAnimEnd straight away, so the wrapper's queue moves on to
            // the next gift instead of waiting for an effect that will not start.
            LivingLog.debug("sendimgift", "播放虚拟形象礼物--doVirtualGift");
            if (VirtualGlobal.getUnLoadPriorityCounts() > 0) {
                LogManager.getInstance().i("virtual_imchat", "doVirtualGift: VirtualGlobal.getUnLoadPriorityCounts()>0");
                if (effectCallBack != null)
                    effectCallBack.onAnimEnd();
                return;
            }
            if (VirtualGlobal.getMaxPriorityVersion() > 1) {
                LogManager.getInstance().i("virtual_imchat", "doVirtualGift: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion");
                if (effectCallBack != null)
                    effectCallBack.onAnimEnd();
                return;
            }
            if (ogreController != null) {
                ogreController.showVirtualGift(giftInfo, effectCallBack, animCaptureCallBack, false, false);
            }
        }


        @Override
        public boolean isFaceUSupported() {
            return true;
        }

        @Override
        public void onAnimStopped() {

        }

        // Needs videoView, which initRenderView assigns only in full-screen modes and onDestroy
        // sets back to null.
        @Override
        public TargetScreenSurface getTargetScreenSurface() {
            return videoView.getTargetSurface();
        }

    };

    /**
     * Gift panel callbacks; only the flight animation on send and the follow action do any work
     * here.
     */
    private OnGiftCallBack giftCallBack = new OnGiftCallBack() {
        @Override
        public void onHide() {

        }

        @Override
        public boolean isLinking() {
            return false;
        }

        @Override
        public void onSendGiftAnimation(GiftModel giftModel, View view) {
            // Half-screen layouts create no vote surface, so the flight of the gift icon toward
            // the panel is shown only full-screen; initVoteSurface returns early if the surface
            // already exists.
            if (!isHalfScreen()) {
                LivingLog.debug("sendGift", "sendGiftAnimation");
                initVoteSurface();
                if (voteSurface != null) {
                    voteSurface.addGiftFlight(giftModel.icon, view);
                }

            }
        }

        @Override
        public void onSendChatGift(ChatGift chatGift, GiftModel gift) {

        }

        @Override
        public void dismiss() {

        }

        @Override
        public void onShowProfile(ShowProfileBean profileBean) {

        }

        @Override
        public void onStateChanged(boolean state) {

        }

        @Override
        public void onFollow(String anchorId, String from) {
            UserNetHelper.follow(anchorId, from);
        }

        @Override
        public void onGiftSelected(GiftModel giftModel) {

        }

        @Override
        public void show() {

        }
    };

    private GiftEventObserver giftEventObserver = event -> {
    };

    /**
     * Panel switching hooks. keyBroadPreOnClick returning false vetoes the panel that the tapped
     * button would open; keyBroadOnClick runs after a panel change.
     */
    private KeyBroadListener keyBroadListener = new KeyBroadListener() {
        @Override
        public boolean keyBroadPreOnClick(View view, int index, int panelHeight, boolean systemKeyboardShowing) {
            // A missing author is requested again here, because the gift panel branch below cannot
            // open without anchorBean.
            if (anchorBean == null)
                requestAuthorInfo();
            if (view != null) {
                // The voice branch returns false in every case, so this tap opens no panel by
                // itself. Recording is refused during a live room or call; otherwise friendship is
                // checked locally, then remotely, and only a friend gets the permission request,
                // whose success clicks the button again.
                if (view.getId() == R.id.a3_) {
                    if (AppEnvLite.isLiving() || AppEnvLite.isInCall()) {
                        ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.akw);

                        return false;
                    }
                    if (ImApi.getInstance().isFriend(userId)) {
                        requestRecordPermission();
                    } else {
                        ImApi.getInstance().checkIsFriend(userId, new ImApi.OnCheckIsFriendCallback() {
                            @Override
                            public void onChecked() {
                                // The friend check answers on another callback, so the result is
                                // handled on the main thread through weakHandler before a toast or
                                // permission dialog is shown.
                                weakHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ImApi.getInstance().isFriend(userId)) {
                                            requestRecordPermission();
                                        } else {
                                            ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.akt);

                                        }
                                    }
                                });

                            }
                        });
                    }
                    return false;
                } else if (view.getId() == R.id.a35) {
                    if (anchorBean == null) {
                        if (!HttpUtilsLite.isNetworkAvailable(activity)) {
                            ToastUtils.showToast(AppEnvLite.getContext(), ImConst.NETWORK_ERROR_TIP);
                        } else {
                            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.an0));

                        }
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public void keyBroadOnClick(View view, int index, int panelHeight, boolean systemKeyboardShowing) {
            if (view != null && view.getId() == R.id.a37) {
                // Opening the face panel reloads its contents if the logged-in user changed since
                // the last load.
                refreshFaceView();
            }
            giftView.updateState();
        }

        // Keyboard hidden means both no system keyboard and a panel height of 0 or less; any other
        // state counts as shown, which reveals search GIF results, stops list flinging and scrolls
        // to the newest message after a delay.
        @Override
        public void OnSoftKeyboardStateChangedForOther(boolean systemKeyboardShowing, int panelHeight) {
            if (!systemKeyboardShowing && panelHeight <= 0) {
                isKeyboardShown = false;
                hideHotGif();
            } else {
                isKeyboardShown = true;
                showHotGif(0);
                chatListView.stop();
                chatListView.goBottomDelay();
            }
            giftView.updateState();
        }

        // Same handling as the callback above, invoked from the layout's measure path instead of
        // its other notification path.
        @Override
        public void OnSoftKeyboardStateChangedForViewMeasure(boolean systemKeyboardShowing, int panelHeight) {
            if (!systemKeyboardShowing && panelHeight <= 0) {
                isKeyboardShown = false;
                hideHotGif();
            } else {
                isKeyboardShown = true;
                showHotGif(0);
                chatListView.stop();
                chatListView.goBottomDelay();
            }
            giftView.updateState();
        }
    };

    private PhoneStateListener phoneStateListener = null;

    private boolean finishOnBack = false;

    private AuchorBean anchorBean;

    private boolean isLandscape = false;

    private ImBigGiftWrapper bigGiftWrapper;

    private ArrayList<MessageChatEntry> messageList;

    int liveId;

    private boolean showIntro = false;

    /**
     * Set once the intro card is inserted and not cleared anywhere in this class, so a view
     * instance shows at most one intro card.
     */
    private final AtomicBoolean isSendingOpenMsg = new AtomicBoolean(false);
    /**
     * Portrait height supplied by the caller; half-screen layouts fall back to half of the display
     * height when it is 1 or less.
     */
    private int screenHeightParam;

    /**
     * Types 0 and 1 take uid and display name from the bean and save a clone of it in the
     * background, so the task does not hold the field itself; any other type, or a null bean,
     * leaves userId and userName empty before initView runs.
     */
    public ImChatView(int type, AuchorBean auchorBean, FragmentActivity context, int chatMode, boolean isPhoneFriend, boolean isLandscape, int portraitHeight) {
        LivingLog.debug("lunchtime", "11111");
        activity = context;
        chatType = type;
        this.chatMode = chatMode;
        this.isLandscape = isLandscape;
        screenHeightParam = portraitHeight;
        if (type == 0) {
            anchorBean = auchorBean;
            if (anchorBean != null) {
                userId = anchorBean.getUid();
                userName = anchorBean.getVerifiedName();
                final AuchorBean curBean = anchorBean.clone();
                PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
                    @Override
                    public void asyncInvoke() {
                        ImApi.getInstance().saveAuthor(curBean);
                    }
                });
            }
        } else if (type == 1) {
            anchorBean = auchorBean;
            if (anchorBean != null) {
                userId = anchorBean.getUid();
                userName = anchorBean.getVerifiedName();
                final AuchorBean curBean = anchorBean.clone();
                PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
                    @Override
                    public void asyncInvoke() {
                        ImApi.getInstance().saveAuthor(curBean);
                    }
                });
            }
        }
        initView();
    }

    /**
     * Type 2 uses a fixed title string; types 3 and 4 look up the contact in the background,
     * except for the fixed uid compared here, which gets its own title string. initView runs
     * before the lookup returns, so the title is set later in onResult.
     */
    public ImChatView(int type, String uid, FragmentActivity context, int chatMode, boolean isPhoneFriend, boolean isLandscape, int portraitHeight) {
        activity = context;
        chatType = type;
        userId = uid;
        this.chatMode = chatMode;
        this.isLandscape = isLandscape;
        screenHeightParam = portraitHeight;
        if (type == 2) {
            userName = StringUtilsLite.getString(R.string.an7);
        } else if (type == 3) {
            if ("26398756".equals(userId)) {
                userName = StringUtilsLite.getString(R.string.amp);
            } else {
                PriorityQueueSource.submit(new MsgWeakReCallBackTask<ContactBean>(250, this) {
                    @Override
                    public ContactBean doInBackground() {
                        return ImApi.getInstance().getContact(userId);
                    }

                    @Override
                    public void onResult(ContactBean contact) {
                        if (ImChatView.this.isDestroyed) {
                            return;
                        }
                        if (contact != null) {
                            userName = contact.getVerifiedName();
                            if (chatType == 1 || chatType == 4) {
                                if (titleView != null && !TextUtils.isEmpty(userName)) {
                                    titleView.setText(userName);
                                }
                            } else if (chatType == 0 || chatType == 3 || chatType == 2) {
                                if (titleView != null && !TextUtils.isEmpty(userName)) {
                                    titleView.setText(userName);
                                }
                            }
                        }
                    }

                    @Override
                    public void onResultDropped(ContactBean contact) {
                    }
                });
            }
        } else if (type == 4) {
            if ("26398756".equals(userId)) {
                userName = StringUtilsLite.getString(R.string.amp);
            } else {
                PriorityQueueSource.submit(new MsgWeakReCallBackTask<ContactBean>(250, this) {
                    @Override
                    public ContactBean doInBackground() {
                        return ImApi.getInstance().getContact(userId);
                    }

                    @Override
                    public void onResult(ContactBean contact) {
                        if (ImChatView.this.isDestroyed) {
                            return;
                        }
                        if (contact != null) {
                            userName = contact.getVerifiedName();
                            if (chatType == 1 || chatType == 4) {
                                if (titleView != null && !TextUtils.isEmpty(userName)) {
                                    titleView.setText(userName);
                                }
                            } else if (chatType == 0 || chatType == 3 || chatType == 2) {
                                if (titleView != null && !TextUtils.isEmpty(userName)) {
                                    titleView.setText(userName);
                                }
                            }
                        }
                    }

                    @Override
                    public void onResultDropped(ContactBean contact) {
                    }
                });
            }
        }
        initView();
    }

    /**
     * Builds the whole screen in dependency order: inflate the root, find views, configure the
     * gift view, create the adapter, then bind keyboard modules and start the network and database
     * loads. initKeyBroad needs every panel and button found earlier, and the overlay surfaces
     * must exist before ImBigGiftWrapper is created.
     */
    private void initView() {
        GiftViewPlatFromState.enter();
        LivingLog.debug("lunchtime", "22222");
        gifManager.init();
        ImGiftFilterManager.getInstance().init();
        // Marks this uid as the conversation being viewed; loadMessages sets it again on each
        // onStart.
        PreferenceManagerIM.setChattingUid(userId);
        new DisplayMetrics();
        DisplayMetrics displayMetrics = AppEnvLite.getContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        keyBroadSupporter = (KeyBroadMatchingSupporterLayout) LinearLayout.inflate(activity, R.layout.c6, null);
        LivingLog.debug("lunchtime", "3333");
        chatLayout = (RelativeLayout) keyBroadSupporter.findViewById(com.qihoo.qchatkit.R.id.chatactivity_chat_layout);
        headerLayout = (RelativeLayout) keyBroadSupporter.findViewById(R.id.a2s);
        inputBarLayout = (LinearLayout) keyBroadSupporter.findViewById(com.qihoo.qchatkit.R.id.chatactivity_linearlayout_bar);
        chatBottomLayout = (RelativeLayout) keyBroadSupporter.findViewById(R.id.a3d);
        autoWrapLayout = (AutoWrapLineLayout) keyBroadSupporter.findViewById(R.id.a2u);
        bigGiftView = (BigGiftView) keyBroadSupporter.findViewById(R.id.mu);
        giftView = (GiftView) keyBroadSupporter.findViewById(R.id.a33);
        giftView.setGiftEventSubject(giftEventSubject);
        // The last init argument selects the red-packet mode: landscape uses 104, portrait uses 0
        // only when the gift filter is enabled and shows red packets. requestRedPacketRule may
        // later switch portrait between the same two values.
        if (isLandscape) {
            giftView.init(4, "message", "", 104);
        } else if (ImGiftFilterManager.getInstance().isEnabled() && ImGiftFilterManager.getInstance().isShowRedPacket()) {
            LivingLog.debug("parseRedPacket", "\u5f53\u524d\u6a21\u5f0f\u662f\u663e\u793a\u7ea2\u5305");
            giftView.init(4, "message", "", 0);
        } else {
            LivingLog.debug("parseRedPacket", "\u5f53\u524d\u6a21\u5f0f\u662f\u4e0d\u663e\u793a\u7ea2\u5305");
            giftView.init(4, "message", "", 104);
        }
        giftView.setPlatform(4);
        giftView.setSceneId(229);
        giftView.setEnableSend(true);
        giftView.setEnableRepeat(true);
        giftView.setActive(true);
        recordView = (ImRecordView) keyBroadSupporter.findViewById(R.id.a2r);
        // The recorder needs userId, so userId must already be set by the constructor when
        // initView runs.
        recorderManager.init(recordView, keyBroadSupporter.findViewById(R.id.a2q), userId);
        recorderManager.setCallback(new ImRecordCallback() {
            @Override
            public void onReadyRecord() {
                // Starting a recording stops any voice message currently playing in the list, so
                // the two do not overlap.
                chatAdapter.stopPlaying();
            }
        });
        faceView = (FaceView) keyBroadSupporter.findViewById(R.id.a30);
        gifPreviewLayout = (FrameLayout) keyBroadSupporter.findViewById(R.id.a32);
        gifPreviewImage = (SimpleDraweeView) keyBroadSupporter.findViewById(R.id.a31);
        faceView.setTouchListener(new GitTouchListener() {
            @Override
            public void onTouchStart() {
                gifPreviewLayout.setVisibility(View.GONE);
            }

            @Override
            public void onTouchMove(EmojiModel model, int position, float x, float y, float itemWidth, float itemHeight) {
                // Places the GIF preview bubble over the touched emoji. Portrait uses 4 columns,
                // landscape 5. The first column pins 20dp from the left, the last pins 20dp from
                // the right, others centre over the touch: x = 300, preview width 200, item width
                // 100 gives leftMargin 300 - (200 - 100) / 2 = 250.
                int columns;
                if (isLandscape) {
                    columns = 5;
                } else {
                    columns = 4;
                }
                int divisor = isLandscape ? 2 : 1;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifPreviewLayout.getLayoutParams();
                // Top is measured up from keyboardTop past the panel height, half the preview in
                // landscape or all of it in portrait, and a fraction of the item width, then
                // shifted down by the touch y; landscape subtracts a further 40dp.
                layoutParams.topMargin = (int) (keyboardTop - keyBroadLayout.getHeight()
                        - gifPreviewLayout.getHeight() / divisor - itemWidth / columns + y
                        - (isLandscape ? ImChatUitl.dip2px(AppEnvLite.getContext(), 40.0F) : 0));
                int column = position % columns;
                if (column == 0) {
                    layoutParams.leftMargin = ImChatUitl.dip2px(AppEnvLite.getContext(), 20.0F);
                } else if (!isLandscape && column == 3) {
                    layoutParams.leftMargin = screenWidth - gifPreviewLayout.getWidth()
                            - ImChatUitl.dip2px(AppEnvLite.getContext(), 20.0F);
                } else if (isLandscape && column == 4) {
                    layoutParams.leftMargin = screenWidth - gifPreviewLayout.getWidth()
                            - ImChatUitl.dip2px(AppEnvLite.getContext(), 20.0F);
                } else {
                    layoutParams.leftMargin = (int) (x - (gifPreviewLayout.getWidth() - itemWidth) / 2.0F);
                }
                gifPreviewLayout.setLayoutParams(layoutParams);
                if (model != null) {
                    // The preview is loaded as a res: URI whose path is emojiOrder, which Fresco
                    // resolves as a local resource id, with animations playing automatically.
                    Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(model.emojiOrder)).build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
                            .setAutoPlayAnimations(true).build();
                    gifPreviewImage.setController(controller);
                }
                gifPreviewLayout.setVisibility(View.VISIBLE);
            }
        });
        faceView.setOnSendListener(new EmojiOnSendListener() {
            @Override
            public void addEmoji(EmojiModel model) {
                // The emoji span is inserted at the cursor; when the field has no editable text it
                // is appended at the end.
                SpannableString span = EmojiHelper.getInstance().createIconSpannable(model.emojiName, model.emojiWidth);
                int selectionStart = inputEdit.getSelectionStart();
                Editable editableText = inputEdit.getEditableText();
                if (editableText != null) {
                    editableText.insert(selectionStart, span);
                } else {
                    inputEdit.append(span);
                }
            }

            @Override
            public void deleteEmoji(EmojiModel model) {
                // Backspace from the face panel removes a bracketed emoji tag whole. For "ab[x]"
                // with the cursor at 5, index 4 is "]", the last "[" at or before 4 is at 2, and
                // the range 2 to 5 is deleted, leaving "ab". At cursor 0 nothing is deleted.
                int selectionStart = inputEdit.getSelectionStart();
                String text = inputEdit.getText().toString();
                if (selectionStart > 0) {
                    int end = selectionStart - 1;
                    // a "]" before the cursor closes an emoji tag, which is removed as a whole
                    if ("]".equals(text.substring(end, selectionStart))) {
                        int lastIndexOf = text.lastIndexOf("[", end);
                        // If no '[' exists before the ']', only the bracket itself is deleted
                        // below.
                        if (lastIndexOf >= 0 && selectionStart >= lastIndexOf) {
                            inputEdit.getText().delete(lastIndexOf, selectionStart);
                            return;
                        }
                    }
                    inputEdit.getText().delete(end, selectionStart);
                }
            }

            @Override
            public void sendGif(EmojiModel model) {
                // Only named emojis are sent as a face message; landscape closes the keyboard so
                // the chat stays visible.
                if (model != null && !TextUtils.isEmpty(model.emojiName)) {
                    String name = model.emojiName;
                    ImApi.getInstance().sendFace(userId, name);
                    if (isLandscape) {
                        hideKeyboard();
                    }
                }
            }
        });
        followLayout = (RelativeLayout) keyBroadSupporter.findViewById(R.id.a3b);
        TextView followTextView = (TextView) keyBroadSupporter.findViewById(R.id.a3g);
        sendButton = (Button) keyBroadSupporter.findViewById(R.id.a34);
        sendButton.setOnClickListener(this);
        pickImageLayout = (LinearLayout) keyBroadSupporter.findViewById(R.id.eqz);
        pickImageLayout.setOnClickListener(this);
        inputContainer = (RelativeLayout) keyBroadSupporter.findViewById(R.id.a3e);
        takePicLayout = (LinearLayout) keyBroadSupporter.findViewById(R.id.epv);
        takePicLayout.setOnClickListener(this);
        keyBroadSupporter.findViewById(R.id.eq2).setOnClickListener(this);
        maskView = keyBroadSupporter.findViewById(R.id.a2w);
        chatListView = (ImChatListview) keyBroadSupporter.findViewById(R.id.a3f);
        // The play-with view gets the peer uid and this class as click delegate before it loads
        // its data.
        playWithView = (PlayWithView) keyBroadSupporter.findViewById(R.id.csm);
        playWithView.setUid(userId);
        playWithView.setClickListener(this);
        playWithView.loadData();
        chatAdapterHelp = new ChatAdapterHelp(activity, chatType);
        // Touches over the list close an open keyboard; returning true consumes the touch so it
        // does not also scroll or tap a row.
        chatListView.setInterceptTouchEventListener(new KeyBoardLayout.InterceptTouchEventListener() {
            @Override
            public boolean interceptTouchEvent(int y) {
                return closeKeyboardOnTouch(y);
            }
        });
        livingView = (PersonalLivingView) keyBroadSupporter.findViewById(R.id.bva);
        livingView.setLivingText(StringUtils.getString(com.qihoo.qchatkit.R.string.in_living));
        livingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged before the mode check, so taps in chat mode 2 are counted
                // even though they do not navigate.
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "im_chat_jump_live", "uid", UserUtilsLite.getUid(), "targetUid",
                        userId);
                if (chatMode == 2) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the live room by deep link with liveId, which requestTargetLiveId fills
                // in; the banner is made visible only when that id is positive.
                intent.setData(Uri.parse("app://app.example/goto/live?liveid=" + liveId));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                if (chatClickListener != null) {
                    chatClickListener.onChatClick(0);
                }
            }
        });
        titleView = (TextView) keyBroadSupporter.findViewById(R.id.a3h);
        callButton = (ImageButton) keyBroadSupporter.findViewById(R.id.a39);
        backButton = (ImageButton) keyBroadSupporter.findViewById(R.id.a3a);
        callButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        int type = chatType;
        // Full-screen types 0, 2 and 3 show the name in the title and turn the back button into a
        // profile link, except for the fixed uid, which hides it; half-screen types 1 and 4 resize
        // the chat area and show the header.
        if (type != 1 && type != 4) {
            if (type == 0 || type == 3 || type == 2) {
                if (!TextUtils.isEmpty(userName)) {
                    titleView.setText(userName);
                }
                if ("26398756".equals(userId)) {
                    backButton.setVisibility(View.GONE);
                } else {
                    backButton.setImageResource(R.drawable.atl);
                    // This replaces the listener set on the back button above, so the back branch
                    // in onClick runs only for half-screen types.
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // After setFinishOnBack(true) the button closes the host activity
                            // instead of opening the profile.
                            if (finishOnBack && activity != null) {
                                activity.finish();
                                return;
                            }
                            clearGiftPlay();
                            ActivityJumpHelper.startPersonalActivity(activity, userId, "", 0);
                        }
                    });
                }
                if (chatType == 2) {
                    inputBarLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Half-screen height is the supplied portrait height minus 48dp; with no usable height
            // it is half the display. A 2400px display at 3x density gives 1200 - 144 = 1056px;
            // landscape keeps the layout's own height.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();
            if (!isLandscape) {
                int height = screenHeightParam;
                layoutParams.height = (height <= 1 ? displayMetrics.heightPixels / 2 : height)
                        - ImChatUitl.dip2px(AppEnvLite.getContext(), 48.0F);
            }
            chatLayout.setLayoutParams(layoutParams);
            headerLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(userName)) {
                titleView.setText(userName);
            }
            // Scroll friction is cut to 60% of the platform default, so a fling in the half-screen
            // list travels further.
            chatListView.setFriction((float) (ViewConfiguration.getScrollFriction() * 0.6));
        }
        inputEdit = (BackEditText) keyBroadSupporter.findViewById(R.id.a2z);
        emojiButton = (ImageView) keyBroadSupporter.findViewById(R.id.a38);
        gifButton = (ImageView) keyBroadSupporter.findViewById(R.id.a37);
        keyBroadLayout = (KeyBroadLayout) keyBroadSupporter.findViewById(com.qihoo.qchatkit.R.id.chatactivity_content_keybroadlayout);
        funcButton = (ImageView) keyBroadSupporter.findViewById(R.id.a35);
        voiceButton = (ImageView) keyBroadSupporter.findViewById(R.id.a3_);
        emojiButton.setOnClickListener(this);
        gifButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        if (EmojiHelper.faceEnabled) {
            gifButton.setVisibility(View.VISIBLE);
        } else {
            gifButton.setVisibility(View.GONE);
        }
        funcButton.setOnClickListener(this);
        sendTextView = (TextView) keyBroadSupporter.findViewById(R.id.a2t);
        sendTextView.setOnClickListener(this);
        // Send-control rules: with chat features on and mode not 2, the emoji button shows when
        // the field is empty and the send text swaps in when it is not; mode 2 or features off
        // keep the send text visible and enable it only for non-blank input. Tag 1 marks disabled,
        // 0 enabled.
        if (PreferenceManagerIM.isChatFeatureEnabled()) {
            if (XpackConfig.CONFIG.hideGiftEntry()) {
                funcButton.setVisibility(View.GONE);
            } else {
                funcButton.setVisibility(View.VISIBLE);
            }
            if (chatMode == 2) {
                emojiButton.setVisibility(View.GONE);
                if (sendTextView.getVisibility() == View.GONE) {
                    sendTextView.setVisibility(View.VISIBLE);
                }
                sendTextView.setTag(Integer.valueOf(1));
                sendTextView.setEnabled(false);
            } else {
                emojiButton.setVisibility(View.VISIBLE);
                if (sendTextView.getVisibility() == View.VISIBLE) {
                    sendTextView.setVisibility(View.GONE);
                }
                sendTextView.setEnabled(true);
            }
        } else {
            funcButton.setVisibility(View.GONE);
            emojiButton.setVisibility(View.GONE);
            if (sendTextView.getVisibility() == View.GONE) {
                sendTextView.setVisibility(View.VISIBLE);
            }
            sendTextView.setTag(Integer.valueOf(1));
            sendTextView.setEnabled(false);
            // With chat features off there is no left-side button, so the input starts 12dp from
            // the edge.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
            layoutParams.leftMargin = ImChatUitl.dip2px(AppEnvLite.getContext(), 12.0F);
            inputContainer.setLayoutParams(layoutParams);
            funcButton.setVisibility(View.GONE);
        }
        chatListView.setTranscriptMode(1);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Text accepted by gifManager.canSearch is searched as a GIF keyword. The keyword
                // is stored in gifManager first, so SearchHotGifModelRequestListener can drop late
                // answers for older keywords. Other text clears the search results and hides the
                // strip.
                if (editable != null && gifManager.canSearch(editable.toString())) {
                    String keyword = editable.toString().trim();
                    gifManager.keyword = keyword;
                    gifManager.search(keyword, new SearchHotGifModelRequestListener(0, keyword), 0);
                } else {
                    gifManager.keyword = null;
                    searchGifList.clear();
                    hideHotGif();
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Re-evaluated on every keystroke; note that the gift button here is governed by
                // hideGiftButton, whereas initView used hideGiftEntry.
                boolean enabled = PreferenceManagerIM.isChatFeatureEnabled();
                Integer enabledTag = 0;
                Integer disabledTag = 1;
                if (enabled) {
                    if (XpackConfig.CONFIG.hideGiftButton()) {
                        funcButton.setVisibility(View.GONE);
                    } else {
                        funcButton.setVisibility(View.VISIBLE);
                    }
                    if (chatMode == 2) {
                        if (TextUtils.isEmpty(sequence.toString())) {
                            // The tag is compared before setting, so the enabled state changes
                            // only when the text crosses between blank and non-blank.
                            if (((Integer) sendTextView.getTag()).intValue() != 1) {
                                sendTextView.setTag(disabledTag);
                                sendTextView.setEnabled(false);
                            }
                        } else if (TextUtils.isEmpty(sequence.toString().trim())) {
                            if (((Integer) sendTextView.getTag()).intValue() != 1) {
                                sendTextView.setTag(disabledTag);
                                sendTextView.setEnabled(false);
                            }
                        } else if (((Integer) sendTextView.getTag()).intValue() != 0) {
                            sendTextView.setTag(enabledTag);
                            sendTextView.setEnabled(true);
                        }
                    } else if (TextUtils.isEmpty(sequence.toString())) {
                        if (emojiButton.getVisibility() == View.VISIBLE) {
                            if (sendTextView.getVisibility() == View.VISIBLE) {
                                sendTextView.setVisibility(View.GONE);
                            }
                        } else {
                            emojiButton.setVisibility(View.VISIBLE);
                            if (sendTextView.getVisibility() == View.VISIBLE) {
                                sendTextView.setVisibility(View.GONE);
                            }
                        }
                    } else if (emojiButton.getVisibility() == View.VISIBLE) {
                        emojiButton.setVisibility(View.GONE);
                        if (sendTextView.getVisibility() == View.GONE) {
                            sendTextView.setVisibility(View.VISIBLE);
                        }
                    } else if (sendTextView.getVisibility() == View.GONE) {
                        sendTextView.setVisibility(View.VISIBLE);
                    }
                } else if (TextUtils.isEmpty(sequence.toString())) {
                    if (((Integer) sendTextView.getTag()).intValue() != 1) {
                        sendTextView.setTag(disabledTag);
                        sendTextView.setEnabled(false);
                    }
                } else if (TextUtils.isEmpty(sequence.toString().trim())) {
                    if (((Integer) sendTextView.getTag()).intValue() != 1) {
                        sendTextView.setTag(disabledTag);
                        sendTextView.setEnabled(false);
                    }
                } else if (((Integer) sendTextView.getTag()).intValue() != 0) {
                    sendTextView.setTag(enabledTag);
                    sendTextView.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }
        });
        // Runs once: the keyboard baseline is measured on the first layout, then the listener
        // removes itself, using the older method name on platforms before Jelly Bean.
        chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                measureKeyboardTop(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    chatLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    chatLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        chatAdapter = new ChatAdapter(chatType, activity, chatAdapterHelp, chatMode, this);
        chatAdapter.setDeleteListener(new ChatAdapter.DeleteImMsgChangeTimeListener() {
            @Override
            public void onDeleteTimeChanged() {
                // Clearing the last message resets the time baseline, so the next message shown
                // displays its time.
                if (chatAdapter.messages == null || chatAdapter.messages.size() == 0) {
                    latestMsgTime = 0L;
                }
            }
        });
        chatAdapter.setPlayAudioChecker(new ChatAdapter.CheckPlayAudioListener() {
            @Override
            public boolean canPlayAudio() {
                // The host room can forbid voice playback; with no host listener playback is
                // allowed.
                if (livingRoomListener != null) {
                    return livingRoomListener.canPlayAudio();
                }
                return true;
            }
        });
        chatListView.setAdapter(chatAdapter);
        chatListView.setHeaderRefreshEnable(true);
        chatListView.setFooterRefreshEnable(false);
        chatListView.setRefreshMinTime(200);
        chatListView.setHeaderOffset(0);
        chatListView.setFooterOffset(0);
        chatListView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {
                // Pulling the list header waits 400ms before loading the previous page, so the
                // refresh indicator is visible before the rows change.
                chatListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadOlderMessages();
                    }
                }, 400L);
            }

            @Override
            public void footerRefresh() {
            }
        });
        chatAdapter.setLongDialogListener(new ChatAdapter.LongDialogLister() {
            @Override
            public void onShow2() {
                // While the adapter's long-press dialog is open, touches on the root layout are
                // disabled, so the panels cannot react underneath it.
                keyBroadSupporter.setTouchEnabled(false);
            }

            @Override
            public void onClose() {
                keyBroadSupporter.setTouchEnabled(true);
            }
        });
        hotGifRecycler = (RecyclerView) keyBroadSupporter.findViewById(R.id.d_h);
        gifLayoutManager = new LinearLayoutManager(activity);
        gifLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hotGifRecycler.setLayoutManager(gifLayoutManager);
        gifEmojiAdapter = new GifEmojiAdapter(hotGifList, new GifEmojiAdapter.ItemClickCallback() {
            @Override
            public void onClickGif(HotGifListBean.EmojiBean emoji) {
                // A GIF is sent only when both its original and thumbnail exist; sending runs in
                // the background using the original's width and height.
                if (emoji != null && emoji.getOrigin() != null && emoji.getThumb() != null) {
                    PriorityQueueSource.submit(new MsgUnCallbackTask() {
                        @Override
                        public void asyncInvoke() {
                            ImageMsgDealing.getInstance()
                                    .sendGif(userId, emoji.getOrigin().getGif(), emoji.getThumb().getGif(),
                                            emoji.getOrigin().getW(), emoji.getOrigin().getH());
                        }
                    });
                    // A typed-keyword result (type 0) clears the input, which through
                    // afterTextChanged hides the strip; a hot package result hides the strip
                    // directly.
                    if (gifEmojiAdapter.getType() == 0) {
                        inputEdit.setText("");
                    } else {
                        hideHotGif();
                    }
                }
            }
        });
        LivingLog.debug("lunchtime", "5555");
        hotGifRecycler.setAdapter(gifEmojiAdapter);
        initKeyBroad();
        updateInputStyle();
        loadDraft(userId);
        LivingLog.debug("lunchtime", "666");
        giftEventSubject.addObserver(giftEventObserver);
        // Overlay surfaces and gift playback exist only in full-screen modes; the vote surface is
        // created before ImBigGiftWrapper, which receives it.
        if (!isHalfScreen()) {
            initVoteSurface();
        }
        giftView.setOnGiftCallBack(giftCallBack);
        requestAuthorInfo();
        if (!isHalfScreen()) {
            initSpiritSurface();
        }
        LivingLog.debug("lunchtime", "777");
        if (!isHalfScreen()) {
            initRenderView();
            LivingLog.debug("lunchtime", "888");
            bigGiftWrapper = new ImBigGiftWrapper(bigGiftView, voteSurface);
            LivingLog.debug("lunchtime", "999");
            bigGiftWrapper.setListener(bigGiftListener);
        }
        LivingLog.debug("lunchtime", "aaa");
        loadVirtualHallData();
        LivingLog.debug("lunchtime", "bbb");
        // The red-packet rule is fetched only in portrait, since landscape always keeps the gift
        // view in mode 104.
        if (!isLandscape) {
            LivingLog.debug("parseRedPacket",
                    "\u975e\u6a2a\u5c4f\u6a21\u5f0f\u4e0b\u62c9\u53bb\u7ea2\u5305\u89c4\u5219\u63a5\u53e3");
            requestRedPacketRule();
        }
        // The play-with slots, live id request and preset messages are set up last; the live id
        // response may trigger the intro card.
        initPlayWith();
        requestTargetLiveId();
        initPresetCopywriter();
    }

    /**
     * Sets up the horizontal preset-message row and its callbacks, then requests the presets; the
     * row's visibility follows the server's switch value.
     */
    private void initPresetCopywriter() {
        presetRecycler = (RecyclerView) keyBroadSupporter.findViewById(R.id.d_u);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        presetRecycler.setLayoutManager(manager);
        ImPresetCopywriterAdapter adapter = new ImPresetCopywriterAdapter();
        presetAdapter = adapter;
        presetListener = new ImPresetCopywriterListener() {
            @Override
            public void onDataChanged(PreMesListData data) {
                preMesData = data;
                updatePresetCopywriter(data);
            }

            @Override
            public void onSwitchChanged(PreMesListData data) {
                if (data == null) {
                    return;
                }
                preMesData = data;
                // "Y" turns the row on and fills it; any other value hides it.
                if ("Y".equals(data.preMesSwitch)) {
                    if (presetRecycler != null) {
                        presetRecycler.setVisibility(View.VISIBLE);
                        updatePresetCopywriter(data);
                    }
                } else if (presetRecycler != null) {
                    presetRecycler.setVisibility(View.GONE);
                }
            }
        };
        adapter.listener = new ImPresetCopywriterAdapter.Listener() {
            @Override
            public void onSend(String text) {
                EventAgentWrapper.onEvent(activity, "send_preset_message");
                ImApi.getInstance().sendText(userId, text);
            }

            @Override
            public void onManage() {
                showPresetDialog();
            }

            @Override
            public void onDelete(String id) {
                // Deletion needs the network; on success the returned list goes through
                // presetListener, which updates both the row and an open dialog.
                if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "\u5f53\u524d\u7f51\u7edc\u4e0d\u7ed9\u529b~");
                    return;
                }
                ImPresetCopywriterManager.getInstance().delete(id, new ModelRequestListener<PreMesListData>() {
                    @Override
                    public void onFailure(HttpError error, int errno, String msg, PreMesListData data) {
                        // Only a server message is shown on failure; a failure without an error
                        // text is silent.
                        if (data != null && !TextUtils.isEmpty(data.errmsg)) {
                            ToastUtils.showToast(activity, data.errmsg);
                        }
                    }

                    @Override
                    public void onResponse(PreMesListData data) {
                        ToastUtils.showToast(activity, "\u5220\u9664\u6210\u529f");
                        ImPresetCopywriterListener listener = presetListener;
                        if (listener != null) {
                            listener.onDataChanged(data);
                        }
                    }

                    @Override
                    public void onAsyncResponse(PreMesListData data) {
                    }
                });
            }

            @Override
            public void onClose() {
                if (presetRecycler != null) {
                    presetRecycler.setVisibility(View.GONE);
                }
            }
        };
        presetRecycler.setAdapter(adapter);
        loadPresetCopywriter();
    }

    /**
     * Finds the video texture view and binds the FaceU and Ogre 3D controllers to its single
     * target surface, so both effect types draw on the same view.
     */
    private void initRenderView() {
        videoView = (RenderTextureView) keyBroadSupporter.findViewById(R.id.ay3);
        videoView.addOnLayoutChangeListener(layoutChangeListener);
        // Logs the first laid-out height, then unregisters itself while the observer is alive.
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (videoView != null) {
                    videoView.getWidth();
                    LivingLog.debug("mVideoViewonGlobalLayout", "height--===" + videoView.getHeight());
                    if (videoView.getViewTreeObserver() != null && videoView.getViewTreeObserver().isAlive()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            videoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            }
        });
        faceuController.bindWidget(null, videoView.getTargetSurface());
        faceuController.reapply();
        ogreController.init(videoView.getTargetSurface());
    }

    public View getView() {
        return keyBroadSupporter;
    }

    public View getMaskView() {
        return maskView;
    }

    /**
     * Hall data is requested only when no hall info is cached yet.
     */
    private void loadVirtualHallData() {

        if (VirtualHallDataManager.getInstance().getHallInfo() == null) {
            VirtualHallDataManager.getInstance().requestHallData(null);
        }

    }

    /**
     * Asks for the microphone permission. Success tags the voice button true and clicks it again;
     * refusal tags it false and shows a dialog whose confirm button opens this app's system
     * settings page.
     */
    private void requestRecordPermission() {
        if (activity != null) {
            LivingLog.debug("showRecordView", "showRecordView");
            new PermissionManager().requestPermission(activity, "android.permission.RECORD_AUDIO", new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onSuccess() {
                    voiceButton.setTag(true);
                    voiceButton.performClick();
                }

                @Override
                public void onFail() {
                    voiceButton.setTag(false);

                    CustomDialogNew cdn = new CustomDialogNew(activity);
                    cdn.setTitleText("");
                    cdn.setCancelable(false);
                    cdn.setContentText("发送语音，需开启您的麦克风才可使用哦~");
                    cdn.setCancelVisible(false);
                    cdn.setCanceledOnTouchOutside(false);
                    cdn.setDismissListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void onCLickOk() {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", AppEnvLite.getPackageName(), null));
                            activity.startActivity(intent);

                        }

                        @Override
                        public void onClickCancel() {
                        }

                        @Override
                        public void Trigger(Object o) {
                        }
                    });
                    cdn.show();
                }
            });
        }


    }

    /**
     * Synchronized with the block in registerPhoneListener; both references are cleared, so the
     * next onStart creates and registers a fresh listener.
     */
    private synchronized void unregisterPhoneListener() {
        try {
            if (telephonyManager != null && phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            telephonyManager = null;
            phoneStateListener = null;
        } catch (Exception e) {
            LivingLog.debug("ImChatView", e.getLocalizedMessage());
        }
    }

    private PhoneStateListener createPhoneStateListener() {
        return (new WeakPhoneStateListener(this));
    }

    /**
     * Keeps the chat view only through a weak reference, so the registered telephony listener does
     * not keep a destroyed screen alive.
     */
    private static class WeakPhoneStateListener extends PhoneStateListener {

        private WeakReference<ImChatView> chatRef = null;

        public WeakPhoneStateListener(ImChatView view) {
            chatRef = new WeakReference<ImChatView>(view);
        }


        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // A ringing or answered call stops voice playback; returning to idle does nothing.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (chatRef != null && chatRef.get() != null)
                        chatRef.get().stopAudio();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (chatRef != null && chatRef.get() != null)
                        chatRef.get().stopAudio();
                    break;
            }
        }
    }

    /**
     * Reads the cached play-with config JSON and fills up to six slots: 8 entries fill all six, 3
     * entries fill the first three. A slot is shown only when its views exist and the entry has
     * icon, URL and name; parse errors are caught and printed.
     */
    private void initPlayWith() {

        try {
            String config = PreferenceManagerLite.getString("chat_play_with", "");
            if (!TextUtils.isEmpty(config)) {
                PlayWithChatConfigInfo info = JSONUtils.fromJson(PlayWithChatConfigInfo.class, config);
                if (info != null && info.data != null && info.data.size() > 0) {
                    int num = 6;
                    if (info.data.size() <= num) {
                        num = info.data.size();
                    }
                    for (int i = 0; i < num; i++) {
                        final PlayWithChatConfigInfo.DataBean dataBean = info.data.get(i);
                        LinearLayout ll = (LinearLayout) keyBroadSupporter.findViewById(layoutIds[i]);
                        SimpleDraweeView image = (SimpleDraweeView) keyBroadSupporter.findViewById(imageIds[i]);
                        TextView textView = (TextView) keyBroadSupporter.findViewById(textIds[i]);
                        if (ll != null && image != null && textView != null && dataBean != null && !TextUtils.isEmpty(dataBean.icon) && !TextUtils.isEmpty(dataBean.url) && !TextUtils.isEmpty(dataBean.name)) {
                            ll.setVisibility(View.VISIBLE);
                            ll.setTag(dataBean);
                            FrescoImageLoader.getInstance().load(image, dataBean.icon, "play_with");
                            textView.setText(dataBean.name);
                            ll.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (view != null && view.getTag() != null) {
                                        if (view.getTag() == null || !(view.getTag() instanceof PlayWithChatConfigInfo.DataBean))
                                            return;
                                        PlayWithChatConfigInfo.DataBean bean = (PlayWithChatConfigInfo.DataBean) view.getTag();
                                        if (bean == null)
                                            return;
                                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "public_room_playwith", "tag", bean.name);
                                        if (!TextUtils.isEmpty(bean.url)) {
                                            // URLs that start with the configured scheme prefix
                                            // (compared lowercased) and split into exactly two
                                            // parts around "url=" get the inner URL decoded, an
                                            // "aid" parameter set to the peer uid, and the result
                                            // re-encoded; other URLs open as they are.
                                            if (bean.url.toLowerCase().startsWith(XpackConfig.CONFIG.getSchemePrefix()) && bean.url.contains("url=")) {
                                                String[] strings = bean.url.split("url=");
                                                if (strings != null) {
                                                    if (strings.length == 2) {
                                                        try {
                                                            String encode = URLDecoder.decode(strings[1], "UTF-8");
                                                            encode = PlayWithItemView.appendParam(encode, "aid", userId);
                                                            encode = URLEncoder.encode(encode, "UTF-8");
                                                            // This writes back into the bean. A second click
                                                            // gives the same URL, as appendParam keeps an
                                                            // "aid" that is already there.
                                                            bean.url = strings[0] + "url=" + encode;
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        JumpUtils.H5Inner.with(bean.url).start(view.getContext());
                                    }
                                }
                            });
                        }
                    }
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages backwards from the oldest shown message id, skipping an intro card (view type 28) at
     * the top: for [intro, 105, 106] the anchor is 105. An empty list uses 0, and an intro card
     * alone keeps its own id.
     */
    private void loadOlderMessages() {
        int msgid = 0;
        if (chatAdapter.messages.size() > 0) {
            msgid = chatAdapter.messages.get(0).messageId;
        }
        if (chatAdapter.messages.size() > 0) {
            if (chatAdapter.messages.get(0).viewType == 28) {
                if (chatAdapter.messages.size() > 1) {
                    msgid = chatAdapter.messages.get(1).messageId;
                }
            } else {
                msgid = chatAdapter.messages.get(0).messageId;
            }
        }
        final int curMsgid = msgid;
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<ArrayList<MessageChatEntry>>(250, this) {
            @Override
            public ArrayList<MessageChatEntry> doInBackground() {
                // Runs in the background and reads userId at run time.
                return ChatProcessUtil.loadOlderMessages(userId, curMsgid);
            }

            @Override
            public void onResult(ArrayList<MessageChatEntry> list) {
                if (ImChatView.this.isDestroyed) {
                    return;
                }
                if (list != null && chatListView != null && chatAdapter != null) {
                    onOlderMessagesLoaded(list);
                }
            }

            @Override
            public void onResultDropped(ArrayList<MessageChatEntry> list) {

            }
        });
    }

    @SuppressLint("CheckResult")
    private void loadDraft(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<MessageBean>(250, this) {
            @Override
            public MessageBean doInBackground() {
                return ImApi.getInstance().getDraft(targetId);
            }

            @Override
            public void onResult(MessageBean msg) {
                if (ImChatView.this.isDestroyed) {
                    return;
                }
                showDraft(msg);
            }

            @Override
            public void onResultDropped(MessageBean msg) {
            }
        });
    }

    private void refreshFaceView() {
        if (faceView != null) {
            faceView.refreshIfUserChanged();
        }
    }

    /**
     * Inserts a stranger warning tip for incoming messages of types 1, 3 and 8 from non-friends.
     * The tip is stored at most once per day per sender: with the last tip at T, a message at
     * T+23h is skipped and one at T+25h adds it, provided the adapter reports a run of incoming
     * messages.
     */
    private void checkStrangerTip(final MessageBean messageBean) {
        if (messageBean == null) {
            return;
        }
        if (!messageBean.isOutgoing()) {
            int type = messageBean.getType();
            if (type == 1 || type == 3) {
                //nothing to do
            } else if (type == 8) {
                //nothing to do
            } else {
                return;
            }
        } else {
            return;
        }
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<Boolean>(250, this) {
            @Override
            public Boolean doInBackground() {
                return ImApi.getInstance().isFriend(messageBean.getUid());
            }

            @Override
            public void onResult(Boolean isFriend) {
                if (ImChatView.this.isDestroyed) {
                    return;
                }
                if (isFriend) {
                    return;
                }
                // The stored value is the date of the message that last triggered a tip, kept in
                // preferences under the sender's uid; 0 means none yet.
                long systemTime = PreferenceManagerLite.getLong(messageBean.getUid(), 0L);
                long messageTime = messageBean.getDate();
                if (Math.abs(systemTime - messageTime) < 24 * 60 * 60 * 1000L) {
                    return;
                }
                if (chatAdapter != null ? !chatAdapter.isConsecutiveIncoming(messageBean) : true) {
                    return;
                }
                // The date is stored before the tip is inserted, so a second message arriving
                // meanwhile sees the new time and does not add another tip.
                PreferenceManagerLite.setLong(messageBean.getUid(), messageBean.getDate());
                PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
                    @Override
                    public void asyncInvoke() {
                        String msg = StringUtilsLite.getString(R.string.am6);
                        MessageBean localMsg = ImApi.getInstance().insertLocalTip(messageBean.getUid(), msg);
                        // The tip is posted on EventBus as a clone and comes back through
                        // onEventMainThread(MessageBean), which adds it to the list.
                        EventBusManager.getInstance().getBus().post(localMsg.clone());
                    }
                });
            }

            @Override
            public void onResultDropped(Boolean aBoolean) {
            }
        });

    }

    private boolean closeKeyboardOnTouch(int y) {
        // Only touches above the list's bottom edge count, so taps on the input bar or panels do
        // not close the keyboard.
        if (y < chatListView.getBottom()) {
            if (isKeyboardShown) {
                hideKeyboard();
                return true;  // the keyboard shows, close it
            }
        }
        return false;
    }

    /**
     * Only the hot package results are cleared; typed search results stay, so showHotGif(0) can
     * show them again when the keyboard reopens.
     */
    private void hideHotGif() {
        hotPackageGifList.clear();
        hideFaceHotPackage();
        hotGifRecycler.setVisibility(View.GONE);
    }

    private void hideFaceHotPackage() {
        if (faceView != null) {
            faceView.hideHotPackage();
        }
    }

    public boolean isHalfScreen() {
        return chatType == 1 || chatType == 4;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    /**
     * Hides the gift panel, closes the keyboard or panel bound to the input, then lets the gift
     * view refresh its state for the new layout.
     */
    public void hideKeyboard() {
        if (giftView != null) {
            giftView.hide();
        }
        if (keyBroadSupporter != null) {
            keyBroadSupporter.closeKeyBroad(inputEdit, true);
        }
        if (giftView != null) {
            giftView.updateState();
        }
    }

    private void requestUserInfo(String uid) {
        // An empty uid sends no follow-state request.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        UserNetHelper.checkIsFollowed(uid, new CheckIsFollowedListener(uid));

    }

    public void refreshUserInfo() {
        requestUserInfo(userId);
    }

    private void follow() {
        UserNetHelper.follow(String.valueOf(userId), "0");
    }

    /**
     * Binds four input modules by index: 0 emoji button to the wrap layout, 1 gift button to the
     * gift view, 2 face button to the face panel, 3 voice button to the recorder. Gift and face
     * panels default to 265dp; their buttons switch to a keyboard icon while open, while the emoji
     * button keeps one drawable.
     */
    private void initKeyBroad() {
        ArrayList<KeyBroadModuleSuitBean> keyBroadModuleSuitBeenList = new ArrayList<>();
        KeyBroadModuleSuitBean keyBroadModuleSuitBeanEmoji = new KeyBroadModuleSuitBean().setOnclickView(emojiButton).setKeyBroadChildrenLayout(autoWrapLayout)
                .setChange(true)
                .setIndex(0).setOriginBackground(R.drawable.ayd).setChangeBackground(R.drawable.ayd);
        KeyBroadModuleSuitBean keyBroadModuleSuitBeanFunc = new KeyBroadModuleSuitBean().setOnclickView(funcButton).setKeyBroadChildrenLayout(giftView).setChange(true)
                .setIndex(1).setOriginBackground(R.drawable.ay7).setChangeBackground(com.qihoo.qchatkit.R.drawable.chat_icon_jianpan)
                .setHeightType(103)
                .setmDefaultKeyBroadBindDataBean(new KeyBroadBindDataBean(DisplayUtils.dip2px(265.0F), DisplayUtils.dip2px(265.0F)));
        KeyBroadModuleSuitBean keyBroadModuleSuitBeanFace = new KeyBroadModuleSuitBean().setOnclickView(gifButton).setKeyBroadChildrenLayout(faceView).setChange(true)
                .setIndex(2).setOriginBackground(R.drawable.ay5).setChangeBackground(com.qihoo.qchatkit.R.drawable.chat_icon_jianpan)
                .setHeightType(103)
                .setmDefaultKeyBroadBindDataBean(new KeyBroadBindDataBean(DisplayUtils.dip2px(265.0F), DisplayUtils.dip2px(265.0F)));
        KeyBroadModuleSuitBean keyBroadModuleSuitBeanRecord = new KeyBroadModuleSuitBean().setOnclickView(voiceButton).setKeyBroadChildrenLayout(recordView).setChange(true)
                .setIndex(3).setHeightType(103).setOriginBackground(com.qihoo.qchatkit.R.drawable.chat_icon_yuyin).setChangeBackground(com.qihoo.qchatkit.R.drawable.chat_icon_jianpan);
        keyBroadModuleSuitBeenList.add(keyBroadModuleSuitBeanEmoji);
        keyBroadModuleSuitBeenList.add(keyBroadModuleSuitBeanFunc);
        keyBroadModuleSuitBeenList.add(keyBroadModuleSuitBeanFace);
        keyBroadModuleSuitBeenList.add(keyBroadModuleSuitBeanRecord);
        keyBroadSupporter.bindModules(inputEdit, keyBroadListener, keyBroadModuleSuitBeenList);
        keyBroadSupporter.bindBackListener(inputEdit);
    }

    /**
     * Returns true only when a panel or keyboard was just dismissed. Otherwise the gift view is
     * dismissed and false is returned, so the host handles back itself.
     */
    public boolean onBackPressed() {
        if (keyBroadSupporter != null) {
            if (!keyBroadSupporter.dismissIfShowing()) {
                if (giftView != null) {
                    giftView.dismiss();
                }
                return false;
            }
            // The first call closed a panel, so back is consumed here.
            return true;
        }
        if (giftView != null) {
            giftView.dismiss();
        }
        return false;
    }

    /**
     * Scans from the end, where recent messages sit, and returns -1 when no entry has the id.
     */
    private synchronized int findMessageIndex(int msgid) {
        int i;
        for (i = chatAdapter.messages.size() - 1; i >= 0; i--) {
            MessageChatEntry item = chatAdapter.messages.get(i);
            if (item.messageId == msgid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches the id whatever the message's direction; updateMessage and containsMessage use it
     * for status 3 messages.
     */
    private synchronized int findFailedMessageIndex(int msgid) {
        int i;
        for (i = chatAdapter.messages.size() - 1; i >= 0; i--) {
            MessageChatEntry item = chatAdapter.messages.get(i);
            if (item.messageId == msgid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches the id among outgoing entries only; used for every status other than 3.
     */
    private synchronized int findOutgoingIndex(int msgid) {
        int i;
        for (i = chatAdapter.messages.size() - 1; i >= 0; i--) {
            MessageChatEntry item = chatAdapter.messages.get(i);
            if (item.outgoing) {
                if (item.messageId == msgid) {
                    return i;
                }
            }
        }
        return -1;
    }

    private synchronized void clearUnread() {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        MessageUtils.clearUnread(userId);
    }

    private void measureKeyboardTop(boolean isfirst) {
        // Measured only on the first layout and only while no positive value is stored.
        if (isfirst && (keyboardTop <= 0)) {
            keyBroadSupporter.getGlobalVisibleRect(keyboardRect);
            keyboardTop = keyboardRect.bottom;
        }
    }

    private void loadPresetCopywriter() {
        // The response is cached in preMesData for the manage dialog; failures leave the row as it
        // is.
        ImPresetCopywriterManager.getInstance().load(new ModelRequestListener<PreMesListData>() {
            @Override
            public void onResponse(PreMesListData presetData) {
                preMesData = presetData;
                updatePresetCopywriter(presetData);
            }

            @Override
            public void onAsyncResponse(PreMesListData presetData) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, PreMesListData presetData) {

            }
        });


    }

    /**
     * Applies the input bar style: white background, adapter chat mode 1, fixed input padding and
     * a wrap-content follow button. Chat modes 1 and 2 move the gift button to the left edge,
     * indent the input container 56dp, pin the face button 56dp from the right and hide the voice
     * button; other modes skip that layout.
     */
    private void updateInputStyle() {
        if (!isDestroyed && chatBottomLayout != null) {
            chatBottomLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            if (chatAdapter != null) {
                chatAdapter.setChatMode(1);
            }
            int inputPaddingVertical = ImChatUitl.dip2px(AppEnvLite.getContext(), 5.0F);
            int inputPaddingHorizontal = ImChatUitl.dip2px(AppEnvLite.getContext(), 12.0F);
            inputEdit.setPadding(inputPaddingHorizontal, inputPaddingVertical, inputPaddingHorizontal, inputPaddingVertical);
            ViewGroup.LayoutParams layoutParams = sendButton.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            sendButton.setLayoutParams(layoutParams);
            if (chatMode == 1) {
                RelativeLayout.LayoutParams funcButtonParam = (RelativeLayout.LayoutParams) funcButton.getLayoutParams();
                funcButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                funcButtonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                funcButtonParam.leftMargin = DisplayUtils.dip2px(12.0F);
                funcButtonParam.rightMargin = 0;
                funcButton.setLayoutParams(funcButtonParam);
                RelativeLayout.LayoutParams inputtContainerParam = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
                inputtContainerParam.leftMargin = DisplayUtils.dip2px(56.0F);
                inputContainer.setLayoutParams(inputtContainerParam);

                RelativeLayout.LayoutParams inputParam = (RelativeLayout.LayoutParams) inputEdit.getLayoutParams();
                inputParam.rightMargin = DisplayUtils.dip2px(5.0F);
                inputEdit.setLayoutParams(inputParam);

                RelativeLayout.LayoutParams faceButtonParam = (RelativeLayout.LayoutParams) gifButton.getLayoutParams();
                faceButtonParam.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                faceButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                faceButtonParam.rightMargin = DisplayUtils.dip2px(56.0F);
                gifButton.setLayoutParams(faceButtonParam);
                gifButton.setImageResource(R.drawable.j7);
                voiceButton.setVisibility(View.GONE);

            } else if (chatMode == 2) {
                RelativeLayout.LayoutParams funcButtonParam = (RelativeLayout.LayoutParams) funcButton.getLayoutParams();
                funcButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                funcButtonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                funcButtonParam.leftMargin = DisplayUtils.dip2px(12.0F);
                funcButtonParam.rightMargin = 0;
                funcButton.setLayoutParams(funcButtonParam);
                RelativeLayout.LayoutParams inputtContainerParam = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
                inputtContainerParam.leftMargin = DisplayUtils.dip2px(56.0F);
                inputContainer.setLayoutParams(inputtContainerParam);

                RelativeLayout.LayoutParams inputParam = (RelativeLayout.LayoutParams) inputEdit.getLayoutParams();
                inputParam.rightMargin = DisplayUtils.dip2px(5.0F);
                inputEdit.setLayoutParams(inputParam);

                RelativeLayout.LayoutParams faceButtonParam = (RelativeLayout.LayoutParams) gifButton.getLayoutParams();
                faceButtonParam.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                faceButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                faceButtonParam.rightMargin = DisplayUtils.dip2px(56.0F);
                gifButton.setLayoutParams(faceButtonParam);
                gifButton.setImageResource(R.drawable.j7);
                voiceButton.setVisibility(View.GONE);
            }

        }

    }

    private void showHotGif(int searchType) {
        // Type 0 shows typed-keyword results while the keyboard is up; type 1 shows hot package
        // results only while the face panel's hot tab is showing. Empty sources leave the strip
        // unchanged.
        if (searchType == 0) {
            if (isKeyboardShown && searchGifList != null && searchGifList.size() > 0) {
                hotGifList.clear();
                hotGifList.addAll(searchGifList);
                if (gifEmojiAdapter != null) {
                    gifEmojiAdapter.setType(searchType);
                    gifEmojiAdapter.notifyDataSetChanged();
                }
                hotGifRecycler.setVisibility(View.VISIBLE);
            }
        } else {
            LivingLog.debug("ClickHotPackageBean", "isHotEmojiShowing()==" + isHotEmojiShowing() + "   size==" + hotPackageGifList.size());
            if (isHotEmojiShowing() && hotPackageGifList != null && hotPackageGifList.size() > 0) {
                hotGifList.clear();
                hotGifList.addAll(hotPackageGifList);
                if (gifEmojiAdapter != null) {
                    gifEmojiAdapter.setType(searchType);
                    gifEmojiAdapter.notifyDataSetChanged();
                }
                hotGifRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isHotEmojiShowing() {
        // Type 2 is the face panel page that carries hot packages; the keyboard must also count as
        // shown.
        return faceView != null && faceView.getCurrentType() == 2 && isKeyboardShown;
    }

    /**
     * Prepends a page of older messages and keeps the reading position: the previous second row's
     * top is captured first, then after loading 20 messages row 21 is placed at that offset.
     * Before Lollipop only setSelection is used. An empty page shows a toast; the refresh
     * indicator ends in every case.
     */
    private void onOlderMessagesLoaded(ArrayList<MessageChatEntry> list) {
        if (chatListView != null) {

            if (chatListView.getChildAt(1) != null) {
                scrollOffset = chatListView.getChildAt(1).getTop();
            }
            ArrayList<MessageChatEntry> messages = chatAdapter.messages;
            if (messages != null && messages.size() > 0) {
                if (list != null && list.size() > 0) {
                    chatAdapter.prependMessages(list);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        chatListView.setSelectionFromTop(list.size() + 1, scrollOffset);

                    } else {
                        chatListView.setSelection(list.size());

                    }
                } else {
                    chatListView.setHeaderRefreshFinish(true);
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.an3));

                }
            }
            chatListView.setHeaderRefreshFinish(true);

        }
    }

    /**
     * Updates the upload percentage of an outgoing view type 4 entry: 3000 of 12000 bytes gives
     * 3000 * 100 / 12000 = 25. The visible row is found as index - firstVisible + headerCount and
     * rebound directly, only when setEntryFlag returns true.
     */
    private synchronized void updateProgress(ProcessBean bean) {
        if (bean == null) {
            return;
        }
        int index = findOutgoingIndex(bean.msgid);
        if (index >= 0 && index >= 0 && index < chatAdapter.messages.size() && chatAdapter.messages.get(index).viewType == 4) {
            int progress = (int) (bean.current * 100L / bean.total);
            if (chatAdapter.setEntryFlag(index, progress)) {
                int firstPos = chatListView.getFirstVisiblePosition();
                chatListView.getLastVisiblePosition();
                int headerCount = chatListView.getHeaderViewsCount();
                View rowView = chatListView.getChildAt(index - firstPos + headerCount);
                if (rowView != null) {
                    ChatHolder holder = (ChatHolder) rowView.getTag();
                    if (holder != null) {
                        holder.onBindExtra(chatAdapter.messages.get(index));
                    }
                }
            }
        }
    }

    private void showDraft(MessageBean msg) {
        if (msg != null) {
            String content = msg.getContent();
            if (!TextUtils.isEmpty(content) && inputEdit != null) {
                // The draft is converted back to emoji spans and the cursor is placed at its end.
                SpannableString text = EmojiHelper.getInstance().getEmojiText(content);
                inputEdit.setText(text);
                inputEdit.setSelection(inputEdit.length());
            }
        }
    }

    /**
     * Loads the latest page into messageList, which is created lazily. The list is replaced, not
     * appended, so a second onStart does not add the same messages again. The intro card is
     * attempted after every load.
     */
    private void loadMessages() {
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<ArrayList<MessageChatEntry>>(250, this) {
            @Override
            public ArrayList<MessageChatEntry> doInBackground() {
                // The callback runs during the background load and moves the time baseline to the
                // acked time.
                return ChatProcessUtil.loadMessages(userId, new MessageCallBack() {
                    @Override
                    public void onMessageAcked(long time) {
                        latestMsgTime = time;
                    }
                });
            }

            @Override
            public void onResult(ArrayList<MessageChatEntry> chatList) {
                if (ImChatView.this.isDestroyed) {
                    return;
                }
                if (messageList == null) {
                    messageList = new ArrayList<>();
                }
                if (chatList != null && chatAdapter != null && chatListView != null) {
                    messageList.clear();
                    messageList.addAll(chatList);
                    chatAdapter.setMessages(messageList);
                    chatListView.goBottom();
                }
                insertIntroMessage();
            }

            @Override
            public void onResultDropped(ArrayList<MessageChatEntry> chatList) {
            }
        });
        PreferenceManagerIM.setChattingUid(userId);
    }

    /**
     * Asks the server whether the peer is live. A positive liveId shows the "living" banner,
     * showIntro decides whether the intro card appears, and the intro is then attempted. A
     * response without a data object changes nothing; failures are only logged.
     */
    public void requestTargetLiveId() {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (isDestroyed) {
                    return;
                }
                LivingLog.info("getTargetTalkerLiveId", "--response=" + response);
                if (response != null) {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    liveId = data.optInt("liveId");
                    showIntro = data.optBoolean("showIntro");
                }
                if (liveId > 0) {
                    livingView.setVisibility(View.VISIBLE);
                }
                insertIntroMessage();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                LivingLog.info("getTargetTalkerLiveId", "--onFailure--errno:" + errno + ",msg:" + msg);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.TARGET_LIVE_ID, params);
        HttpRequest<JSONObject> request = new JsonRequest(url, jsonRequestListener);
        request.addGetParameter("receiver", userId);
        HttpClient.addRequest(request);
    }

    /**
     * Loads the peer's author bean and the current user's own bean. Throttle example: a request at
     * t and another at t+4s while the first is loading is skipped; at t+11s a new one starts
     * anyway. isLoadingMedal is cleared only when the peer callback arrives while the activity is
     * alive.
     */
    private void requestAuthorInfo() {
        if (!HttpUtilsLite.isNetworkAvailable(activity)) {
            return;
        }
        // skip while a request started less than 10 seconds ago is still running
        if (System.currentTimeMillis() - lastMedalLoadTime < 10 * 1000L) {
            if (isLoadingMedal) {
                return;
            }
        }
        isLoadingMedal = true;
        lastMedalLoadTime = System.currentTimeMillis();
        LaShouBorderMedalAuchorBeanHelper.getInstance().requestAuthor(userId, new LaShouBorderMedalAuchorBeanHelper.CallBack() {
            @Override
            public void onBeanLoaded(AuchorBean auchorBean) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                isLoadingMedal = false;
                anchorBean = auchorBean;
                chatAdapter.setAnchorBean(auchorBean);
                // Only a bean with a uid configures the gift view as author and receiver;
                // funcButton is checked because gift sending goes through that button's panel.
                if (anchorBean != null && !TextUtils.isEmpty(anchorBean.uid)) {
                    if (funcButton != null) {
                        giftView.setAuthor(anchorBean);
                        giftView.setInLive(chatMode == 2);
                        giftView.setReceiver(anchorBean);
                        giftView.setEnableSend(true);
                        giftView.setEnableRepeat(true);
                    }
                }
                // The intro card may now have its author; the bean is then saved to the local
                // store in the background.
                insertIntroMessage();
                PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
                    @Override
                    public void asyncInvoke() {
                        ImApi.getInstance().updateAuthor(anchorBean);
                    }
                });
            }
        });

        LaShouBorderMedalAuchorBeanHelper.getInstance().requestAuthor(UserUtilsLite.getUid(), new LaShouBorderMedalAuchorBeanHelper.CallBack() {
            @Override
            public void onBeanLoaded(AuchorBean auchorBean) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The logged-in user's own bean is given to the adapter as the host bean.
                chatAdapter.setHostBean(auchorBean);
            }
        });
    }

    /**
     * Adds the intro card once, after the live-id response, the author bean and the first message
     * load have all arrived; each of those callbacks calls this, so whichever finishes last
     * inserts it. Config can turn it off entirely.
     */
    private void insertIntroMessage() {
        if (XpackConfig.CONFIG.disableIntro()) {
            return;
        }

        if (isSendingOpenMsg.get()) {
            return;
        }
        if (!showIntro) {
            return;
        }
        if (anchorBean == null) {
            return;
        }
        // messageList exists only after the first loadMessages result, so the card cannot be
        // inserted before messages are shown.
        if (messageList == null) {
            return;
        }
        if (chatAdapter == null) {
            return;
        }
        MessageBean msgBean = ImApi.getInstance().createMessage("", userId, "", 1, "", "");
        msgBean.setStatus(1);
        MessageChatEntry entryBean = ChatProcessUtil.convert(msgBean, latestMsgTime);
        if (entryBean == null) {
            return;
        }
        if (entryBean.showTime) {
            latestMsgTime = entryBean.time;
        }
        // View type 28 marks the intro card; loadOlderMessages skips it when choosing the page
        // anchor.
        entryBean.viewType = 28;
        entryBean.liveId = liveId <= 0 ? "" : String.valueOf(liveId);
        int introIdx = -1;
        // The card goes after the last view type 13 entry, or at the top if none: for types [13,
        // 1, 13, 2] the last 13 is at index 2, so it goes to index 3.
        for (int i = 0, n = messageList.size(); i < n; i++) {
            MessageChatEntry messageChatEntry = messageList.get(i);
            if (messageChatEntry != null && messageChatEntry.viewType == 13) {
                introIdx = i;
            }
        }
        isSendingOpenMsg.set(true);
        int insertIdx = introIdx == -1 ? 0 : introIdx + 1;
        chatAdapter.insertMessage(insertIdx, entryBean);
    }

    @Override
    public void onClose() {
        // Only landscape closes the keyboard when a panel reports it closed.
        if (isLandscape) {
            hideKeyboard();
        }
    }

    private boolean containsMessage(MessageBean chatBean) {
        if (chatBean == null) {
            return false;
        }
        // Status 3 matches entries of either direction, others outgoing entries only, the same
        // lookup updateMessage uses.
        int hasCntMsg = chatBean.getStatus() == 3 ? findFailedMessageIndex(chatBean.getId()) : findOutgoingIndex(chatBean.getId());
        return hasCntMsg >= 0;
    }

    /**
     * The listener object is created on the caller's thread, while fetching the telephony service
     * and registering run on JobWorker. The null check inside the lock makes repeated onStart
     * calls register once until unregisterPhoneListener clears it.
     */
    private void registerPhoneListener() {
        if (phoneStateListener == null) {
            phoneStateListener = createPhoneStateListener();
        }
        JobWorker.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ImChatView.this) {
                    if (telephonyManager == null && phoneStateListener != null) {
                        telephonyManager = (TelephonyManager) AppEnvLite.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    }
                }
            }
        });
    }

    /**
     * Receives preset list changes from the delete callback and the manage dialog.
     */
    public interface ImPresetCopywriterListener {

        void onDataChanged(PreMesListData data);

        void onSwitchChanged(PreMesListData data);

    }

    /**
     * Last preset list received from the server; handed to the manage dialog when it opens.
     */
    PreMesListData preMesData;

    /**
     * The first data applied sets the row regardless of its visibility; after that, only a visible
     * row is refreshed.
     */
    boolean firstPresetShow = true;

    private void updatePresetCopywriter(PreMesListData data) {
        if (data != null) {
            if (firstPresetShow || (presetRecycler != null && presetRecycler.getVisibility() == View.VISIBLE)) {
                firstPresetShow = false;

                if ("Y".equals(data.preMesSwitch)) {
                    presetAdapter.setData(data.preMes);

                    if (presetRecycler != null)
                        presetRecycler.setVisibility(View.VISIBLE);

                } else {
                    if (presetRecycler != null)
                        presetRecycler.setVisibility(View.GONE);
                }
            }

            // An open manage dialog always receives the new list, whether or not the row was
            // updated.
            if (presetDialog != null && presetDialog.isShowing()) {
                presetDialog.setPresets(data.preMes);
            }

        }

    }

    /**
     * Created lazily on first use and reused; onDestroy resets and dismisses it.
     */
    PresetCopywriterManagerDialog presetDialog;

    private void showPresetDialog() {
        if (presetDialog == null) {
            presetDialog = new PresetCopywriterManagerDialog(activity);
            presetDialog.setListener(presetListener);
        }
        presetDialog.showWithSwitch(preMesData);
    }

    /**
     * Fetches the red-packet rule with the user token as a secured POST; a shown rule switches the
     * gift view to mode 0, otherwise 104, and failures leave the mode unchanged.
     */
    public void requestRedPacketRule() {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (isDestroyed) {
                    return;
                }
                LivingLog.debug("parseRedPacket", "获取红包规则成功");

                ImRedPacketRuleBean ruleBean = parseRedPacketRule(response);

                if (ruleBean != null) {
                    if (ruleBean.isShow()) {
                        LivingLog.debug("parseRedPacket", "获取红包规则成功---切换成有红包模式");
                        giftView.setRedPacketMode(0);
                    } else {
                        LivingLog.debug("parseRedPacket", "获取红包规则成功---切换成无红包模式");
                        giftView.setRedPacketMode(104);
                    }

                }


            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {

            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.RED_PACKET_RULE, params);
        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, jsonRequestListener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());

        HttpClient.addRequest(request);
    }

    private ImRedPacketRuleBean parseRedPacketRule(JSONObject response) {
        if (response != null) {
            // The response is parsed through EncryptBean into the rule bean; only errno 0 is
            // accepted, anything else yields null.
            ImRedPacketRuleBean bean = new EncryptBean<ImRedPacketRuleBean>().parseString(response, ImRedPacketRuleBean.class);

            if (bean != null && bean.errno == 0) {
                LivingLog.debug("parseRedPacket", "111解析红包信息===" + bean);
                return bean;
            }
        }
        return null;
    }

    public void stopAudio() {
        if (chatAdapter != null) {
            chatAdapter.stopPlaying();
        }
    }

    /**
     * Stops and clears full-screen gift playback; half-screen modes return early because they set
     * up no player. The first-show flag is cleared only when a video view exists.
     */
    public void resetGiftPlay() {
        if (isHalfScreen()) {
            return;
        }
        if (videoView != null) {
            if (bigGiftWrapper != null) {
                bigGiftWrapper.stop();
            }
            if (ogreController != null) {
                ogreController.pause();
            }
            giftFirstShow = false;
        }
        if (spiritSurface != null) {
            spiritSurface.clearSpirits();
            spiritSurface.setAnimating(false);
        }
        if (bigGiftWrapper != null) {
            bigGiftWrapper.clear();
        }
    }

    /**
     * Creates the full-screen overlay for gift icon flights once, drawn on top of other surfaces.
     * The -16dp right margin extends it past the parent's right edge.
     */
    public void initVoteSurface() {
        if (activity != null && !activity.isFinishing() && voteSurface == null) {
            voteSurface = new VoteSurface(activity);
            voteSurface.setZOrderMediaOverlay(true);
            voteSurface.setZOrderOnTop(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, DisplayUtils.dip2px(-16.0F), 0);
            voteSurface.setLayoutParams(params);
            keyBroadSupporter.addView(voteSurface);
        }
    }

    /**
     * Creates the overlay for repeated gift sprites once, using the same placement as the vote
     * surface.
     */
    public void initSpiritSurface() {
        if (activity != null && !activity.isFinishing() && spiritSurface == null) {
            spiritSurface = new SpiritSurFaceView(activity);
            spiritSurface.setZOrderMediaOverlay(true);
            spiritSurface.setZOrderOnTop(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, DisplayUtils.dip2px(-16.0F), 0);
            spiritSurface.setLayoutParams(params);
            keyBroadSupporter.addView(spiritSurface);
        }
    }

    /**
     * With no live room (liveId 0 or less) the avatar opens the peer's profile; otherwise it opens
     * the live room by deep link and reports click 0 to the host.
     */
    public void onAvatarClick() {
        if (activity != null && !activity.isFinishing()) {
            if (anchorBean == null)
                return;

            String anchorId = anchorBean.getUid();

            if (liveId <= 0) {
                PersonalActivity.start(activity, anchorId, "im_chat", 0);
            } else {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "sxzlkap_dianji");
                JumpUtils.H5Inner.with("app://app.example/goto/live?liveid=" + liveId + "&userid=" + anchorId + "&from=im_chat_live_guide").start(activity);
                if (chatClickListener != null) {
                    chatClickListener.onChatClick(0);
                }
            }
        }
    }

    public void onResume() {
        // Re-enters the gift platform state that onDestroy exits, and reactivates the gift view.
        GiftViewPlatFromState.enter();
        if (giftView != null) {
            giftView.setActive(true);
        }
    }

    /**
     * Registers for EventBus only once, reloads the message list (which replaces rather than
     * appends), clears unread counts and listens for phone calls.
     */
    public void onStart() {
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        loadMessages();
        MessageUtils.clearUnread(userId);
        registerPhoneListener();
    }

    /**
     * Unlike resetGiftPlay this also runs in half-screen mode, where each player is null and
     * skipped.
     */
    public void clearGiftPlay() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.stop();
        }
        if (ogreController != null) {
            ogreController.pause();
        }
        if (bigGiftWrapper != null) {
            bigGiftWrapper.clear();
        }
        if (spiritSurface != null) {
            spiritSurface.clearSpirits();
        }
    }

    public void openGiftPanel() {
        // The gift button is clicked only when the supporter layout reports that its panel should
        // show; gift data loads if it has not loaded yet.
        if (keyBroadSupporter.shouldShowFor(funcButton)) {
            funcButton.performClick();
            if (!giftView.isDataLoaded()) {
                giftView.loadData();
            }
        }
    }

    @Override
    public String getAuthorId() {
        // Play-with callbacks are forwarded to the host listener; without one they return null or
        // false.
        if (playWithListener != null) {
            return playWithListener.getAuthorId();
        }
        return null;
    }

    @Override
    public String getLiveId() {
        if (playWithListener != null) {
            return playWithListener.getLiveId();
        }
        return null;
    }

    @Override
    public void onPlayWithClick() {
        if (playWithListener != null) {
            playWithListener.onPlayWithClick();
        }
    }

    @Override
    public boolean isInLive() {
        if (playWithListener != null) {
            return playWithListener.isInLive();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Dispatches clicks on the views registered with this class: send text, back (half-screen
        // only), call, follow, image picker, camera and preset manager.
        if (viewId == R.id.a2t) {
            sendText();
            if (isLandscape) {
                hideKeyboard();
            }
        } else if (viewId == R.id.a3a) {
            hideKeyboard();
            if (chatClickListener != null) {
                chatClickListener.onChatClick(0);
            }
        } else if (viewId == R.id.a39) {
            hideKeyboard();
            if (chatClickListener != null) {
                chatClickListener.onChatClick(1);
            }
            // The call button posts an ImChatCallBackModel carrying entryType on EventBus after
            // the host has been notified.
            ImChatCallBackModel callBackModel = new ImChatCallBackModel();
            callBackModel.callBackType = entryType;
            EventBusManager.getInstance().getBus().post(callBackModel);
        } else if (viewId == R.id.a34) {
            follow();
        } else if (viewId == R.id.eqz) {
            clearGiftPlay();
            hideKeyboard();
            openImagePicker();
        } else if (viewId == R.id.epv) {
            if (activity != null) {
                // The camera screen opens only after the camera permission is granted; refusal
                // does nothing here.
                new PermissionManager().requestCameraPermission(activity, new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onSuccess() {
                        clearGiftPlay();
                        hideKeyboard();
                        Intent intent = new Intent(activity, TakePicActivity.class);
                        intent.putExtra("uid", userId);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        } else if (viewId == R.id.eq2) {
            showPresetDialog();
        }
    }

    private void openImagePicker() {
        // The image picker is opened through an ARouter route with the peer uid.
        Postcard postcard = ARouter.getInstance().build("/im/pick_image_activity");
        postcard.withString("uid", userId);
        postcard.navigation(activity);
    }

    /**
     * Non-blank text is saved as the draft; otherwise the draft is cleared with the id of the last
     * shown message, or -1 when the list is empty.
     */
    public void saveDraft() {
        if (inputEdit != null) {
            String text = inputEdit.getText().toString();
            if (!TextUtils.isEmpty(text.trim())) {
                ImApi.getInstance().saveDraft(userId, text);
            } else {
                MessageChatEntry currentChatBean = null;
                ArrayList<MessageChatEntry> messages = chatAdapter.messages;
                if (messages != null && messages.size() > 0) {
                    currentChatBean = messages.get(messages.size() - 1);
                }
                ImApi.getInstance().clearDraft(userId, currentChatBean == null ? -1 : currentChatBean.messageId);
            }
        }
    }

    /**
     * Sends the input as a text message after rejecting a missing peer and empty or
     * whitespace-only text; clearing the field afterwards also hides any GIF search results
     * through afterTextChanged.
     */
    private void sendText() {
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.ans));

            return;
        }
        String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.ama));

            return;
        }
        if (TextUtils.isEmpty(text.trim())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.ama));
            return;
        }
        ImApi.getInstance().sendText(userId, text);
        inputEdit.setText("");
    }

    public void setChatClickListener(ChatClickListerner chatListerner) {
        chatClickListener = chatListerner;
    }

    public void setLivingRoomListener(LivingRoomListener listener) {
        livingRoomListener = listener;
    }

    public void setPlayWithListener(PlayWithOnClickListener listener) {
        playWithListener = listener;
    }

    public void setCallBackType(int type) {
        entryType = type;
    }

    public void setFinishOnBack(boolean finishChat) {
        // Also swaps the back icon, so it must be called after initView has found the button to
        // show the icon change.
        finishOnBack = finishChat;
        if (finishOnBack && activity != null && backButton != null) {
            backButton.setImageResource(R.drawable.y5);
        }
    }

    public void openVoice(boolean openKeyBord) {
        if (openKeyBord) {
            // The click is posted so it runs on a later main-thread pass instead of during the
            // caller's work.
            voiceButton.post(new Runnable() {
                @Override
                public void run() {
                    voiceButton.performClick();
                }
            });
        }
    }

    /**
     * isDestroyed is set first so pending background results bail out. The video view reference is
     * dropped after the gift wrapper is released, and the phone listener, effect controllers and
     * preset dialog are torn down last.
     */
    public void onDestroy() {
        GiftViewPlatFromState.exit();
        isDestroyed = true;
        hideKeyboard();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        if (bigGiftWrapper != null) {
            bigGiftWrapper.release();
        }
        videoView = null;
        if (giftView != null) {
            giftView.dismiss();
        }
        if (chatAdapter != null) {
            chatAdapter.dismissDialogs();
            chatAdapter.release();
        }
        unregisterPhoneListener();
        if (faceuController != null) {
            faceuController.release();
        }
        if (ogreController != null) {
            ogreController.release();
        }
        if (presetDialog != null) {
            presetDialog.resetAndDismiss();
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Handles single message updates for this peer. Outgoing messages of status 0 to 3 update
     * their entries; status 1 also shows a notification guide, worded by whether the follow bar is
     * visible, and plays a sent gift (type 6). Incoming messages clear the unread count unless
     * their status is 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean msg) {
        if (msg == null) {
            return;
        }
        if (!msg.getUid().equals(userId)) {
            return;
        }
        if (msg.isOutgoing()) {
            switch (msg.getStatus()) {
                case 0:
                    LivingLog.debug("chat", "消息广播--收到自己消息状态--发送中---" + msg.getId());
                    updateMessage(msg);
                    break;
                case 1:
                    updateMessage(msg);
                    if (followLayout.getVisibility() == View.VISIBLE) {
                        OpenAppNotificationApi.getInstance().showGuide(activity, StringUtilsLite.getString(R.string.an_), StringUtilsLite.getString(R.string.amj));
                    } else {
                        OpenAppNotificationApi.getInstance().showGuide(activity, StringUtilsLite.getString(R.string.an_), StringUtilsLite.getString(R.string.amg));
                    }
                    if (msg.getType() == 6) {
                        playGift(msg, true);
                    }
                    break;
                case 2:
                    updateMessage(msg);
                    break;
                case 3:
                    updateMessage(msg);
                    break;
                default:
                    break;
            }
        } else {
            if (msg.getStatus() == 3) {
                updateMessage(msg);
            } else {
                clearUnread();
                updateMessage(msg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ColoseEventBusModel modelType) {
        if (modelType == null) {
            return;
        }
        if (modelType.type == 1) {
            if (chatClickListener != null) {
                chatClickListener.onChatClick(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatImageMgUpdateBean bean) {
        if (bean != null) {
            int index = findMessageIndex(bean.messgeID);
            if (index >= 0) {
                if (index >= 0 && index < chatAdapter.messages.size()) {
                    chatAdapter.updateImageUrls(index, bean);
                }
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProcessBean pb) {
        // Upload progress counts only for this peer's one-to-one messages; anything with a group
        // id is ignored.
        if (pb == null || TextUtils.isEmpty(pb.uid)) {
            return;
        }
        if (!pb.uid.equals(userId)) {
            return;
        }
        if (!TextUtils.isEmpty(pb.groupid)) {
            return;
        }
        updateProgress(pb);
    }

    @Override
    public void onCloseAll() {

    }

    /**
     * Updates an existing entry or appends a new one. Failed messages (status 3) match any
     * direction and copy the failure description; voice messages take the server URLs, and gift
     * messages reparse the gift JSON from url2. New entries scroll the list down when it was at
     * the bottom or the message is outgoing.
     */
    private void updateMessage(MessageBean bean) {
        if (bean == null) {
            return;
        }
        int index = 0;
        if (bean.getStatus() == 3) {
            index = findFailedMessageIndex(bean.getId());
        } else {
            index = findOutgoingIndex(bean.getId());
        }
        MessageChatEntry entry = null;
        if (index >= 0) {
            if (index >= 0 && index < chatAdapter.messages.size()) {
                entry = chatAdapter.messages.get(index);
                if (entry != null) {
                    if (bean.getStatus() == 3) {
                        entry.desc = bean.getDesc();
                    }
                    entry.status = bean.getStatus();
                    entry.errorCode = bean.getErrorcode();
                    if (bean.getType() == 2) {
                        // When a local voice message is recalled its playback stops; a clip of its
                        // file that is still playing is stopped either way, and the server URLs are
                        // taken for playback.
                        if (entry.audioInfo != null && entry.audioInfo.isLocal) {
                            if (entry.status == 3) {
                                chatAdapter.stopAudioIfPlaying(entry.audioInfo.localPath);
                            }
                            String fileName = entry.audioInfo.getFileName();
                            if (!TextUtils.isEmpty(fileName)) {
                                chatAdapter.updateAudio(fileName);
                            }
                        }
                        entry.url1 = bean.getUrl1();
                        entry.url2 = bean.getUrl2();
                        entry.initAudio();

                    } else if (bean.getType() == 6) {
                        try {
                            entry.gift = ChatJsonUtils.parseGiftBean(new JSONObject(bean.getUrl2()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            chatAdapter.notifyDataSetChanged();
        } else {
            // New entries advance the time baseline only when they display a time.
            entry = ChatProcessUtil.convert(bean, latestMsgTime);
            if (entry != null) {
                if (entry.showTime) {
                    latestMsgTime = entry.time;
                }
                if (bean.getType() == 2) {
                    entry.initAudio();
                }
                chatAdapter.addMessage(entry);
                if (chatListView.isAtBottom() || (entry != null && entry.outgoing)) {
                    chatListView.goBottom();
                }
            }
        }

        if (entry != null && bean.getType() == 6) {
            if (bean.getStatus() == 1) {
                if (bean.isOutgoing()) {
                    GiftBean info = entry.gift;

                }

            }
        }
        // Every update, new or existing, is checked for the stranger tip.
        checkStrangerTip(bean);
    }

    /**
     * Plays a received or sent gift in full-screen modes; gifts marked isShowGift 2 are skipped.
     * Repeat gifts become sprites: customRepeat 120 is capped at 50, otherwise repeatNum is used,
     * e.g. 7, and 1 when that is 0 or less. Other gifts are queued as a ChatGift on
     * ImBigGiftWrapper.
     */
    public void playGift(MessageBean bean, final boolean isFromLocal) {
        if (isLandscape() && isFromLocal) {
            hideKeyboard();
            LivingLog.debug("sendimgift", "横屏自己发送的礼物消息" + bean.isrepeatGift());
        }
        if (isHalfScreen()) {
            return;
        }

        if (bean.getIsShowGift() == 2) {
            return;
        }
        if (bean != null && bean.getUid().equals(userId)) {
            if (bean.isrepeatGift()) {
                if (spiritSurface != null) {
                    // A remote repeat gift, or a local one when nothing is animating, clears
                    // current sprites and big gifts first; further local gifts while animating add
                    // sprites on top.
                    if (!spiritSurface.isAnimating() || !isFromLocal) {
                        spiritSurface.clearSpirits();
                        if (bigGiftWrapper != null) {
                            bigGiftWrapper.stop();
                        }
                        if (ogreController != null) {
                            ogreController.pause();
                        }
                        bigGiftWrapper.clear();
                        giftFirstShow = isFromLocal;
                    }
                    spiritSurface.setAnimating(isFromLocal);
                }
                LivingLog.debug("sendimgift", "消息发送成功返回---isrepeatGift====" + bean.isrepeatGift());

                try {
                    JSONObject jsonObject = new JSONObject(bean.getUrl2());
                    GiftBean giftInfo = ChatJsonUtils.parseGiftBean(jsonObject);
                    int number;
                    if (giftInfo.relativeInfo.customRepeat != null && giftInfo.relativeInfo.customRepeat.number > 0) {
                        number = (int) giftInfo.relativeInfo.customRepeat.number > 50 ? 50 : (int) giftInfo.relativeInfo.customRepeat.number;
                    } else {
                        number = giftInfo.relativeInfo.repeatNum > 0 ? giftInfo.relativeInfo.repeatNum : 1;
                    }
                    if (giftInfo != null && number > 0) {
                        final int finalNumber = number;
                        // The gift icon is fetched as a bitmap and the sprite count is added only
                        // when the fetch succeeds.
                        FrescoImageLoader.getInstance().fetchBitmap(giftInfo.icon, AppEnvLite.getContext(), new BaseBitmapDataSubscriber() {
                            @Override
                            protected void onNewResultImpl(Bitmap bitmap) {
                                if (bitmap != null) {
                                    if (spiritSurface != null) {
                                        spiritSurface.addSpirits(finalNumber, bitmap);
                                    }
                                }
                            }

                            @Override
                            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                            }
                        }, "gift");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                hideKeyboard();
                if (videoView != null) {
                    // A local gift right after another local gift is queued behind it; a remote
                    // gift, or a local one after a remote, stops and clears playback first.
                    // Example: local, local, remote stops both earlier gifts.
                    if (!giftFirstShow || !isFromLocal) {
                        if (bigGiftWrapper != null) {
                            bigGiftWrapper.stop();
                        }
                        if (ogreController != null) {
                            ogreController.pause();
                        }
                        bigGiftWrapper.clear();
                        spiritSurface.clearSpirits();
                        spiritSurface.setAnimating(isFromLocal);
                    }
                    giftFirstShow = isFromLocal;
                }
                LivingLog.debug("sendimgift", "消息发送成功返回1");

                ChatGift giftObj = new ChatGift();

                try {
                    JSONObject jsonObject = new JSONObject(bean.getUrl2());
                    giftObj.mGiftBean = ChatJsonUtils.parseGiftBean(jsonObject);
                    // Sender and receiver are read from their "user_info" objects; parse errors
                    // are printed and the partly filled gift is still queued.
                    JSONObject senderObj = jsonObject.optJSONObject("sender");
                    if (senderObj != null) {
                        giftObj.mAuthorBean = ChatJsonUtils.parseAuthorBean(senderObj.optJSONObject("user_info"));
                        giftObj.senderid = giftObj.mAuthorBean.getUid();
                    }
                    JSONObject reciverObj = jsonObject.optJSONObject("receiver");
                    if (reciverObj != null) {
                        giftObj.mReceiver = ChatJsonUtils.parseAuthorBean(reciverObj.optJSONObject("user_info"));
                        giftObj.receiverid = giftObj.mReceiver.getUid();
                    }
                    LivingLog.debug("sendimgift", "消息发送成功返回---生成--ChatGift");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bigGiftWrapper != null) {
                    LivingLog.debug("sendimgift", "消息发送成功返回---生成--ChatGift---加入ImBigGiftWrapper");
                    bigGiftWrapper.addGift(giftObj);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if ("26398756".equals(userId)) {
            return;
        }
        if (userBean.type == 3) {
            if (userBean.errno == 0) {
                ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.ch_);
                followLayout.setVisibility(View.GONE);
                ImApi.getInstance().checkIsFriend(userId, null);
            } else {
                if (TextUtils.isEmpty(userBean.errmsg)) {
                    ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.che);
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), userBean.errmsg);
                }
            }
        } else if (userBean.type == 33) {
            if (userBean.errno == 0) {
                if (userBean.anchorBean.followed) {
                    followLayout.setVisibility(View.GONE);
                } else {
                    followLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Handles a batch of messages. Entries are converted in the background, advancing the time
     * baseline as in updateMessage, then entries already shown are skipped and the rest appended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final List<MessageBean> chatBeanList) {
        if (chatBeanList == null || chatBeanList.size() == 0) {
            return;
        }
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<ArrayList<MessageChatEntry>>(250, this) {
            @Override
            public ArrayList<MessageChatEntry> doInBackground() {
                MessageChatEntry chatEntry;
                ArrayList<MessageChatEntry> localMsgList = new ArrayList<>();
                for (int i = 0, leng = chatBeanList.size(); i < leng; i++) {
                    chatEntry = ChatProcessUtil.convert(chatBeanList.get(i), latestMsgTime);
                    if (chatEntry != null) {
                        if (chatEntry.showTime) {
                            latestMsgTime = chatEntry.time;
                        }
                        localMsgList.add(chatEntry);
                    }
                }
                return localMsgList;
            }

            @Override
            public void onResult(ArrayList<MessageChatEntry> localMsgList) {
                if (ImChatView.this.isDestroyed) {
                    return;
                }
                if (localMsgList != null && localMsgList.size() > 0) {
                    ArrayList<MessageChatEntry> newList = new ArrayList<>();
                    for (MessageChatEntry item : localMsgList) {
                        if (item == null) {
                            continue;
                        }
                        if (containsMessage(item.messageBean)) {
                            continue;
                        }
                        newList.add(item);

                    }
                    if (chatAdapter != null) {
                        chatAdapter.appendMessages(newList);
                    }
                }
            }

            @Override
            public void onResultDropped(ArrayList<MessageChatEntry> chatList) {

            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClickHotPackageBean impactEvent) {
        gifManager.keyword = impactEvent.keyword;
        gifManager.search(impactEvent.keyword, new SearchHotGifModelRequestListener(1,
                impactEvent.keyword), 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SwitchHotPackagePageBean switchHotPackageBean) {
        if (switchHotPackageBean.isShowHotPackagePage) {
            showHotGif(1);
        } else {
            hideHotGif();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecallReeditBean reeditBean) {
        // Recalled text is appended at the end of the current input, so existing typing is kept.
        if (inputEdit != null) {
            inputEdit.append(reeditBean.text);
        }
    }

    /**
     * Delivers one GIF search result to searchGifList (type 0) or hotPackageGifList (type 1).
     * Responses for an older keyword are dropped: after typing "ca" then "cat", a late answer for
     * "ca" is ignored.
     */
    class SearchHotGifModelRequestListener implements ModelRequestListener<HotGifListBean> {

        public SearchHotGifModelRequestListener(int type, String keyword) {
            searchType = type;
            this.keyword = keyword;
        }

        public int searchType;
        public String keyword;

        @Override
        public void onAsyncResponse(HotGifListBean response) {

        }

        @Override
        public void onResponse(HotGifListBean response) {
            if (!TextUtils.equals(gifManager.keyword, keyword)) {
                LivingLog.info(GifManager.TAG, "--------searchGif--------关键词已变化，不做处理");
                return;
            }
            // The target list is emptied before the result is checked, so an empty or failed
            // answer also clears old results.
            List<HotGifListBean.EmojiBean> gifList = searchType == 1 ? hotPackageGifList : searchGifList;
            gifList.clear();
            if (response == null) {
                LivingLog.info(GifManager.TAG, "--------searchGif--------onFailure response is null");
                if (searchType == 1) {
                    String msg = StringUtilsLite.getString(R.string.ak2);
                    ToastUtils.showToast(AppEnvLite.getContext(), msg);
                }
                // Only hot package searches (type 1) report a missing response to the user; typed
                // searches fail silently.
                hideHotGif();
            } else if (response.getEmoji() == null || response.getEmoji().size() == 0) {
                hideHotGif();
                LivingLog.info(GifManager.TAG, "--------searchGif--------onSuccess response.data is empty");
            } else {
                gifList.addAll(response.getEmoji());
                if (gifLayoutManager != null) {
                    // New results start scrolled to the first item.
                    gifLayoutManager.scrollToPosition(0);
                }
                showHotGif(searchType);
                LivingLog.info(GifManager.TAG, "--------searchGif--------onSuccess response.data.size:" + response.getEmoji().size());
            }
        }

        @Override
        public void onFailure(HttpError error, int errno, String
                msg, HotGifListBean response) {
            LivingLog.info(GifManager.TAG, "--------searchGif--------onFailure errno,msg:" + errno + "," + msg);
            // Type 1 failures show the server message, or a default text when it is empty; the
            // list is then cleared and the strip hidden.
            if (searchType == 1) {
                String toast = TextUtils.isEmpty(msg) ? StringUtilsLite.getString(R.string.ak2) : msg;
                ToastUtils.showToast(AppEnvLite.getContext(), toast);
            }
            List<HotGifListBean.EmojiBean> gifList = searchType == 1 ? hotPackageGifList : searchGifList;
            gifList.clear();
            hideHotGif();
        }
    }
}
