package com.ixvavan.kuaiya.newimchat.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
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
import com.bralefen.faceu.FaceuListener;
import com.bralefen.gifemoji.GifManager;
import com.bralefen.gifemoji.adapter.GifEmojiAdapter;
import com.bralefen.gifemoji.model.HotGifListBean;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.giftnew.GiftViewPlatFromState;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;
import com.bralefen.giftnew.observer.GiftEvent;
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
import com.bralefen.imchat.imchatview.ImChatListview;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.model.ChatImageMgUpdateBean;
import com.bralefen.imchat.model.ColoseEventBusModel;
import com.bralefen.imchat.model.ImRedPacketRuleBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.ui.chatview.InterceptTouchEventListener;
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
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.task.MsgWeakReCallBackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LiquifyManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.video_render.VideoRenderSurfaceViewCallback;
import com.bralefen.views.TopBarView;
import com.bralefen.views.VoteSurface;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.xpackconfig.xpackBuildConfig;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.imchat.pickimage.ShezhiXuanzeActivity;
import com.ixvavan.kuaiya.newimchat.giftplay.ImBigGiftWrapper;
import com.ixvavan.kuaiya.newimchat.giftplay.ImVirtualImageTextureView;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapterHelp;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatProcessUtil;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.MessageCallBack;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatHolder;
import com.bralefen.newimchat.repeatgift.play.SpiritSurFaceView;
import com.ixvavan.kuaiya.newimchat.util.ImGiftFilterManager;
import com.ixvavan.kuaiya.virtualimage.manager.VirtualHallDataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ImChatView implements View.OnClickListener, WeakHandler.IHandler, CloseListener {
    /**
     * Full-screen overlay created lazily by addVoteSurface, and only for non-simple chat types. It
     * plays the send-gift fly animation and is handed to ImBigGiftWrapper, so it has to exist
     * before the wrapper is built.
     */
    public VoteSurface voteSurface;
    /**
     * Assigned only in initVirtualGiftView, which runs only when PURE_MODE is off and the chat
     * type is not simple. It is null in every other case, and destroy sets it back to null, so
     * each use checks it first.
     */
    private ImVirtualImageTextureView virtualImageView;
    /**
     * Created in the same block as virtualImageView, so the two are either both null or both set
     * until destroy clears virtualImageView.
     */
    private ImBigGiftWrapper bigGiftWrapper;
    private BigGiftView bigGiftView;
    /**
     * Overlay that plays repeat (combo) gifts; it is added by addSpiritSurface for non-simple chat
     * types only.
     */
    public SpiritSurFaceView spiritSurfaceView;
    /**
     * Chat type. Types 1 and 4 count as simple (landscape bar, no gift renderers); types 0, 2 and
     * 3 use the top bar, and type 2 also hides topLayout.
     */
    private int chatType = 0;
    private KeyBroadMatchingSupporterLayout rootLayout;
    private RelativeLayout chatContainer;
    private TopBarView topBar;
    private LinearLayout topLayout;
    private RelativeLayout topBarContainer;
    private RelativeLayout landscapeBar;
    private ImageButton landscapeCallButton;
    private ImageButton landscapeBackButton;
    private TextView landscapeTitle;
    private RelativeLayout keyboardPanel;
    private ImChatListview chatListView;
    private View bottomView;
    private BackEditText inputEditText;
    private RelativeLayout inputContainer;
    private ImageView voiceToggleIcon;
    private Button settingsButton;
    private ImageView emojiButton;
    private KeyBroadLayout keyBroadLayout;
    private ImageView recordButton;
    private Button pickImageButton;
    private ImageView hotGifButton;
    private RecyclerView gifRecyclerView;
    private LinearLayoutManager gifLayoutManager;
    private GifEmojiAdapter gifAdapter;
    private ImRecordView recordView;
    private GiftView giftView;
    private FaceView faceView;
    private FrameLayout emojiPreviewContainer;
    private SimpleDraweeView giftPreviewImage;
    private RelativeLayout followBar;
    private Button shortcutButton;
    private TextView sendButton;
    /**
     * Volatile because background asyncInvoke bodies read it; it stays "" when the first
     * constructor gets a null anchor.
     */
    private volatile String userId = "";
    private String displayName = "";
    /**
     * Layout mode read by applyChatStyle and by the text watcher. In mode 2 the send button is
     * always visible and is enabled only by non-blank text.
     */
    private int layoutMode = 1;
    /**
     * Set first in destroy. Every asynchronous onResult and network callback checks it so that
     * late results touch no views.
     */
    boolean destroyed = false;
    private Rect visibleRect = new Rect();
    private int screenWidth = 0;
    /**
     * Global bottom of the root layout, in screen pixels, measured once after the first layout;
     * the emoji preview position is computed from it.
     */
    private int listBottomY;
    /**
     * Time of the most recent entry that displayed a timestamp. ChatProcessUtil.convert receives
     * it to decide whether the next entry shows a time. It resets to 0 when every message is
     * deleted, and loadInitialMessages sets it through onLastTime.
     */
    private volatile long lastMsgCursor = 0L;
    /**
     * Top offset of list child 1 captured before older messages are prepended, so the same row
     * stays in place on screen.
     */
    private int firstChildTop = 20;
    private ChatAdapter chatAdapter;
    private ChatAdapterHelp chatAdapterHelp;
    private ChatClickListerner chatClickListener = null;
    /**
     * List handed to chatAdapter.setMessages; each load clears and refills it instead of creating
     * a new list.
     */
    private ArrayList<MessageChatEntry> chatEntries;
    /**
     * Copied into the ImChatCallBackModel posted when the landscape call button is clicked.
     */
    private int callBackType = 0;
    /**
     * Set only by keyBroadListener. It decides whether a touch on the list closes the panels and
     * whether search gifs may be shown.
     */
    private boolean keyboardShowing = false;
    public GiftEventSubject giftEventSubject = new GiftEventCenter();
    /**
     * handleMessage is empty, so this handler is used only to post runnables onto the main thread.
     */
    private WeakHandler handler = new WeakHandler(this);
    private ImRecorderManager recorderManager = new ImRecorderManager();
    private GifManager gifManager = new GifManager();

    private AuchorBean anchorBean;
    private LivingRoomListener livingRoomListener = null;
    private boolean horizontalMode;
    private int containerHeight;
    /**
     * Backing list owned by gifAdapter; showHotGifs copies either searchGifs or hotGifs into it
     * before notifying the adapter.
     */
    private List<HotGifListBean.EmojiBean> displayedGifs = new ArrayList<>();
    /**
     * Results of the gif search driven by typed text (request type 0).
     */
    private List<HotGifListBean.EmojiBean> searchGifs = new ArrayList<>();
    /**
     * Results of the gif search for a clicked hot package (request type 1); hideGifPanel clears
     * this list.
     */
    private List<HotGifListBean.EmojiBean> hotGifs = new ArrayList<>();
    private FragmentActivity activity;
    private TelephonyManager telephonyManager = null;
    private PhoneStateListener phoneStateListener = null;
    /**
     * laShouRequesting and laShouRequestTime together throttle requestBorderMedalInfo.
     */
    private boolean laShouRequesting = false;
    private long laShouRequestTime = 0;
    /**
     * Records whether initViews set up the gift panel with red packets, so that
     * requestRedPacketRule switches mode only when the server rule differs.
     */
    private boolean showRedPacket = false;


    /**
     * Forwards FaceU show and dismiss requests to virtualImageView, and does nothing while that
     * view is null (simple types, PURE_MODE, or after destroy).
     */
    private FaceuController faceuController = new FaceuController(new FaceuListener() {
        @Override
        public void showFaceU(String faceUImagePath, RenderGiftInfo giftInfo, boolean isPlaying, int delayTime) {
            if (virtualImageView != null) {
                virtualImageView.showFaceU(faceUImagePath, giftInfo, LiquifyManager.getLiquifyInfo(faceUImagePath), isPlaying, delayTime);
            }
        }

        @Override
        public void dismissFaceU(boolean isPlaying) {
            if (virtualImageView != null) {
                virtualImageView.dismissFaceU(isPlaying);
            }
        }
    });

    /**
     * Attached to virtualImageView in initVirtualGiftView; its stop and release calls are made
     * even when it was never attached.
     */
    private Ogre3DController ogreController = new Ogre3DController();

    /**
     * Constructor for a known anchor. Types 0 and 1 take uid and name from the bean and push a
     * clone of it to ImApi.updateContact in the background. Any other type, or a null bean, leaves
     * userId empty before initViews runs.
     */
    public ImChatView(int type, AuchorBean anchorBean, FragmentActivity activity, int mode, boolean isSimpleType, boolean horizontalMode, int containerHeight) {
        LivingLog.d("lunchtime", "11111");
        this.activity = activity;
        this.chatType = type;
        this.layoutMode = mode;
        this.horizontalMode = horizontalMode;
        this.containerHeight = containerHeight;
        switch (chatType) {
            case 0:
                this.anchorBean = anchorBean;
                if (this.anchorBean != null) {
                    this.userId = this.anchorBean.getUid();
                    this.displayName = this.anchorBean.getVerifiedName();
                    // A clone goes to the background task, so the task does not read the
                    // anchorBean field, which requestBorderMedalInfo later replaces.
                    final AuchorBean finalAuchorBean = this.anchorBean.clone();
                    PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
                        @Override
                        public void asyncInvoke() {
                            ImApi.getInstance().updateContact(finalAuchorBean);
                        }
                    });
                }
                break;
            case 1:
                this.anchorBean = anchorBean;
                if (this.anchorBean != null) {
                    this.userId = this.anchorBean.getUid();
                    this.displayName = this.anchorBean.getVerifiedName();
                    final AuchorBean finalAuchorBean = this.anchorBean.clone();
                    PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
                        @Override
                        public void asyncInvoke() {
                            ImApi.getInstance().updateContact(finalAuchorBean);
                        }
                    });
                }
                break;

        }

        // initViews runs last because it reads userId, displayName and chatType, which are set
        // above.
        initViews();
    }

    /**
     * Constructor for a uid only. Type 2 gets a fixed title; types 3 and 4 use a fixed name for
     * one fixed uid and otherwise look the contact up in the background. Other types keep an empty
     * name.
     */
    public ImChatView(int type, String userId, FragmentActivity activity, int mode, boolean isSimpleType, boolean horizontalMode, int containerHeight) {
        this.activity = activity;
        this.chatType = type;
        this.userId = userId;
        this.layoutMode = mode;
        this.horizontalMode = horizontalMode;
        this.containerHeight = containerHeight;
        switch (chatType) {
            case 2:
                this.displayName = StringUtilsLite.getString(R.string.ah0, new Object[0]);
                break;
            case 3:
            case 4:
                // This fixed uid is also excluded from the profile button in initViews and from
                // follow-state updates in the UserBean handler.
                if ("26398756".equals(this.userId)) {
                    this.displayName = StringUtilsLite.getString(R.string.agi, new Object[0]);
                } else {
                    // load the contact name in the background and show it in the title
                    PriorityQueueSource.submit(new MsgWeakReCallBackTask<ContactBean>(250, this) {
                        @Override
                        public ContactBean asyncInvoke() {
                            return ImApi.getInstance().getContact(ImChatView.this.userId);
                        }

                        @Override
                        public void onResult(ContactBean contact) {
                            if (destroyed) {
                                return;
                            }
                            if (contact != null) {
                                displayName = contact.getVerifiedName();
                                // Here chatType is 3 or 4, so type 4 writes to the landscape title
                                // and type 3 writes to the top bar. The null checks cover a result
                                // that arrives before initViews has found the views.
                                if (chatType != 1 && chatType != 4) {
                                    if ((chatType == 0 || chatType == 3 || chatType == 2)
                                            && topBar != null && !TextUtils.isEmpty(displayName)) {
                                        topBar.titleView.setText(displayName);
                                    }
                                } else if (landscapeTitle != null && !TextUtils.isEmpty(displayName)) {
                                    landscapeTitle.setText(displayName);
                                }
                            }
                        }

                        @Override
                        public void onFailed(ContactBean contact) {

                        }
                    });
                }
                break;
        }

        initViews();
    }

    /**
     * Triggers a load of the virtual hall data only when nothing is cached yet.
     */
    private void ensureVirtualHallData() {
        if (VirtualHallDataManager.getInstance().getData() == null) {
            VirtualHallDataManager.getInstance().loadData(null);
        }
    }

    /**
     * Loads decorated user beans for the peer and for the current user. The peer result becomes
     * anchorBean and also configures the gift panel's receiver. keyBroadPreOnClick calls this
     * again whenever anchorBean is still null, so a tap on a panel retries a failed load.
     */
    private void requestBorderMedalInfo() {
        if (!HttpUtilsLite.isNetworkAvailable(activity)) {
            return;
        }
        // Skips a new request only when one is still flagged as running and it started less than
        // 10 s ago. The flag is cleared only by the peer callback, and only when the activity is
        // still alive.
        if (System.currentTimeMillis() - laShouRequestTime < 10000L && laShouRequesting) {
            return;
        }
        laShouRequesting = true;
        laShouRequestTime = System.currentTimeMillis();


        LaShouBorderMedalAuchorBeanHelper.getInstance().load(this.userId, true, new LaShouBorderMedalAuchorBeanHelper.CallBack() {
            @Override
            public void onLoaded(AuchorBean anchorBean) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Cleared only in the peer callback, so the throttle window relies on the peer
                // load completing.
                laShouRequesting = false;
                ImChatView.this.anchorBean = anchorBean;
                chatAdapter.setAnchorBean(ImChatView.this.anchorBean);
                // The gift panel gets a receiver only when the loaded peer has a non-empty uid.
                // Otherwise keyBroadPreOnClick still finds anchorBean set and lets the gift panel
                // open without a receiver.
                if (ImChatView.this.anchorBean != null && !TextUtils.isEmpty(ImChatView.this.anchorBean.uid) && hotGifButton != null) {
                    giftView.setAnchor(ImChatView.this.anchorBean);
                    // The panel is vertical only in layout mode 2.
                    giftView.setVerticalLayout(layoutMode == 2);
                    giftView.setReceiver(ImChatView.this.anchorBean);
                    giftView.setShowBalance(true);
                    giftView.setShowRecharge(true);
                }

            }
        });

        // Loads the current user's bean so that outgoing rows can be drawn with the user's own
        // medal and border.
        LaShouBorderMedalAuchorBeanHelper.getInstance().load(UserUtilsLite.getUid(), true, new LaShouBorderMedalAuchorBeanHelper.CallBack() {
            @Override
            public void onLoaded(AuchorBean user) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                chatAdapter.setMyBean(user);
            }
        });

    }

    public boolean isHorizontalMode() {
        return horizontalMode;
    }

    public void stopPlayingAudio() {
        if (chatAdapter != null) {
            chatAdapter.stopPlaying();
        }

    }

    public View getBottomView() {
        return bottomView;
    }

    /**
     * Called by the list before it handles a touch. When the height it reports is above the list
     * bottom while a keyboard or panel is showing, the panels are closed and the touch is
     * consumed. Example: list bottom 1200, height 800, keyboard showing, so the touch is
     * intercepted.
     */
    private boolean shouldInterceptTouch(int keyBroadHeight) {
        if (keyBroadHeight < chatListView.getBottom() && keyboardShowing) {
            hideKeyboardAndGifts();
            return true;
        }
        return false;
    }

    public View getRootView() {
        return rootLayout;
    }

    /**
     * Order matters: destroyed is set before anything else so that background results arriving
     * afterwards return early. Panels are hidden before the event bus is dropped, and the renderer
     * listeners are detached before virtualImageView is nulled, which makes later FaceU and gift
     * callbacks no-ops.
     */
    public void destroy() {
        GiftViewPlatFromState.resetState();
        destroyed = true;
        this.hideKeyboardAndGifts();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }

        if (virtualImageView != null) {
            virtualImageView.setRenderListener(null);
            virtualImageView.setMountsListener(null);

        }
        virtualImageView = null;
        if (this.giftView != null) {
            this.giftView.release();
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
    }

    /**
     * Calling listen with 0 stops all callbacks. Both fields are nulled so the next
     * listenPhoneState builds and registers a fresh listener.
     */
    private void unregisterPhoneListener() {
        try {
            if (telephonyManager != null && phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, 0);
            }
            telephonyManager = null;
            phoneStateListener = null;
        } catch (Exception e) {
            LivingLog.d("ImChatView", e.getLocalizedMessage());
        }
    }

    /**
     * Returns true when the root layout consumed back, such as closing a panel. onBackPressed runs
     * once per press. When back is not
     * consumed, the gift panel is released so the screen can close.
     */
    public boolean handleBackPressed() {
        if (rootLayout != null) {
            // The root layout handles back first, for example by closing an open keyboard panel.
            boolean handled = this.rootLayout.onBackPressed();
            if (!handled) {
                if (this.giftView != null) {
                    this.giftView.release();
                }
                return false;
            }
            return handled;
        } else {
            if (this.giftView != null) {
                this.giftView.release();
            }
            return false;
        }
    }

    /**
     * Marks the gift state as IM again (destroy resets it) and asks the gift view to show the
     * package tab.
     */
    public void showGiftView() {
        GiftViewPlatFromState.setImState();
        if (this.giftView != null) {
            this.giftView.setShowPackage(true);
        }
    }

    public void setLivingRoomListener(LivingRoomListener l) {
        this.livingRoomListener = l;
    }

    public void setChatClickListener(ChatClickListerner listener) {
        this.chatClickListener = listener;
    }

    public void setCallBackType(int type) {
        callBackType = type;
    }

    /**
     * Inflates the layout and wires every widget. The order matters: views are looked up before
     * setupKeyBroadModules uses them, the adapter exists before applyChatStyle sets its mode, and
     * voteSurface is added before ImBigGiftWrapper receives it.
     */
    private void initViews() {
        GiftViewPlatFromState.setImState();
        LivingLog.d("lunchtime", "22222");
        gifManager.init();
        ImGiftFilterManager.getInstance().init();
        // Stores the uid of the open chat; loadInitialMessages writes it again on every resume.
        PreferenceManagerIM.setCurrentChatUid(userId);
        DisplayMetrics metric = new DisplayMetrics();
        // The metrics read here also supply heightPixels for the simple-type height further down.
        metric = AppEnvLite.getContext().getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;

        // Inflated without a parent; callers attach the view returned by getRootView.
        rootLayout = (KeyBroadMatchingSupporterLayout) LinearLayout.inflate(activity, R.layout.bw, null);
        LivingLog.d("lunchtime", "3333");
        chatContainer = ((RelativeLayout) rootLayout.findViewById(R.id.x1));
        topBar = (TopBarView) rootLayout.findViewById(R.id.wu);
        landscapeBar = ((RelativeLayout) rootLayout.findViewById(R.id.wv));
        topLayout = ((LinearLayout) rootLayout.findViewById(R.id.xi));
        topBarContainer = (RelativeLayout) rootLayout.findViewById(R.id.xj);
        keyboardPanel = ((RelativeLayout) rootLayout.findViewById(R.id.x0));
        bigGiftView = (BigGiftView) rootLayout.findViewById(R.id.jo);
        giftView = (GiftView) rootLayout.findViewById(R.id.x9);
        giftView.setGiftEventSubject(giftEventSubject);
        // PURE_MODE and horizontal mode always initialise the panel with 104 and no red packet.
        // Portrait uses 0 only when the gift filter is enabled and allows red packets;
        // requestRedPacketRule may switch the mode later.
        if (xpackBuildConfig.PURE_MODE) {
            showRedPacket = false;
            LivingLog.d("parseRedPacket", "当前模式是不显示红包");
            giftView.initPlatform(4, "message", "", 104);
        } else {
            if (horizontalMode) {
                giftView.initPlatform(4, "message", "", 104);
            } else {
                if (ImGiftFilterManager.getInstance().isEnabled() && ImGiftFilterManager.getInstance().isShowRedPacket()) {
                    LivingLog.d("parseRedPacket", "当前模式是显示红包");
                    showRedPacket = true;

                    giftView.initPlatform(4, "message", "", 0);
                } else {
                    showRedPacket = false;
                    LivingLog.d("parseRedPacket", "当前模式是不显示红包");


                    giftView.initPlatform(4, "message", "", 104);


                }
            }
        }


        giftView.setShowType(4);
        giftView.setPanelHeight(229);
        giftView.setShowBalance(true);
        giftView.setShowRecharge(true);
        giftView.setShowPackage(true);
        recordView = (ImRecordView) rootLayout.findViewById(R.id.wt);
        // The recorder is bound to this chat's uid, which must already be set. Its callback stops
        // chat audio playback as soon as recording is about to start, so the two never play at
        // once.
        this.recorderManager.init(recordView, rootLayout.findViewById(R.id.ws), this.userId);
        this.recorderManager.setRecordCallback(new ImRecordCallback() {
            @Override
            public void onReadyRecord() {
                chatAdapter.stopPlaying();
            }
        });
        faceView = ((FaceView) rootLayout.findViewById(R.id.x6));
        emojiPreviewContainer = ((FrameLayout) rootLayout.findViewById(R.id.x8));
        giftPreviewImage = ((SimpleDraweeView) rootLayout.findViewById(R.id.x7));
        // Places the large preview above the touched emoji cell. There are 5 columns in landscape
        // and 4 in portrait, and the first and last columns are pinned 20 dp from the screen edges
        // so the preview never runs off screen.
        this.faceView.setGifTouchListener(new GitTouchListener() {
            @Override
            public void onGifTouch(final EmojiModel emojiModel, final int index, final float left, final float top, final float width, final float height) {
                int span = horizontalMode ? 5 : 4;
                int column = horizontalMode ? 2 : 1;
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) emojiPreviewContainer.getLayoutParams();
                // Example in portrait: listBottomY 1800, panel height 700, preview height 300,
                // cell width 180, touch top 400 gives 1800 - 700 - 300 - 45 + 400 = 1155. The
                // preview-height term uses integer division.
                param.topMargin = (int) (listBottomY - keyBroadLayout.getHeight() - emojiPreviewContainer.getHeight() / column - width / span + top - (horizontalMode ? ImChatUitl.dip2px(AppEnvLite.getContext(), 40.0f) : 0));
                if (index % span == 0) {
                    param.leftMargin = ImChatUitl.dip2px(AppEnvLite.getContext(), 20.0f);
                } else if (index % span == 3 && !horizontalMode) {
                    param.leftMargin = screenWidth - emojiPreviewContainer.getWidth() - ImChatUitl.dip2px(AppEnvLite.getContext(), 20.0f);
                } else if (index % span == 4 && horizontalMode) {
                    param.leftMargin = screenWidth - emojiPreviewContainer.getWidth() - ImChatUitl.dip2px(AppEnvLite.getContext(), 20.0f);
                } else {
                    // A middle cell centres the preview over the touched cell. Example: left 300,
                    // preview width 240, cell width 180 gives a left margin of 270.
                    param.leftMargin = (int) (left - (emojiPreviewContainer.getWidth() - width) / 2);
                }
                emojiPreviewContainer.setLayoutParams(param);
                if (emojiModel != null) {//加载表情包预览
                    // Fresco loads the gif from a res: Uri whose path is the resource id, with
                    // animations playing automatically.
                    Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(emojiModel.gifResId)).build();
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                    giftPreviewImage.setController(draweeController);
                }
                // In PURE_MODE the preview is still positioned and loaded, but it stays hidden.
                if (xpackBuildConfig.PURE_MODE) {
                    emojiPreviewContainer.setVisibility(View.GONE);
                } else {
                    emojiPreviewContainer.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onGifRelease() {
                emojiPreviewContainer.setVisibility(View.GONE);
            }
        });

        faceView.setEmojiOnSendListener(new EmojiOnSendListener() {
            @Override
            public void addEmoji(EmojiModel emojiModel) {
                // Turns the emoji code into an image span and inserts it at the cursor; when the
                // editable is null the span is appended at the end.
                SpannableString content = EmojiHelper.getInstance().getEmojiSpan(emojiModel.content, emojiModel.emojiRes);
                int selectionStart = inputEditText.getSelectionStart();//获取光标所在位置
                Editable editable = inputEditText.getEditableText();

                if (editable != null) {
                    editable.insert(selectionStart, content);
                } else {
                    inputEditText.append(content);
                }


            }

            @Override
            public void deleteEmoji(EmojiModel emojiModel) {
                // Backspace on an emoji panel. If the character before the cursor is ']', the
                // whole bracketed code from the last '[' before the cursor is deleted; otherwise one
                // character goes.
                int position = inputEditText.getSelectionStart();
                String editString = inputEditText.getText().toString();
                if (position > 0) {
                    // Looks only at the single character right before the cursor.
                    String lastStr = editString.substring(position - 1, position);
                    if ("]".equals(lastStr)) {

                        // Example: text "hi[smile]" with the cursor at 9. The character before it
                        // is ']', the last '[' before index 8 is at 2, and deleting 2..9 leaves
                        // "hi". When no '[' exists the index is -1 and nothing is deleted.
                        int codeLength = editString.lastIndexOf("[", position - 1);
                        if (codeLength >= 0 && position >= codeLength) {
                            inputEditText.getText().delete(codeLength, position);
                        }

                    } else {
                        int end = position;
                        inputEditText.getText().delete(position - 1, end);
                    }
                }
            }

            @Override
            public void sendGif(final EmojiModel emojiModel) {
                // The emoji's content string is sent as the gif URL. In horizontal mode the panels
                // close after sending.
                if (emojiModel != null && !TextUtils.isEmpty(emojiModel.content)) {
                    String url = emojiModel.content;
                    ImApi.getInstance().sendGif(userId, url);
                    if (horizontalMode) {
                        hideKeyboardAndGifts();
                    }

                }
            }
        });

        this.followBar = ((RelativeLayout) rootLayout.findViewById(R.id.xh));
        TextView switchImg = (TextView) rootLayout.findViewById(R.id.xn);
        this.shortcutButton = ((Button) rootLayout.findViewById(R.id.x_));
        this.shortcutButton.setOnClickListener(this);
        this.pickImageButton = ((Button) rootLayout.findViewById(R.id.wy));
        this.pickImageButton.setOnClickListener(this);
        this.inputContainer = ((RelativeLayout) rootLayout.findViewById(R.id.xk));
        this.settingsButton = ((Button) rootLayout.findViewById(R.id.ww));
        this.settingsButton.setOnClickListener(this);
        bottomView = rootLayout.findViewById(R.id.x2);
        this.chatListView = ((ImChatListview) rootLayout.findViewById(R.id.xl));
        this.chatAdapterHelp = new ChatAdapterHelp(activity, chatType);
        chatListView.setInterceptTouchEventListener(new InterceptTouchEventListener() {
            @Override
            public boolean interceptTouchEvent(int keyBroadHeight) {//true 拦截 false 不拦截
                return shouldInterceptTouch(keyBroadHeight);
            }
        });
        // Simple types use the landscape bar. In portrait the chat area height is the container
        // height, or half the screen when containerHeight is 1 or less, minus 48 dp. Example:
        // height 0, screen 2000 px, density 3 gives 1000 - 144 = 856 px.
        if (chatType == 1 || chatType == 4) {
            RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams) chatContainer.getLayoutParams();
            if (!horizontalMode) {
                chatParams.height = (containerHeight <= 1 ? (metric.heightPixels / 2) : containerHeight) - ImChatUitl.dip2px(AppEnvLite.getContext(), 48.0f);
            }
            chatContainer.setLayoutParams(chatParams);
            landscapeBar.setVisibility(View.VISIBLE);
            this.landscapeCallButton = ((ImageButton) rootLayout.findViewById(R.id.xe));
            this.landscapeBackButton = ((ImageButton) rootLayout.findViewById(R.id.xg));
            this.landscapeTitle = ((TextView) rootLayout.findViewById(R.id.xo));
            this.landscapeCallButton.setOnClickListener(this);
            this.landscapeBackButton.setOnClickListener(this);
            if (!TextUtils.isEmpty(this.displayName)) {
                this.landscapeTitle.setText(this.displayName);
            }
            // Lowers scroll friction to 60% of the system default, so flings in the short chat
            // area travel further.
            chatListView.setFriction((float) (ViewConfiguration.getScrollFriction() * 0.6));
        } else if (chatType == 0 || chatType == 3 || chatType == 2) {
            topBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(this.displayName)) {
                topBar.titleView.setText(this.displayName);
            }
            if ("26398756".equals(userId)) {
                topBar.rightButton.setVisibility(View.GONE);
            } else {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.ak0);
                topBar.rightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                topBar.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopAllGifts();
                        ActivityJumpHelper.openPersonalPage(activity, userId, "", 0);
                    }
                });
            }

            // The top bar back button reports code 1 to chatClickListener, as the landscape call
            // button does; the landscape back button reports 0.
            topBar.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboardAndGifts();
                    if (chatClickListener != null) {
                        chatClickListener.onChatClick(1);
                    }

                }
            });
            if (chatType == 2) {
                topLayout.setVisibility(View.GONE);
            }

        }

        this.inputEditText = ((BackEditText) rootLayout.findViewById(R.id.x5));
        this.voiceToggleIcon = ((ImageView) rootLayout.findViewById(R.id.xd));
        this.emojiButton = ((ImageView) rootLayout.findViewById(R.id.xc));
        this.keyBroadLayout = ((KeyBroadLayout) rootLayout.findViewById(R.id.x3));
        this.hotGifButton = ((ImageView) rootLayout.findViewById(R.id.xa));
        this.recordButton = ((ImageView) rootLayout.findViewById(R.id.xf));
        this.voiceToggleIcon.setOnClickListener(this);
        this.emojiButton.setOnClickListener(this);
        this.recordButton.setOnClickListener(this);
        if (EmojiHelper.isEnabled) {
            emojiButton.setVisibility(View.VISIBLE);
        } else {
            emojiButton.setVisibility(View.GONE);
        }
        this.hotGifButton.setOnClickListener(this);
        this.sendButton = ((TextView) rootLayout.findViewById(R.id.wz));
        this.sendButton.setOnClickListener(this);
        // Send-button state uses the view tag: 1 means disabled and 0 means enabled. The text
        // watcher compares the tag so it calls setEnabled only when the state changes. Layout mode
        // 2 and the reduced-input case both start at tag 1; the other full-input case swaps the
        // voice icon and the send button by visibility instead.
        if (PreferenceManagerIM.isFullInputEnabled()) {
            if (xpackBuildConfig.HIDE_GIFT_BUTTON) {
                hotGifButton.setVisibility(View.GONE);
            } else {
                hotGifButton.setVisibility(View.VISIBLE);
            }

            if (layoutMode == 2) {
                this.voiceToggleIcon.setVisibility(View.GONE);
                if (this.sendButton.getVisibility() == View.GONE) {
                    this.sendButton.setVisibility(View.VISIBLE);
                }
                this.sendButton.setTag(1);
                this.sendButton.setEnabled(false);
            } else {
                this.voiceToggleIcon.setVisibility(View.VISIBLE);
                if (this.sendButton.getVisibility() == View.VISIBLE) {
                    this.sendButton.setVisibility(View.GONE);
                }
                this.sendButton.setEnabled(true);
            }
        } else {
            hotGifButton.setVisibility(View.GONE);
            this.voiceToggleIcon.setVisibility(View.GONE);
            if (this.sendButton.getVisibility() == View.GONE) {
                this.sendButton.setVisibility(View.VISIBLE);
            }
            this.sendButton.setTag(1);
            this.sendButton.setEnabled(false);
            // Without the full input row the input box gets a fixed 12 dp left margin.
            RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
            inputParams.leftMargin = ImChatUitl.dip2px(AppEnvLite.getContext(), 12.0f);
            inputContainer.setLayoutParams(inputParams);
            hotGifButton.setVisibility(View.GONE);
        }

        chatListView.setTranscriptMode(1);
        this.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Every path that casts the send button's tag here has had that tag set to 1 in
            // initViews. Example in mode 2: typing only spaces trims to empty and the button stays
            // disabled; typing "a" sets tag 0 and enables it.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (PreferenceManagerIM.isFullInputEnabled()) {
                    if (xpackBuildConfig.HIDE_GIFT_BUTTON_TYPING) {
                        hotGifButton.setVisibility(View.GONE);
                    } else {
                        hotGifButton.setVisibility(View.VISIBLE);
                    }
                    if (layoutMode == 2) {
                        if (TextUtils.isEmpty(charSequence.toString())) {
                            int tag = (Integer) sendButton.getTag();
                            if (tag != 1) {
                                sendButton.setTag(1);
                                sendButton.setEnabled(false);
                            }


                        } else {
                            if (TextUtils.isEmpty(charSequence.toString().trim())) {
                                int tag = (Integer) sendButton.getTag();
                                if (tag != 1) {
                                    sendButton.setTag(1);
                                    sendButton.setEnabled(false);
                                }
                            } else {
                                int tag = (Integer) sendButton.getTag();
                                if (tag != 0) {
                                    sendButton.setTag(0);
                                    sendButton.setEnabled(true);
                                }


                            }
                        }
                    } else {
                        // Outside mode 2, empty text shows the voice icon and hides the send
                        // button, and any text does the opposite. Whitespace-only text counts as
                        // text here.
                        if (TextUtils.isEmpty(charSequence.toString())) {
                            if (voiceToggleIcon.getVisibility() == View.VISIBLE) {
                                if (sendButton.getVisibility() == View.VISIBLE) {
                                    sendButton.setVisibility(View.GONE);
                                }
                            } else {
                                voiceToggleIcon.setVisibility(View.VISIBLE);
                                if (sendButton.getVisibility() == View.VISIBLE) {
                                    sendButton.setVisibility(View.GONE);
                                }
                            }


                        } else {
                            if (voiceToggleIcon.getVisibility() == View.VISIBLE) {
                                voiceToggleIcon.setVisibility(View.GONE);
                                if (sendButton.getVisibility() == View.GONE) {
                                    sendButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (sendButton.getVisibility() == View.GONE) {
                                    sendButton.setVisibility(View.VISIBLE);
                                }
                            }


                        }
                    }
                } else {
                    if (TextUtils.isEmpty(charSequence.toString())) {

                        int tag = (Integer) sendButton.getTag();
                        if (tag != 1) {
                            sendButton.setTag(1);
                            sendButton.setEnabled(false);
                        }


                    } else {
                        if (TextUtils.isEmpty(charSequence.toString().trim())) {
                            int tag = (Integer) sendButton.getTag();
                            if (tag != 1) {
                                sendButton.setTag(1);
                                sendButton.setEnabled(false);
                            }
                        } else {
                            int tag = (Integer) sendButton.getTag();
                            if (tag != 0) {
                                sendButton.setTag(0);
                                sendButton.setEnabled(true);
                            }

                        }
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A keyword that GifManager accepts starts a type 0 search. The listener keeps its
                // own copy of the keyword, so a response for older text is dropped. Any other text
                // clears the search results and hides the gif strip.
                if (editable != null && gifManager.isSearchable(editable.toString())) {
                    String keyword = editable.toString().trim();
                    gifManager.keyword = keyword;
                    gifManager.search(gifManager.keyword, new SearchHotGifModelRequestListener(0, keyword), 0);
                } else {
                    gifManager.keyword = null;
                    searchGifs.clear();
                    hideGifPanel();//隐藏表情表情布局
                }

            }
        });

        // Runs once after the first layout to record the list bottom, then removes itself;
        // removeGlobalOnLayoutListener is the name used before API 16.
        chatContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                measureListBottom(true);
                if (Build.VERSION.SDK_INT >= 16) {
                    chatContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    chatContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        chatAdapter = new ChatAdapter(chatType, activity, chatAdapterHelp, layoutMode, this);
        // When deletions leave the adapter empty, the cursor resets so that the next message shows
        // its time again.
        chatAdapter.setHostBean(new ChatAdapter.DeleteImMsgChangeTimeListener() {
            @Override
            public void onDeleteTimeChanged() {
                if (chatAdapter.messages == null || chatAdapter.messages.size() == 0) {
                    lastMsgCursor = 0L;
                }
            }
        });
        // The host room listener, when set, decides whether voice messages may play; without one,
        // playback is always allowed.
        chatAdapter.setPlayAudioChecker(new ChatAdapter.CheckPlayAudioListener() {
            @Override
            public boolean canPlayAudio() {
                if (livingRoomListener != null) {
                    return livingRoomListener.canPlayAudio();
                }
                return true;
            }
        });
        chatListView.setAdapter(chatAdapter);
        // Only the header pulls to refresh. It loads older history, and the footer is disabled.
        chatListView.setPullRefreshEnable(true);
        chatListView.setLoadMoreEnable(false);
        chatListView.setRefreshDuration(200);
        chatListView.setHeaderOffset(0);
        chatListView.setFooterOffset(0);


        chatListView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {
                // Loading waits 400 ms after the pull, which leaves time for the header's 200 ms
                // refresh animation.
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
        this.chatAdapter.setLongDialogListener(new ChatAdapter.LongDialogLister() {
            @Override
            public void onShow2() {
                // The keyboard layout is disabled while a long-press dialog on a message is open,
                // and enabled again when it closes.
                rootLayout.setKeyBroadEnable(false);
            }

            @Override
            public void onClose() {
                rootLayout.setKeyBroadEnable(true);
            }
        });

        gifRecyclerView = (RecyclerView) rootLayout.findViewById(R.id.ck7);
        gifLayoutManager = new LinearLayoutManager(activity);
        gifLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gifRecyclerView.setLayoutManager(gifLayoutManager);
        gifAdapter = new GifEmojiAdapter(displayedGifs, new GifEmojiAdapter.ItemClickCallback() {
            @Override
            public void onClickGif(HotGifListBean.EmojiBean gif) {
                // The gif is sent in the background only when it has both an origin and a thumb.
                // For a type 0 (typed search) strip, clearing the input triggers afterTextChanged,
                // which hides the strip; for a type 1 strip, the strip is hidden directly.
                if (gif != null && gif.getOrigin() != null && gif.getThumb() != null) {
                    PriorityQueueSource.submit(new MsgUnCallbackTask() {
                        @Override
                        public void asyncInvoke() {
                            ImageMsgDealing.getInstance().sendGif(userId, gif.getOrigin().getGif(),
                                    gif.getThumb().getGif(), gif.getOrigin().getW(), gif.getOrigin().getH());
                        }
                    });
                    if (gifAdapter.getType() == 0) {
                        inputEditText.setText("");
                    } else {
                        hideGifPanel();
                    }

                }
            }
        });
        LivingLog.d("lunchtime", "5555");
        this.gifRecyclerView.setAdapter(gifAdapter);
        this.setupKeyBroadModules();
        applyChatStyle();
        // Restores any saved draft for this uid into the input box.
        loadMessageById(userId);
        LivingLog.d("lunchtime", "666");
        // The observer registered here has an empty body.
        this.giftEventSubject.register(giftEventObserver);
        if (!isSimpleChatType()) {
            addVoteSurface();
        }
        giftView.setOnGiftCallBack(giftCallBack);
        requestBorderMedalInfo();

        if (!isSimpleChatType()) {
            addSpiritSurface();
        }

        LivingLog.d("lunchtime", "777");
        // Virtual, FaceU and 3D renderers are set up only when PURE_MODE is off and the type is
        // not simple; ImBigGiftWrapper takes the voteSurface added just above.
        if (!xpackBuildConfig.PURE_MODE && !isSimpleChatType()) {
            initVirtualGiftView();
            LivingLog.d("lunchtime", "888");
            bigGiftWrapper = new ImBigGiftWrapper(bigGiftView, voteSurface);
            LivingLog.d("lunchtime", "999");
            bigGiftWrapper.setBigGiftListener(bigGiftListener);
        }

        LivingLog.d("lunchtime", "aaa");
        ensureVirtualHallData();

        LivingLog.d("lunchtime", "bbb");

        if (!horizontalMode) {//横屏模式下不拉取红包规则接口
            LivingLog.d("parseRedPacket", "非横屏模式下拉去红包规则接口");
            requestRedPacketRule();
        }
    }

    /**
     * Registers four switchable panels with the root layout: the voice toggle opens keyboardPanel,
     * hotGifButton opens the gift view, the emoji button opens the face view, and recordButton
     * opens the record view. The gift and emoji panels carry a 265 dp size, and the root layout
     * also binds the edit text so it can switch between these panels and the soft keyboard.
     */
    private void setupKeyBroadModules() {
        ArrayList<KeyBroadModuleSuitBean> modules = new ArrayList<>();
        KeyBroadModuleSuitBean suitBeanVoice = new KeyBroadModuleSuitBean();
        suitBeanVoice.setTriggerView(voiceToggleIcon);
        suitBeanVoice.setContentView(keyboardPanel);
        suitBeanVoice.setSwitchable(true);
        suitBeanVoice.setIndex(0);
        suitBeanVoice.setNormalIcon(R.drawable.anz);
        suitBeanVoice.setSelectedIcon(R.drawable.anz);
        KeyBroadModuleSuitBean suitBeanHotGif = new KeyBroadModuleSuitBean();
        suitBeanHotGif.setTriggerView(this.hotGifButton);
        suitBeanHotGif.setContentView(giftView);
        suitBeanHotGif.setSwitchable(true);
        suitBeanHotGif.setIndex(1);
        suitBeanHotGif.setNormalIcon(R.drawable.anu);
        suitBeanHotGif.setSelectedIcon(R.drawable.anv);
        suitBeanHotGif.setModuleType(103);
        suitBeanHotGif.setBindData(new KeyBroadBindDataBean(DisplayUtils.dip2px(265.0f), DisplayUtils.dip2px(265.0f)));
        KeyBroadModuleSuitBean suitBeanEmoji = new KeyBroadModuleSuitBean();
        suitBeanEmoji.setTriggerView(emojiButton);
        suitBeanEmoji.setContentView(this.faceView);

        suitBeanEmoji.setSwitchable(true);
        suitBeanEmoji.setIndex(2);
        suitBeanEmoji.setNormalIcon(R.drawable.ans);
        suitBeanEmoji.setSelectedIcon(R.drawable.anv);
        suitBeanEmoji.setModuleType(103);
        suitBeanEmoji.setBindData(new KeyBroadBindDataBean(DisplayUtils.dip2px(265.0f), DisplayUtils.dip2px(265.0f)));
        KeyBroadModuleSuitBean suitBeanVoiceRecord = new KeyBroadModuleSuitBean();
        suitBeanVoiceRecord.setTriggerView(recordButton);
        suitBeanVoiceRecord.setContentView(this.recordView);
        suitBeanVoiceRecord.setSwitchable(true);
        suitBeanVoiceRecord.setIndex(3);
        suitBeanVoiceRecord.setModuleType(103);
        suitBeanVoiceRecord.setNormalIcon(R.drawable.ao1);
        suitBeanVoiceRecord.setSelectedIcon(R.drawable.anv);
        modules.add(suitBeanVoice);
        modules.add(suitBeanHotGif);
        modules.add(suitBeanEmoji);
        modules.add(suitBeanVoiceRecord);
        rootLayout.setup(this.inputEditText, this.keyBroadListener, modules);
        rootLayout.bindEditText(inputEditText);
    }

    /**
     * Clears only hotGifs; searchGifs is kept until the text changes or a new search response
     * arrives.
     */
    private void hideGifPanel() {
        hotGifs.clear();
        this.hideFaceView();
        gifRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Saves the current text as this chat's draft. When the text is blank, the draft is deleted
     * instead, tagged with the id of the newest message, or -1 when the list is empty.
     */
    public void sendInputMessage() {
        if (this.inputEditText != null) {
            String message = this.inputEditText.getText().toString();
            if (!TextUtils.isEmpty(message.trim())) {
                ImApi.getInstance().saveDraft(userId, message);
            } else {
                MessageChatEntry lastEntry = null;
                ArrayList<MessageChatEntry> entries = chatAdapter.messages;
                if (entries != null && entries.size() > 0) {
                    lastEntry = entries.get(entries.size() - 1);
                }
                ImApi.getInstance().deleteDraft(userId, (lastEntry == null ? -1 : lastEntry.messageId));
            }
        }
    }

    public void clickSendIfNeeded(boolean needSend) {
        if (needSend) {
            // The click is posted so that it runs after the current event and layout pass.
            recordButton.post(new Runnable() {
                @Override
                public void run() {
                    recordButton.performClick();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The ids match the buttons found in initViews: send, landscape
        // back, landscape call, shortcut (follow), pick image and settings.
        int id = v.getId();
        if (id == R.id.wz) {
            sendTextMessage();
            if (horizontalMode) {
                hideKeyboardAndGifts();
            }
        } else if (id == R.id.xg) {
            hideKeyboardAndGifts();
            if (chatClickListener != null) {
                chatClickListener.onChatClick(0);
            }
        } else if (id == R.id.xe) {
            hideKeyboardAndGifts();
            if (chatClickListener != null) {
                chatClickListener.onChatClick(1);
            }
            // The call click also posts an ImChatCallBackModel carrying callBackType for other
            // subscribers.
            ImChatCallBackModel model = new ImChatCallBackModel();
            model.callBackType = callBackType;
            EventBusManager.getInstance().getBus().post(model);
        } else if (id == R.id.x_) {
            updateUserRelation();
        } else if (id == R.id.wy) {
            stopAllGifts();
            hideKeyboardAndGifts();
            openPickImageActivity();
        } else if (id == R.id.ww && activity != null) {
            // The settings screen opens only after storage permission is granted; on refusal
            // nothing happens.
            new PermissionManager().requestStoragePermission(activity, new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onSuccess() {
                    stopAllGifts();
                    hideKeyboardAndGifts();
                    Intent intent = new Intent(activity, ShezhiXuanzeActivity.class);
                    intent.putExtra("uid", userId);

                    activity.startActivity(intent);

                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    private void openPickImageActivity() {
        // Navigates through ARouter to the image picker route with this chat's uid.
        Postcard postcard = ARouter.getInstance().build("/im/pick_image_activity");


        postcard.withString("uid", userId);

        postcard.navigation(activity);
    }

    private void updateUserRelation() {
        String id = String.valueOf(userId);
        // The follow call passes "0" as the name argument; its result arrives later as a UserBean
        // event with type 3.
        UserNetHelper.followUser(id, "0");
    }

    private synchronized void markMessagesRead() {
        if (!TextUtils.isEmpty(userId)) {
            MessageUtils.clearUnread(userId);
        }
    }

    public void onResume() {
        // The isRegistered check keeps repeated resumes from registering twice, which EventBus
        // would reject with an exception.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        // Each resume reloads the messages and replaces the contents of chatEntries with them.
        loadInitialMessages();
        MessageUtils.clearUnread(userId);
        listenPhoneState();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatImageMgUpdateBean messageBean) {
        if (messageBean != null) {
            int index = -1;
            // Finds the row by message id, searching from the newest end; nothing changes when the
            // id is not in the list.
            index = indexOfMessage(messageBean.messgeID);
            if (index >= 0) {
                if (index >= 0 && index < chatAdapter.messages.size()) {
                    chatAdapter.updateImageUrls(index, messageBean);
                }
                chatAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Searches from the newest end because updates usually concern recent rows; returns -1 when no
     * row has the id.
     */
    private synchronized int indexOfMessage(int messageId) {
        int index = -1;
        for (int i = chatAdapter.messages.size() - 1; i >= 0; --i) {
            MessageChatEntry entry = chatAdapter.messages.get(i);
            if (entry.messageId == messageId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Shows upload progress as a percentage on image rows (itemType 4). Only the visible row is
     * rebound, and an off-screen row picks up the stored flag the next time it binds.
     */
    private synchronized void updateUploadProgress(ProcessBean processBean) {
        if (processBean == null) {
            return;
        }
        int index = indexOfPendingMessage(processBean.messageId);
        if (index >= 0 && index >= 0 && index < chatAdapter.messages.size()) {
            if (chatAdapter.messages.get(index).itemType == 4) {
                // Example: progress 3,500 of total 10,000 gives (3,500 × 100) / 10,000 = 35. The
                // multiplication is done in long arithmetic.
                int flag = (int) (processBean.progress * 100L / processBean.total);
                if (chatAdapter.setEntryFlag(index, flag)) {
                    int first = chatListView.getFirstVisiblePosition();
                    int last = chatListView.getLastVisiblePosition();
                    int offset = chatListView.getHeaderViewsCount();
                    // Converts the adapter position to a child index. Example: position 10, first
                    // visible 7, one header gives child 4.
                    View view = chatListView.getChildAt(index - first + offset);
                    if (view != null) {
                        ChatHolder holder = (ChatHolder) view.getTag();
                        if (holder != null) {
                            holder.bindEntry(chatAdapter.messages.get(index));
                        }
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<MessageBean> messages) {
        if (messages != null && messages.size() != 0) {
            // Converts a batch in the background. The cursor advances inside the loop, so only the
            // first message after a gap shows a timestamp, and the converted rows are then
            // appended on the main thread.
            PriorityQueueSource.submit(new MsgWeakReCallBackTask<ArrayList<MessageChatEntry>>(250, this) {
                @Override
                public void onFailed(ArrayList<MessageChatEntry> result) {

                }

                @Override
                public ArrayList<MessageChatEntry> asyncInvoke() {
                    MessageChatEntry entry = null;
                    ArrayList<MessageChatEntry> entries = new ArrayList<>();
                    for (int i = 0; i < messages.size(); i++) {
                        entry = ChatProcessUtil.convert(messages.get(i), lastMsgCursor);
                        if (entry != null) {
                            if (entry.showTime) {
                                lastMsgCursor = entry.time;
                            }
                            entries.add(entry);
                        }
                    }
                    return entries;
                }

                @Override
                public void onResult(ArrayList<MessageChatEntry> result) {
                    if (destroyed) {
                        return;
                    }
                    if (result != null && result.size() > 0 && chatAdapter != null) {
                        chatAdapter.appendMessages(result);

                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean message) {
        if (message == null) {
            return;
        }

        // Events for other chats are ignored; the message's uid must be non-null here.
        if (!message.getUid().equals(userId)) {
            return;
        }

        if (message.isOutgoing()) {
            // Every outgoing status updates the row. Status 1 also shows the open-notification
            // guide, whose text depends on whether the follow bar is visible, and for a type 6
            // gift message plays its animation once as sent by this user.
            switch (message.getStatus()) {
                case 0:
                    LivingLog.d("chat", "消息广播--收到自己消息状态--发送中---" + message.getId());
                    updateMessageEntry(message);
                    break;
                case 1:
                    updateMessageEntry(message);
                    if (followBar.getVisibility() == View.VISIBLE) {
                        OpenAppNotificationApi.getInstance().showGuide(activity, StringUtilsLite.getString(R.string.ah3, new Object[0]), StringUtilsLite.getString(R.string.agc, new Object[0]));
                    } else {
                        OpenAppNotificationApi.getInstance().showGuide(activity, StringUtilsLite.getString(R.string.ah3, new Object[0]), StringUtilsLite.getString(R.string.ag_, new Object[0]));
                    }
                    if (message.getType() == 6) {//播放一次礼物动画
                        showGiftMessage(message, true);
                    }
                    break;
                case 2:
                    updateMessageEntry(message);
                    break;
                case 3:
                    updateMessageEntry(message);
                    break;
            }
        } else {
            // An incoming message with status 3 only updates its row; any other incoming message
            // clears the unread count before it is shown.
            if (message.getStatus() == 3) {
                updateMessageEntry(message);
            } else {

                markMessagesRead();
                updateMessageEntry(message);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProcessBean processBean) {
        // Only progress for this chat is applied, and only when extra is empty.
        if (processBean != null && !TextUtils.isEmpty(processBean.uid) && processBean.uid.equals(this.userId)) {
            if (!TextUtils.isEmpty(processBean.extra)) {
                return;
            }
            updateUploadProgress(processBean);
        }
    }

    /**
     * Plays the animation for a gift message. isCurrent marks a gift this user sent. The user's
     * own gift is not interrupted by another gift of their own, but any other gift stops whatever
     * is playing. Simple chat types and messages whose isShowGift is 2 play nothing.
     */
    public void showGiftMessage(MessageBean messageBean, boolean isCurrent) {
        if (isHorizontalMode() && isCurrent) {
            hideKeyboardAndGifts();
            LivingLog.d("sendimgift", "横屏自己发送的礼物消息" + messageBean.isrepeatGift());
        }

        if (isSimpleChatType() || messageBean.getIsShowGift() == 2) {
            return;
        }

        if (messageBean == null || !messageBean.getUid().equals(userId)) {
            return;
        }
        if (messageBean.isrepeatGift()) {//是否是连击礼物
            if (spiritSurfaceView != null) {
                // Unless this user's own repeat gift is already playing and this one is theirs
                // too, every other renderer is stopped and its queue cleared, so two gifts never
                // overlap.
                if (!(spiritSurfaceView.isSelfSend() && isCurrent)) {
                    spiritSurfaceView.stop();
                    if (virtualImageView != null) {
                        virtualImageView.stopCurrentPngGift();
                        virtualImageView.stopCurrentVideoGift();
                    }
                    if (ogreController != null) ogreController.stop();
                    if (bigGiftWrapper != null) bigGiftWrapper.clearGifts();
                    if (virtualImageView != null) virtualImageView.setSelfSend(isCurrent);
                }

                spiritSurfaceView.setSelfSend(isCurrent);
            }


            LivingLog.d("sendimgift", "消息发送成功返回---isrepeatGift====" + messageBean.isrepeatGift());
            try {
                JSONObject jsonObject = new JSONObject(messageBean.getUrl2());
                GiftBean giftBean = ChatJsonUtils.parseGiftBean(jsonObject);
                int count = 1;
                // Combo count: a positive custom repeat number, capped at 50; otherwise a positive
                // repeatNum; otherwise 1. Example: custom 120 gives 50, custom 7 gives 7, custom 0
                // with repeatNum 3 gives 3.
                if (giftBean != null && giftBean.relativeInfo.customRepeat != null && giftBean.relativeInfo.customRepeat.number > 0) {
                    count = giftBean.relativeInfo.customRepeat.number > 50 ? 50 : (int) giftBean.relativeInfo.customRepeat.number;
                } else if (giftBean != null && giftBean.relativeInfo.repeatNum > 0) {
                    count = giftBean.relativeInfo.repeatNum;
                }

                if (giftBean != null && count > 0) {
                    final int finalCount = count;
                    // The gift icon is decoded to a bitmap first; SpiritSurFaceView animates that
                    // bitmap finalCount times.
                    FrescoImageLoader.getInstance().loadBitmap(giftBean.icon, AppEnvLite.getContext(), new FrescoImageLoader.ImageLoadCallback() {
                        @Override
                        public void onLoadFailed(String s, Throwable throwable) {

                        }

                        @Override
                        public void onLoadSuccess(String s, Bitmap bitmap) {
                            if (bitmap != null) {
                                LivingLog.d("sendimgift", "消息发送成功返回---loadImages:onSuccess:" + s);

                                spiritSurfaceView.addGift(bitmap, finalCount);

                            }
                        }
                    }, "gift");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A non-repeat gift first closes the panels so the animation is not covered.
            hideKeyboardAndGifts();

            if (virtualImageView != null) {
                if (!(virtualImageView.isSelfSend() && isCurrent)) {
                    virtualImageView.stopCurrentPngGift();
                    virtualImageView.stopCurrentVideoGift();
                    if (ogreController != null) ogreController.stop();
                    bigGiftWrapper.clearGifts();
                    spiritSurfaceView.stop();
                    spiritSurfaceView.setSelfSend(isCurrent);
                }
                virtualImageView.setSelfSend(isCurrent);
            }
            LivingLog.d("sendimgift", "消息发送成功返回1");

            // Builds a ChatGift from the message's JSON: the gift bean plus the sender and
            // receiver user_info. A parse failure still queues the partly filled object.
            ChatGift chatGift = new ChatGift();
            try {
                JSONObject jsonObject = new JSONObject(messageBean.getUrl2());
                GiftBean giftBean = ChatJsonUtils.parseGiftBean(jsonObject);
                chatGift.mGiftBean = giftBean;
                JSONObject sender = jsonObject.optJSONObject("sender");
                if (sender != null) {
                    AuchorBean sendBean = ChatJsonUtils.parseAuchorBean(sender.optJSONObject("user_info"));
                    chatGift.mAuthorBean = sendBean;
                    chatGift.senderid = sendBean.getUid();
                }
                JSONObject receiver = jsonObject.optJSONObject("receiver");
                if (receiver != null) {
                    AuchorBean receiverBean = ChatJsonUtils.parseAuchorBean(receiver.optJSONObject("user_info"));
                    chatGift.mReceiver = receiverBean;
                    chatGift.receiverid = receiverBean.getUid();
                }
                LivingLog.d("sendimgift", "消息发送成功返回---生成--ChatGift");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bigGiftWrapper != null) {
                LivingLog.d("sendimgift", "消息发送成功返回---生成--ChatGift---加入ImBigGiftWrapper");
                bigGiftWrapper.addChatGift(chatGift);
            }


        }


    }

    /**
     * Applies a status change to an existing row or adds the message as a new row. A status 3
     * message is matched against any row with the same id; other statuses match outgoing rows
     * only, so an incoming message with another status is always added as a new row. The greeting
     * check runs last in both cases.
     */
    private void updateMessageEntry(MessageBean message) {
        if (message == null) {
            return;
        }
        MessageChatEntry entry = null;
        int idx = -1;
        if (message.getStatus() == 3) {
            idx = indexOfSentMessage(message.getId());
        } else {
            idx = indexOfPendingMessage(message.getId());
        }
        if (idx >= 0) {
            if (idx >= 0 && idx < chatAdapter.messages.size()) {
                entry = chatAdapter.messages.get(idx);
                if (entry != null) {
                    if (message.getStatus() == 3) {
                        entry.desc = message.getDesc();
                    }
                    entry.status = message.getStatus();
                    entry.errorCode = message.getErrorcode();
                    // For a voice message, local playback of the old file is stopped before the
                    // URLs are replaced and the audio info is parsed again, and playback by audio
                    // id is also stopped when the status becomes 3.
                    if (message.getType() == 2) {//如果消息类型变为语音状态
                        if (entry.audioInfo != null && entry.audioInfo.isLocal) {
                            if (entry.status == 3) {
                                chatAdapter.stopAudioIfPlaying(entry.audioInfo.audioId);
                            }
                            String filePath = entry.audioInfo.getFilePath();
                            if (!TextUtils.isEmpty(filePath)) {
                                chatAdapter.stopAudio(filePath);
                            }

                        }
                        entry.url1 = message.getUrl1();
                        entry.url2 = message.getUrl2();
                        entry.parseAudio();
                    }
                    if (message.getType() == 6) {
                        // Gift rows parse their gift bean again from url2; a parse failure keeps
                        // the old bean.
                        try {
                            JSONObject jsonObject = new org.json.JSONObject(message.getUrl2());
                            GiftBean giftBean = ChatJsonUtils.parseGiftBean(jsonObject);
                            entry.giftBean = giftBean;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            chatAdapter.notifyDataSetChanged();
        } else {//新的消息
            entry = ChatProcessUtil.convert(message, lastMsgCursor);
            if (entry != null) {
                if (entry.showTime) {
                    lastMsgCursor = entry.time;
                }
                if (message.getType() == 2) {
                    entry.parseAudio();
                }
                chatAdapter.addMessage(entry);
                // The list follows a new message only when it is already at the bottom, or when
                // the message is outgoing.
                if (chatListView.isAtBottom() || (entry != null && entry.isOutgoing)) {
                    chatListView.scrollToBottom();
                }
            }

        }

        if (entry != null && message.getType() == 6 && message.getStatus() == 1 && message.isOutgoing()) {
            GiftBean giftBean = entry.giftBean;

        }
        checkNewFriendGreeting(message);
    }


    /**
     * Requires a uid and non-blank text, and shows a toast otherwise. The text is sent untrimmed,
     * and clearing the input afterwards runs the text watcher, which disables the send button
     * again.
     */
    private void sendTextMessage() {
        if (TextUtils.isEmpty(this.userId)) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.ahl, new Object[0]));
            return;
        }

        String message = this.inputEditText.getText().toString();
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.ag4, new Object[0]));
        } else {
            if (TextUtils.isEmpty(message.trim())) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.ag4, new Object[0]));
            } else {
                ImApi.getInstance().sendText(userId, message);
                this.inputEditText.setText("");
            }
        }


    }

    /**
     * Hides the gift panel, then the keyboard and all panels, and finally lets the gift view lay
     * itself out for the new space.
     */
    public void hideKeyboardAndGifts() {
        if (giftView != null) {
            giftView.hidePanel();
        }
        if (rootLayout != null) {
            rootLayout.hideAll(this.inputEditText, true);
        }
        if (giftView != null) {
            giftView.updateLayout();
        }


    }

    private void measureListBottom(boolean isReset) {
        // Measures only when asked and only while no positive value has been recorded, so the
        // first measured bottom stays fixed.
        boolean bottomInit = isReset && listBottomY <= 0;
        if (bottomInit) {
            rootLayout.getGlobalVisibleRect(visibleRect);
            listBottomY = visibleRect.bottom;
        }
    }

    /**
     * Prepends older history while keeping the current row in place. Nothing is prepended while
     * the adapter is empty, and an empty result shows a toast saying there are no more messages.
     */
    private void refreshMessageList(ArrayList<MessageChatEntry> entries) {
        if (chatListView != null) {
            if (chatListView.getChildAt(1) != null) {
                firstChildTop = chatListView.getChildAt(1).getTop();
            }
            ArrayList<MessageChatEntry> list = chatAdapter.messages;
            if (list != null && list.size() > 0) {
                if (entries != null && entries.size() > 0) {
                    chatAdapter.prependMessages(entries);
                    if (Build.VERSION.SDK_INT > 21) {
                        // Example: 20 older rows prepended, so row 21 (one header plus 20) is
                        // selected at the previous top offset of the first message. Older
                        // platforms use setSelection without the offset.
                        chatListView.setSelectionFromTop(entries.size() + 1, firstChildTop);
                    } else {
                        chatListView.setSelection(entries.size());
                    }
                } else {
                    chatListView.onHeaderRefreshComplete(true);
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.agw, new Object[0]));
                }
            }
            chatListView.onHeaderRefreshComplete(true);
        }
    }

    /**
     * True when the face view shows page 2 and a keyboard or panel is open; type 1 results are
     * shown only then.
     */
    private boolean isHotEmojiShowing2() {
        return this.faceView != null && this.faceView.getCurrentPage() == 2 && this.keyboardShowing;
    }

    // 0: gifs found by the typed text, 1: gifs of a clicked hot package
    private void showHotGifs(int searchType) {

        if (searchType == 0) {
            // Typed-search results appear only while the keyboard is open, and only when there are
            // some; otherwise the strip keeps its current state.
            if (keyboardShowing && searchGifs != null && searchGifs.size() > 0) {
                displayedGifs.clear();
                displayedGifs.addAll(searchGifs);
                if (gifAdapter != null) {
                    gifAdapter.setType(searchType);
                    gifAdapter.notifyDataSetChanged();
                }
                gifRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            LivingLog.d("ClickHotPackageBean", "isHotEmojiShowing()==" + isHotEmojiShowing2() + "   size==" + hotGifs.size());
            if (isHotEmojiShowing2() && hotGifs != null && hotGifs.size() > 0) {
                displayedGifs.clear();
                displayedGifs.addAll(hotGifs);
                if (gifAdapter != null) {
                    gifAdapter.setType(searchType);
                    gifAdapter.notifyDataSetChanged();
                }
                gifRecyclerView.setVisibility(View.VISIBLE);
            }
        }


    }

    private void hideFaceView() {
        if (this.faceView != null) {
            this.faceView.hideHotEmoji();
        }
    }

    public void clickHotGifButton() {
        // The click is made only when the root layout allows switching to that panel, and the gift
        // panel is then forced visible.
        if (this.rootLayout.canSwitchTo(this.hotGifButton)) {
            this.hotGifButton.performClick();
            if (!this.giftView.isShowing()) {
                this.giftView.showPanel();
            }

        }
    }

    private void loadOlderMessages() {
        // The oldest loaded message id is the paging anchor, or 0 when nothing is loaded.
        final int msgId = chatAdapter.messages.size() > 0 ? chatAdapter.messages.get(0).messageId : 0;

        PriorityQueueSource.submit(new MsgWeakReCallBackTask<ArrayList<MessageChatEntry>>(250, this) {
            @Override
            public void onFailed(ArrayList<MessageChatEntry> result) {

            }

            @Override
            public ArrayList<MessageChatEntry> asyncInvoke() {
                ArrayList<MessageChatEntry> entries = ChatProcessUtil.loadHistory(userId, msgId);//获取聊天信息
                return entries;
            }

            @Override
            public void onResult(ArrayList<MessageChatEntry> result) {
                if (destroyed) {
                    return;
                }
                if (result == null || chatListView == null || chatAdapter == null) {
                    return;
                }
                refreshMessageList(result);

            }
        });
    }

    /**
     * Sets up the renderer used for big, FaceU and 3D gifts. It is called only from initViews,
     * after voteSurface exists.
     */
    private void initVirtualGiftView() {

        virtualImageView = (ImVirtualImageTextureView) rootLayout.findViewById(R.id.aob);
        virtualImageView.addOnLayoutChangeListener(layoutChangeListener);

        virtualImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (virtualImageView != null) {
                    int width = virtualImageView.getWidth();
                    int height = virtualImageView.getHeight();


                    LivingLog.d("mVideoViewonGlobalLayout", "height--===" + height);


                    // The 3D viewport is set to the view's size once, on its first layout, and the
                    // listener then removes itself.
                    virtualImageView.setVirtual3DTexsureViewPort(0, 0, width, height, true);
                    if (virtualImageView.getViewTreeObserver() != null && virtualImageView.getViewTreeObserver().isAlive()) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            virtualImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            virtualImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }

                }
            }
        });


        // All gift kinds are enabled before the view is initialised.
        bigGiftListener.setShowPngGift(true);
        virtualImageView.init(activity);
        virtualImageView.setVideoRenderSurfaceViewCallback(new VideoRenderSurfaceViewCallback() {


            @Override
            public void onGiftEnd() {
                if (faceuController != null) {
                    faceuController.onGiftEnd();
                }
            }

            @Override
            public void onGiftError() {
                if (faceuController != null) {
                    faceuController.onGiftError();
                }
            }
        });
        faceuController.init();
        ogreController.attachView(virtualImageView);


    }

    /**
     * Adds a full-size overlay on top of the chat, pinned right and bottom with a -16 dp right
     * margin. Repeated calls reuse the existing surface, and calls from a finishing activity do
     * nothing.
     */
    public void addVoteSurface() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (voteSurface == null) {
            voteSurface = new VoteSurface(activity);
            voteSurface.setZOrderMediaOverlay(true);
            voteSurface.setZOrderOnTop(true);
            RelativeLayout.LayoutParams voteSurfaceRl = new RelativeLayout.LayoutParams(-1, -1);
            voteSurfaceRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            voteSurfaceRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            voteSurfaceRl.setMargins(0, 0, DisplayUtils.dip2px(-16.0f), 0);
            voteSurface.setLayoutParams(voteSurfaceRl);
            rootLayout.addView(voteSurface);
        }
    }

    public void addSpiritSurface() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (spiritSurfaceView == null) {
            spiritSurfaceView = new SpiritSurFaceView(activity);
            spiritSurfaceView.setZOrderMediaOverlay(true);
            spiritSurfaceView.setZOrderOnTop(true);
            RelativeLayout.LayoutParams voteSurfaceRl = new RelativeLayout.LayoutParams(-1, -1);
            voteSurfaceRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            voteSurfaceRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            voteSurfaceRl.setMargins(0, 0, DisplayUtils.dip2px(-16.0f), 0);
            spiritSurfaceView.setLayoutParams(voteSurfaceRl);
            rootLayout.addView(spiritSurfaceView);
        }
    }

    /**
     * Stops whatever is playing in every renderer, but unlike stopVirtualGifts keeps the combo
     * queue and the self-send flags.
     */
    public void stopAllGifts() {


        if (virtualImageView != null) {
            virtualImageView.stopCurrentPngGift();
            virtualImageView.stopCurrentVideoGift();
        }

        if (ogreController != null) {
            ogreController.stop();
        }

        if (bigGiftWrapper != null) {
            bigGiftWrapper.clearGifts();
        }
        if (spiritSurfaceView != null) {
            spiritSurfaceView.stop();
        }

    }

    /**
     * Does nothing for simple types. It also clears the combo queue and resets both self-send
     * flags, so the next gift always starts playing.
     */
    public void stopVirtualGifts() {
        if (isSimpleChatType()) {
            return;
        }
        if (virtualImageView != null) {
            virtualImageView.stopCurrentPngGift();
            virtualImageView.stopCurrentVideoGift();
            if (ogreController != null) {
                ogreController.stop();
            }
            virtualImageView.setSelfSend(false);
        }
        if (spiritSurfaceView != null) {
            spiritSurfaceView.stop();
            spiritSurfaceView.clear();
            spiritSurfaceView.setSelfSend(false);
        }

        if (bigGiftWrapper != null) {
            bigGiftWrapper.clearGifts();
        }

    }

    /**
     * Callback for one gif search. Type 0 fills searchGifs from typed text and type 1 fills
     * hotGifs from a hot package. A response is ignored when gifManager.keyword has changed since
     * the request; example: a reply for "ca" that arrives after the user typed "cat" is dropped.
     */
    class SearchHotGifModelRequestListener implements ModelRequestListener<HotGifListBean> {
        public int requestType;
        public String keyword;

        public SearchHotGifModelRequestListener(int type, String keyword) {
            this.requestType = type;
            this.keyword = keyword;
        }

        @Override
        public void onResponse(HotGifListBean response) {
            if (!TextUtils.equals(gifManager.keyword, this.keyword)) {
                LivingLog.i(GifManager.TAG, "--------searchGif--------关键词已变化，不做处理");
                return;
            }

            // This local list shadows the field of the same name and points at hotGifs or
            // searchGifs, not at the adapter's list.
            List<HotGifListBean.EmojiBean> displayedGifs = this.requestType == 1 ? hotGifs : searchGifs;
            displayedGifs.clear();
            if (response == null) {
                LivingLog.i(GifManager.TAG, "--------searchGif--------onFailure response is null");
                // A null response shows an error toast for hot packages only; typed searches fail
                // silently.
                if (this.requestType == 1) {
                    String errmsg = StringUtilsLite.getString(R.string.ae1, new Object[0]);
                    ToastUtils.showToast(AppEnvLite.getContext(), errmsg);
                }
                hideGifPanel();
                return;
            }
            if (response.getEmoji() == null || response.getEmoji().size() == 0) {
                hideGifPanel();
                LivingLog.i(GifManager.TAG, "--------searchGif--------onSuccess response.data is empty");
                return;
            }
            displayedGifs.addAll(response.getEmoji());
            // The strip scrolls back to its start so new results begin at the first item.
            if (gifLayoutManager != null) {
                gifLayoutManager.scrollToPosition(0);
            }

            showHotGifs(this.requestType);
            LivingLog.i(GifManager.TAG, "--------searchGif--------onSuccess response.data.size:" + response.getEmoji().size());
        }

        @Override
        public void onAsyncResponse(HotGifListBean response) {
        }

        @Override
        public void onFailure(HttpError error, int errno, String msg, HotGifListBean data) {
            LivingLog.i(GifManager.TAG, "--------searchGif--------onFailure errno,msg:" + errno + "," + msg);

            if (this.requestType == 1) {
                if (TextUtils.isEmpty(msg)) {
                    msg = StringUtilsLite.getString(R.string.ae1, new Object[0]);
                }
                ToastUtils.showToast(AppEnvLite.getContext(), msg);
            }

            List<HotGifListBean.EmojiBean> displayedGifs = this.requestType == 1 ? hotGifs : searchGifs;
            displayedGifs.clear();

            hideGifPanel();
        }
    }

    private synchronized int indexOfSentMessage(int messageId) {
        int index = -1;
        for (int i = chatAdapter.messages.size() - 1; i >= 0; --i) {
            MessageChatEntry entry = chatAdapter.messages.get(i);
            if (entry.messageId == messageId) {
                index = i;
                break;
            }
        }
        return index;
    }

    private synchronized int indexOfPendingMessage(int messageId) {
        int index = -1;
        for (int i = chatAdapter.messages.size() - 1; i >= 0; --i) {
            MessageChatEntry entry = chatAdapter.messages.get(i);
            if (entry.isOutgoing && entry.messageId == messageId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * POSTs the current token to the red-packet rule endpoint. After a decrypted rule with errno 0
     * arrives, the panel switches mode only when is_show differs from what initViews chose: 0 with
     * red packets, 104 without.
     */
    public void requestRedPacketRule() {

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (destroyed) {
                    return;
                }
                LivingLog.d("parseRedPacket", "获取红包规则成功");
                ImRedPacketRuleBean bean = parseRedPacketRule(response);

                if (bean != null && bean.is_show != showRedPacket) {
                    if (bean.is_show) {
                        LivingLog.d("parseRedPacket", "获取红包规则成功---切换成有红包模式");
                        giftView.setRedPacketMode(0);
                    } else {
                        LivingLog.d("parseRedPacket", "获取红包规则成功---切换成无红包模式");
                        giftView.setRedPacketMode(104);
                    }
                }

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject rawData) {


            }
        };
        Map<String, String> args = new HashMap<>();
        args.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.RED_PACKET_RULE, args);
        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, listener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }


    /**
     * Returns the decrypted rule only when errno is 0, and null for a null body or any other
     * errno.
     */
    private ImRedPacketRuleBean parseRedPacketRule(JSONObject object) {

        if (object != null) {
            EncryptBean<ImRedPacketRuleBean> emcryptBean = new EncryptBean<>();
            ImRedPacketRuleBean bean = emcryptBean.decrypt(object, ImRedPacketRuleBean.class);

            if (bean != null && bean.errno == 0) {
                LivingLog.d("parseRedPacket", "111解析红包信息===" + bean);
                return bean;
            }

        }


        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClickHotPackageBean clickHotPackageBean) {
        // A hot package click starts a type 1 search; setting gifManager.keyword here makes any
        // pending type 0 response go stale.
        String keyword = clickHotPackageBean.keyword;//搜索关键词
        gifManager.keyword = keyword;
        gifManager.search(gifManager.keyword, new SearchHotGifModelRequestListener(1, keyword), 1);//搜索关键词走接口


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SwitchHotPackagePageBean switchHotPackagePageBean) {
        // Showing again reuses the current hotGifs without a new request.
        if (switchHotPackagePageBean.show) {
            showHotGifs(1);
        } else {
            hideGifPanel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecallReeditBean recallReeditBean) {

        if (inputEditText != null) {
            // The recalled text is appended after any text already in the box.
            inputEditText.append(recallReeditBean.content);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ColoseEventBusModel coloseEventBusMode) {
        if (coloseEventBusMode == null)
            return;
        // Only type 1 closes the chat, reported to chatClickListener as code 0.
        if (coloseEventBusMode.type == 1) {
            if (chatClickListener != null) {
                chatClickListener.onChatClick(0);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean user) {
        if ("26398756".equals(userId)) {
            return;
        }
        // Type 33 carries the follow state and toggles the follow bar. Type 3 is the result of a
        // follow request: on success it hides the bar and refreshes the friend flag, and on
        // failure it shows the server message or a default one.
        switch (user.type) {
            case 33:
                if (user.errno == 0) {
                    if (user.anchorBean.followed) {
                        followBar.setVisibility(View.GONE);
                    } else {
                        followBar.setVisibility(View.VISIBLE);
                    }

                }
                break;
            case 3:
                if (user.errno == 0) {
                    ToastUtils.showResToast(AppEnvLite.getContext(), R.string.c89);
                    followBar.setVisibility(View.GONE);
                    ImApi.getInstance().checkIsFriend(userId, (ImApi.OnCheckIsFriendCallback) null);

                } else {
                    if (TextUtils.isEmpty(user.errmsg)) {
                        ToastUtils.showResToast(AppEnvLite.getContext(), R.string.c8d);
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), user.errmsg);
                    }

                }
                break;
        }

    }

    // adds a local tip for an incoming message from a non-friend, at most once a day per user
    private void checkNewFriendGreeting(final MessageBean message) {
        if (message == null) {
            return;
        }

        if (message.isOutgoing()) {
            return;
        }

        // Only message types 1, 3 and 8 are considered.
        if (!(message.getType() == 1 || message.getType() == 3
                || message.getType() == 8)) {
            return;
        }

        PriorityQueueSource.submit(new MsgWeakReCallBackTask<Boolean>(250, this) {
            @Override
            public void onFailed(Boolean result) {

            }

            @Override
            public Boolean asyncInvoke() {
                return ImApi.getInstance().isFriend(message.getUid());
            }

            @Override
            public void onResult(Boolean isFriend) {
                if (destroyed) {
                    return;
                }
                if (isFriend) {
                    return;
                }

                long preDate = PreferenceManagerLite.getLong(message.getUid(), 0L);
                // The stored date is the last time a tip was added for this uid. Example: a tip at
                // 10:00 and a message at 09:00 the next day are 23 h apart, so no tip. The
                // absolute value also skips messages dated earlier than the stored one.
                if (Math.abs(preDate - message.getDate()) < 86400000L) {
                    return;
                }

                // A tip is added only when the adapter exists and reports this message as a
                // consecutive incoming one; a null adapter skips the tip.
                boolean consecutive = true;
                if (chatAdapter != null) {
                    consecutive = !chatAdapter.isConsecutiveIncoming(message);
                }

                if (consecutive) {
                    return;
                }

                // The date is stored before the insert, so a failed insert still blocks tips for
                // this uid for a day. The inserted tip is posted as a clone and comes back through
                // the MessageBean handler.
                PreferenceManagerLite.setLong(message.getUid(), message.getDate());
                PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
                    @Override
                    public void asyncInvoke() {
                        MessageBean greetingMsg = ImApi.getInstance().insertTipMessage(message.getUid(), StringUtilsLite.getString(R.string.afz, new Object[0]));
                        EventBusManager.getInstance().getBus().post(greetingMsg.clone());
                    }
                });
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
    }

    private void requestUserDetail(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // Requests user info with no listener; reloadMessages only calls this method.
        UserNetHelper.getUserInfo(userId, (ModelRequestListener) null);
    }


    /**
     * Applies the white title bar and chat mode 1 to every layout mode. Layout modes 1 and 2 also
     * move the gift button to the left, place the emoji button 56 dp from the right and hide the
     * record button. They differ only in the input box's left margin: 10 dp in mode 1 and 56 dp in
     * mode 2.
     */
    private void applyChatStyle() {
        if (destroyed || topBarContainer == null) {
            return;
        }

        int white = Color.parseColor("#FFFFFFFF");
        topBarContainer.setBackgroundColor(white);
        Drawable drawable = activity.getApplicationContext().getResources().getDrawable(R.drawable.ak0);
        topBar.rightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        if (chatAdapter != null) {
            chatAdapter.setChatMode(1);
        }

        int paddingTop = ImChatUitl.dip2px(AppEnvLite.getContext(), 5.0f);
        int paddingHor = ImChatUitl.dip2px(AppEnvLite.getContext(), 12.0f);
        inputEditText.setPadding(paddingHor, paddingTop, paddingHor, paddingTop);

        ViewGroup.LayoutParams shorLP = shortcutButton.getLayoutParams();
        shorLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        shorLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        shortcutButton.setLayoutParams(shorLP);

        int marginLeft = 0;
        if (layoutMode == 1) {
            RelativeLayout.LayoutParams transLP = (RelativeLayout.LayoutParams) hotGifButton.getLayoutParams();
            transLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            transLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            transLP.leftMargin = DisplayUtils.dip2px(12.0f);
            transLP.rightMargin = 0;
            hotGifButton.setLayoutParams(transLP);

            marginLeft = DisplayUtils.dip2px(10.0f);
            RelativeLayout.LayoutParams inputContainerLP = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
            inputContainerLP.leftMargin = marginLeft;
            inputContainer.setLayoutParams(inputContainerLP);

            int marginRight = DisplayUtils.dip2px(5.0f);
            RelativeLayout.LayoutParams inputEditTextLP = (RelativeLayout.LayoutParams) inputEditText.getLayoutParams();
            inputEditTextLP.rightMargin = marginRight;
            inputEditText.setLayoutParams(inputEditTextLP);

            RelativeLayout.LayoutParams emojiLP = (RelativeLayout.LayoutParams) emojiButton.getLayoutParams();
            emojiLP.addRule(RelativeLayout.ALIGN_RIGHT, 0);
            emojiLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            emojiLP.rightMargin = DisplayUtils.dip2px(56.0f);
            emojiButton.setLayoutParams(emojiLP);

            emojiButton.setImageResource(R.drawable.g1);
            recordButton.setVisibility(View.GONE);

        } else if (layoutMode == 2) {

            RelativeLayout.LayoutParams transLP = (RelativeLayout.LayoutParams) hotGifButton.getLayoutParams();
            transLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            transLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            transLP.leftMargin = DisplayUtils.dip2px(12.0f);
            transLP.rightMargin = 0;
            hotGifButton.setLayoutParams(transLP);

            marginLeft = DisplayUtils.dip2px(56.0f);
            RelativeLayout.LayoutParams inputContainerLP = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
            inputContainerLP.leftMargin = marginLeft;
            inputContainer.setLayoutParams(inputContainerLP);

            int marginRight = DisplayUtils.dip2px(5.0f);
            RelativeLayout.LayoutParams inputEditTextLP = (RelativeLayout.LayoutParams) inputEditText.getLayoutParams();
            inputEditTextLP.rightMargin = marginRight;
            inputEditText.setLayoutParams(inputEditTextLP);

            RelativeLayout.LayoutParams emojiLP = (RelativeLayout.LayoutParams) emojiButton.getLayoutParams();
            emojiLP.addRule(RelativeLayout.ALIGN_RIGHT, 0);
            emojiLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            emojiLP.rightMargin = DisplayUtils.dip2px(56.0f);
            emojiButton.setLayoutParams(emojiLP);

            emojiButton.setImageResource(R.drawable.g1);
            recordButton.setVisibility(View.GONE);

        }

    }


    public void reloadMessages() {
        requestUserDetail(userId);
    }

    private void fillInputWithContent(MessageBean message) {
        if (message != null) {
            String content = message.getContent();
            if (!TextUtils.isEmpty(content)) {
                if (inputEditText != null) {
                    // Draft text is parsed so its emoji codes become image spans, and the cursor
                    // is moved to the end.
                    SpannableString contentSS = EmojiHelper.getInstance().parseEmoji(content);
                    inputEditText.setText(contentSS);
                    inputEditText.setSelection(inputEditText.length());
                }
            }
        }
    }

    // restores the saved draft of this chat into the input box
    @SuppressLint("CheckResult")
    private void loadMessageById(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<MessageBean>(250, this) {
            @Override
            public MessageBean asyncInvoke() {
                return ImApi.getInstance().getDraft(uid);
            }

            @Override
            public void onResult(MessageBean message) {
                if (destroyed) {
                    return;
                }
                fillInputWithContent(message);
            }

            @Override
            public void onFailed(MessageBean message) {

            }
        });
    }

    private void loadInitialMessages() {
        // Loads the newest page in the background. onLastTime sets lastMsgCursor on the worker
        // thread, and the result replaces chatEntries on the main thread before the list scrolls
        // to the bottom.
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<ArrayList<MessageChatEntry>>(250, this) {
            @Override
            public void onFailed(ArrayList<MessageChatEntry> result) {

            }

            @Override
            public ArrayList<MessageChatEntry> asyncInvoke() {
                ArrayList<MessageChatEntry> entries = ChatProcessUtil.loadMessages(userId, new MessageCallBack() {
                    @Override
                    public void onLastTime(final long cursor) {
                        lastMsgCursor = cursor;
                    }
                });
                return entries;
            }

            @Override
            public void onResult(ArrayList<MessageChatEntry> result) {
                if (destroyed) {
                    return;
                }
                // Results replace the earlier entries, so calling this more than once does not
                // add the same entries again.
                if (chatEntries == null) {
                    chatEntries = new ArrayList<MessageChatEntry>();
                }
                if (result == null || chatAdapter == null || chatListView == null) {
                    return;
                }
                chatEntries.clear();
                chatEntries.addAll(result);
                chatAdapter.setMessages(chatEntries);
                chatListView.scrollToBottom();
            }
        });
        PreferenceManagerIM.setCurrentChatUid(userId);
    }

    private void listenPhoneState() {
        // The listener is built on the calling thread because a PhoneStateListener created with
        // the no-argument constructor delivers callbacks on that thread's Looper. Only the system
        // registration goes to JobWorker, and it runs once until unregisterPhoneListener clears
        // the manager.
        if (phoneStateListener == null) {
            phoneStateListener = createPhoneStateListener();
        }
        JobWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (telephonyManager == null) {
                    telephonyManager = (TelephonyManager) AppEnvLite.getContext().getSystemService("phone");
                    telephonyManager.listen(phoneStateListener, 288);
                }
            }
        });
    }

    private PhoneStateListener createPhoneStateListener() {
        return new WeakPhoneStateListener(this);
    }

    /**
     * Held by the system service, so it keeps only a weak reference to the chat view and never
     * keeps it alive. A ringing or answered call stops voice playback, and idle does nothing.
     */
    private static class WeakPhoneStateListener extends PhoneStateListener {
        private WeakReference<ImChatView> activityRef = null;

        public WeakPhoneStateListener(ImChatView view) {
            activityRef = new WeakReference<>(view);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().stopPlayingAudio();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().stopPlayingAudio();
                    }
                    break;
            }
        }
    }

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
            // The work is posted so that the view's size is read after the layout pass has
            // finished.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (virtualImageView != null) {
                        isVideoLandscape = DisplayUtils.isLandscape(virtualImageView.getViewWidth(), virtualImageView.getViewHeight());
                    }

                }
            });

        }
    };
    private boolean isVideoLandscape;

    /**
     * Bridge from ImBigGiftWrapper to the renderers. Each play call checks that its target exists,
     * and the stop call ends every kind of gift and 3D effect on the virtual view.
     */
    private BigGiftWrapper.BigGiftWrapperListener bigGiftListener = new BigGiftWrapper.BigGiftWrapperListener() {
        @Override
        public void showPngGift(IGiftInfo data, String iamgeFilePath) {
            LivingLog.d("sendimgift", "播放PNG礼物--showPngGift");
            if (virtualImageView != null) {
                virtualImageView.showPngGift(data, iamgeFilePath);
            }


        }

        @Override
        public void showVideoGift(IGiftInfo data, String videoFilePath, int repeatCount) {
            LivingLog.d("sendimgift", "播放视频礼物--showVideoGift");
            if (virtualImageView != null) {
                virtualImageView.showVideoGift(data, videoFilePath, repeatCount);
            }
        }

        @Override
        public void stopCurrentPngGift() {
            if (virtualImageView != null) {
                virtualImageView.stopCurrentPngGift();
                virtualImageView.stopCurrentVideoGift();
                virtualImageView.stopGiftBuff3D(true);
                virtualImageView.stopGiftEffect3D(true);
                virtualImageView.stopGuardGiftEffect3D(true);
                virtualImageView.stopVirtual3D(true);
                virtualImageView.stopVirtualPK(true);
            }
        }

        @Override
        public void doFaceUGift(GiftEffectModel data, EffectAnimCallback listener, AnimCaptureCallback captureCallback, int rollDelay) {
            LivingLog.d("sendimgift", "播放faceU礼物--doFaceUGift");
            if (faceuController != null) {
                faceuController.playGift(data, listener, captureCallback, rollDelay);
            }
        }

        @Override
        public void doEffectGift(RenderGiftInfo data, EffectAnimCallback listener, AnimCaptureCallback captureCallback) {

        }

        @Override
        public void do3DGift(RenderGiftInfo data, EffectAnimCallback callback, AnimCaptureCallback captureCallback) {
            LivingLog.d("sendimgift", "播放3D礼物--do3DGift");

            if (ogreController != null) {
                ogreController.play3DGift(data, callback, captureCallback, false);
            }
        }

        @Override
        public void doVirtualGift(final RenderGiftInfo data, EffectAnimCallback callback, AnimCaptureCallback captureCallback) {
            LivingLog.d("sendimgift", "播放虚拟形象礼物--doVirtualGift");
            // A virtual gift fails at once through onAnimError while unloaded priority resources
            // remain, or when the highest required version is above 1; the wrapper can then move
            // on to the next gift.
            if (VirtualGlobal.getUnLoadPriorityCounts() > 0) {
                LogManager.getInstance().log("virtual_imchat", "doVirtualGift: VirtualGlobal.getUnLoadPriorityCounts()>0");
                if (callback != null) {
                    callback.onAnimError();
                }
                return;
            }


            if (VirtualGlobal.getMaxPriorityVersion() > 1) {
                LogManager.getInstance().log("virtual_imchat", "doVirtualGift: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion");
                if (callback != null) {
                    callback.onAnimError();
                }
                return;
            }

            if (ogreController != null) {
                ogreController.playVirtualGift(data, callback, captureCallback, false, false);
            }


        }

        @Override
        public void setGiftListener(IGiftShowListener listener) {
            if (virtualImageView != null) {
                virtualImageView.setGiftListener(listener);
            }
        }

        @Override
        public boolean isImChat() {
            return true;
        }

        @Override
        public boolean isLiving() {
            return false;
        }

        @Override
        public void setShowPngGift(boolean isOpen) {
            if (virtualImageView != null) {
                virtualImageView.setShowPngGift(isOpen);
                virtualImageView.setShowVideoGift(isOpen);
                virtualImageView.setGiftBuff3D(isOpen);
                virtualImageView.setGiftEffect3D(isOpen);
                virtualImageView.setGuardGiftEffect3D(isOpen);
                virtualImageView.setGiftVirtual3D(isOpen);
                virtualImageView.setVirtualPK(isOpen);
            }
        }
    };


    @Override
    public void onClose() {
        // The close request is acted on only in horizontal mode.
        if (horizontalMode) {
            hideKeyboardAndGifts();
        }
    }


    /**
     * Types 1 and 4 are simple: no gift renderers, no vote or spirit surface, and no gift
     * animations.
     */
    public boolean isSimpleChatType() {
        if (chatType == 1 || chatType == 4) {
            return true;
        }
        return false;
    }

    private OnGiftCallBack giftCallBack = new OnGiftCallBack() {
        @Override
        public void onSendGift(ChatGift chatGift, GiftModel giftModel) {

        }

        @Override
        public void dismiss() {

        }

        @Override
        public void show() {


        }

        @Override
        public boolean isHorizontal() {
            return false;
        }

        @Override
        public void showProfile(ShowProfileBean showProfileBean) {

        }

        @Override
        public void onHide() {

        }

        @Override
        public void onGiftSelected(GiftModel model) {

        }

        // Ensures the vote surface exists and flies the gift icon from the clicked view; simple
        // types show nothing.
        @Override
        public void sendGiftAnimation(GiftModel results, View view) {
            if (!isSimpleChatType()) {

                LivingLog.d("sendGift", "sendGiftAnimation");
                addVoteSurface();
                if (voteSurface != null) {
                    voteSurface.showGiftAnim(results.icon, view);
                }


            }
        }

        @Override
        public void followUser(String userId, String userName) {
            UserNetHelper.followUser(userId, userName);
        }

        @Override
        public void onVisibilityChanged(boolean hide) {

        }
    };

    private GiftEventObserver giftEventObserver = new GiftEventObserver() {
        @Override
        public void onGiftEvent(GiftEvent eventType) {
        }
    };


    private KeyBroadListener keyBroadListener = new KeyBroadListener() {
        @Override
        public void OnSoftKeyboardStateChangedForViewMeasure(boolean isOpen, int height) {
            if (isOpen || height > 0) {

                keyboardShowing = true;
                showHotGifs(0);
                chatListView.stopScroll();
                chatListView.moveToLast();
            } else {
                keyboardShowing = false;
                hideGifPanel();//隐藏表情
            }
            giftView.updateLayout();
        }

        @Override
        public void OnSoftKeyboardStateChangedForOther(boolean isOpen, int height) {
            if (isOpen || height > 0) {
                keyboardShowing = true;
                showHotGifs(0);
                chatListView.stopScroll();
                chatListView.moveToLast();

            } else {
                keyboardShowing = false;
                hideGifPanel();//隐藏表情
            }

            giftView.updateLayout();
        }

        @Override
        public void keyBroadOnClick(View v, int xInScreen, int yInScreen, boolean visPush) {
            // A click on the emoji button resets the face view to its first page.
            if (v != null && v.getId() == R.id.xc) {
                dismissFacePanel();
            }
            giftView.updateLayout();
        }

        // Returning false stops the root layout from switching to the clicked panel. The record
        // button always returns false and reaches recording only through
        // startRecordWithPermission. It is refused during a live stream or link, and for a
        // non-friend only after a friend check has run.
        @Override
        public boolean keyBroadPreOnClick(View v, int xInScreen, int yInScreen, boolean visPush) {

            if (anchorBean == null) {
                requestBorderMedalInfo();
            }
            if (v != null) {

                if (v.getId() == R.id.xf) {//语音
                    if (AppEnvLite.isLiving() || AppEnvLite.isLinking()) {
                        ToastUtils.showResToast(AppEnvLite.getContext(), R.string.aeq);
                        return false;
                    }
                    if (ImApi.getInstance().isFriend(userId)) {
                        startRecordWithPermission();
                    } else {
                        ImApi.getInstance().checkIsFriend(userId, new ImApi.OnCheckIsFriendCallback() {
                            @Override
                            public void onChecked() {
                                // The friend check calls back off the main thread, so the result
                                // is handled through the handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ImApi.getInstance().isFriend(userId)) {
                                            startRecordWithPermission();
                                        } else {
                                            ToastUtils.showResToast(AppEnvLite.getContext(), R.string.aen);
                                        }
                                    }
                                });

                            }
                        });
                    }

                    return false;
                } else if (v.getId() == R.id.xa) {//礼物
                    // The gift panel stays closed until the peer bean has loaded; the toast
                    // differs depending on whether the network is down.
                    if (anchorBean == null) {
                        if (!HttpUtilsLite.isNetworkAvailable(activity)) {
                            ToastUtils.showToast(AppEnvLite.getContext(), ImConst.NETWORK_ERROR_TIP);
                        } else {
                            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.agt, new Object[0]));
                        }
                        return false;
                    }
                }

            }
            return true;
        }
    };


    private void dismissFacePanel() {
        if (this.faceView != null) {
            this.faceView.resetPage();
        }
    }


    /**
     * Asks for the microphone permission. On success the record button's tag is set to true and
     * the button is clicked again. On refusal the tag becomes false and a non-cancelable dialog
     * offers to open this app's system settings page.
     */
    private void startRecordWithPermission() {


        if (activity != null) {
            LivingLog.d("showRecordView", "showRecordView");

            PermissionManager permissionManager = new PermissionManager();
            permissionManager.requestPermission(activity, "android.permission.RECORD_AUDIO", new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onFail() {
                    recordButton.setTag(false);
                    CustomDialogNew cdn = new CustomDialogNew(activity);
                    cdn.setTitleText("");
                    cdn.setCancelable(false);
                    cdn.setContent("发送语音，需开启您的麦克风才可使用哦~");
                    cdn.setCancelVisible(false);
                    cdn.setCanceledOnTouchOutside(false);
                    cdn.setDismissListener(new CustomDialogNew.DismissListener() {

                        @Override
                        public void onCLickOk() {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", AppEnvLite.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onClickCancel() {

                        }

                        @Override
                        public void Trigger(Object value) {

                        }

                    });
                    cdn.show();
                }

                @Override
                public void onSuccess() {
                    recordButton.setTag(true);
                    recordButton.performClick();
                }
            });

        }
    }

}
