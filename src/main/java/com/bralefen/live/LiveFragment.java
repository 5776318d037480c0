package com.bralefen.live;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.focuslottery.LotterySettingManager;
import com.bralefen.live.game.FaceUGameData;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.push.PushLiveForbiddenBean;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.user.UserUtils;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkHostCallback;
import com.prinono.zego.lianmaipk.view.LianmaiPkBgView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anchor's screen over the camera while going live (chat, bottom tools, PK and link areas).
 * The app asks it from anywhere whether the user is now live: isLiveRunning is true from the
 * live's start until it stops, isLiveShowing while this screen is on show.
 *
 * The screen is a plain overlay: a PK background and PK area, the chat lines, a status line
 * (viewers, network, game and PK progress), a notice shown while the anchor has stepped away, the
 * close button (the live activity's close dialog) and the bottom tool area that the live activity fills.
 */
public class LiveFragment extends Fragment implements LianmaiPkHostCallback, BaseCameraPreviewFragment {

    /**
     * What the camera preview asks of the live screen: the recording and streaming state, the
     * user card, the views and render target of the links, the camera, beauty and sound settings.
     */
    public interface OnControlListener {
        boolean isRecordingAudio();

        boolean isPlaying();

        void stopRecorder();

        void startRecording();

        void showUserCard(AuchorBean auchor, String customData);

        boolean isStreaming();

        void sendSystemMessage(boolean mineSends, String title, String text);

        void setSurfaceVisible(boolean visible);

        Rect getViewRect(String uid);

        void setLinkState(String uid, boolean isMute);

        void refreshPanel();

        JSONObject buildRequestJson(JSONObject json) throws JSONException;

        TargetScreenSurface getTargetSurface();

        void setCameraState(int videoState, boolean result);

        boolean isScreenLocked();

        JSONObject parseResult(JSONObject json);

        void handleMessage2(JSONObject json);

        void releaseResources();

        void initDefaultBeauty();

        void attachPreview(View mask);

        void updateSongName(String name, int nameType);

        void setMicEnabled(boolean micEnabled);

        void setEffectVolume(int type, float value);

        void setBeautyLevel(int deformType, float value);

        void setVolumeFor(String audioName, float volume);

        /** A song picked in the live's music panel is to be played. */
        void playSong(Songs song);
    }

    private static volatile boolean liveRunning;
    private static volatile boolean liveShowing;

    /** Whether the camera beauty effects are on for this live (FaceU gifts need them). */
    public boolean isBeautyEnabled2;

    private boolean living;
    private long liveStartTime;
    private boolean kMusicPrepared;
    private String currentMusicId = "";
    /** The screen recorder the live activity made for this live; null on devices that have none. */
    private RecorderGroup recorderGroup;

    /** The background of a voice live: a dynamic (video) one or a still image. */
    public interface onBackgroupToSurfaceListener {
        void onSurfaceBackground(String dynamicImgUrl, String imgUrl);

        void onSurfaceVisibilityChanged(boolean visible);
    }

    /** Chat lines kept on screen; older ones scroll away. */
    private static final int MAX_CHAT_LINES = 50;

    /** Drawn under the PK area while a PK runs; the PK controller loads its picture. */
    public LianmaiPkBgView pkBgView;
    private FrameLayout pkContainer;
    private FrameLayout bottomContainer;
    private LinearLayout chatList;
    private ScrollView chatScroll;
    private TextView statusView;
    private TextView pausedView;
    private final TargetScreenSurface screenSurface = new TargetScreenSurface("LiveFragment.screen");
    private final TargetScreenSurface screenSurface2 = new TargetScreenSurface("LiveFragment.screen2");
    private final List<Dialog> dialogs = new ArrayList<>();
    private final List<PopupWindow> popups = new ArrayList<>();

    private boolean hostPaused;
    private boolean publishStopped;
    private boolean chatEnabled = true;
    private boolean bottomViewFlag;
    private boolean bottomViewShown = true;
    private boolean stickerVisible;
    private boolean mirrorSwitch;
    private boolean magicLightingEnabled;
    private int magicLightingId;
    private boolean fillLightOn;
    private float fillLightLevel;
    private boolean cameraSurfaceReady;
    private boolean recordConnected;
    private int livingType;
    private int normalCount;
    private int networkQuality;
    private int bottomOffset;
    private String gameText = "";
    private String pkText = "";
    private LinkPkGetPkInfoBean pkInfo;
    private JSONObject member;
    private MultiSyncData lastSync;
    private FaceuGameManager playGameCallBack;
    private ILiveFaceu faceuInterface;
    private onBackgroupToSurfaceListener backgroundToSurfaceListener;

    // the camera preview side: what the live activity and the start request set, and what the
    // end-of-live summary reads back
    private LiveControlListener controlListener;
    private OnControlListener fragmentControlListener;
    private LiveRelayInfo relayInfo;
    private SecretLiveBean secretLiveInfo;
    private String title;
    private String topic;
    private boolean isPrivate;
    private boolean flashSupported;
    private boolean flashEnabled;
    private boolean streaming;
    private boolean streamConnected;
    private boolean micEnabled = true;
    private boolean micChangedByUser;
    private boolean cameraReleased;
    private boolean previewStopped;
    private boolean beautyOn = true;
    private boolean blurring;
    private int cameraFacing = 1;
    private Bitmap coverBitmap;
    // the host's lottery: its setting dialog, opened from the lottery entry while the app's
    // lottery switch is on; a lottery launched from it is running
    private LotterySettingManager lotterySettingManager;
    private TextView lotteryEntry;

    public static LiveFragment newInstance() {
        return new LiveFragment();
    }

    /** Whether the user is live now (started and not stopped). */
    public static boolean isLiveRunning() {
        return liveRunning;
    }

    /** Whether the anchor's live screen is on show. */
    public static boolean isLiveShowing() {
        return liveShowing;
    }

    /** Whether this live screen's live is running. */
    public boolean isLiving() {
        return living;
    }

    /** The server confirmed the start: the live runs from now. */
    public void onLiveStarted() {
        setLiving(true);
    }

    /** The live has stopped. */
    public void onLiveStop() {
        setLiving(false);
    }

    public void setLiving(boolean living) {
        if (living && !this.living) {
            liveStartTime = System.currentTimeMillis();
        }
        this.living = living;
        liveRunning = living;
    }

    /** Seconds since the live started; 0 when it has not. */
    public int getLiveDuration() {
        if (liveStartTime == 0) {
            return 0;
        }
        return (int) ((System.currentTimeMillis() - liveStartTime) / 1000);
    }

    public void setRecorderGroup(RecorderGroup recorderGroup) {
        this.recorderGroup = recorderGroup;
    }

    /** The karaoke panel is about to open its page: the song player gets ready. */
    public void prepareKMusic() {
        kMusicPrepared = true;
    }

    /** The id of the song the anchor picked last in the karaoke panel; empty before any. */
    public String getCurrentMusicName() {
        return currentMusicId;
    }

    /** A song the anchor picked in the karaoke panel goes to the live to be played. */
    public void playSong(Songs song) {
        if (song == null || song.song == null) {
            return;
        }
        currentMusicId = song.song.musicid == null ? "" : song.song.musicid;
        if (fragmentControlListener != null) {
            fragmentControlListener.playSong(song);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.content.Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        // the live screen's container (rl_main) is a RelativeLayout, which would wrap a view added without params
        root.setLayoutParams(new ViewGroup.LayoutParams(match, match));
        pkBgView = new LianmaiPkBgView(context);
        pkBgView.setVisibility(View.GONE);
        root.addView(pkBgView, new FrameLayout.LayoutParams(match, match));
        pkContainer = new FrameLayout(context);
        root.addView(pkContainer, new FrameLayout.LayoutParams(match, match));
        TextView closeButton = new TextView(context);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setText(com.ixvavan.kuaiya.R.string.golive_quit_confirm);
        closeButton.setOnClickListener(v -> {
            if (controlListener != null) {
                controlListener.showCloseDialog(0);
            }
        });
        root.addView(closeButton, new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.END));
        statusView = new TextView(context);
        statusView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams statusLp = new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.END);
        statusLp.topMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
        root.addView(statusView, statusLp);
        chatScroll = new ScrollView(context);
        chatList = new LinearLayout(context);
        chatList.setOrientation(LinearLayout.VERTICAL);
        chatScroll.addView(chatList);
        FrameLayout.LayoutParams chatLp = new FrameLayout.LayoutParams(match, wrap, Gravity.BOTTOM);
        chatLp.bottomMargin = (int) (56 * context.getResources().getDisplayMetrics().density);
        root.addView(chatScroll, chatLp);
        bottomContainer = new FrameLayout(context);
        root.addView(bottomContainer, new FrameLayout.LayoutParams(match, wrap, Gravity.BOTTOM));
        pausedView = new TextView(context);
        pausedView.setTextColor(Color.WHITE);
        pausedView.setText(com.ixvavan.kuaiya.R.string.golive_host_paused);
        pausedView.setVisibility(hostPaused ? View.VISIBLE : View.GONE);
        root.addView(pausedView, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER));
        lotterySettingManager = new LotterySettingManager(requireActivity());
        lotteryEntry = new TextView(context);
        lotteryEntry.setTextColor(Color.WHITE);
        lotteryEntry.setText(com.ixvavan.kuaiya.R.string.golive_lottery);
        lotteryEntry.setVisibility(LiveChoujiangManager.isEnabled() ? View.VISIBLE : View.GONE);
        lotteryEntry.setOnClickListener(v -> lotterySettingManager.open(relayInfo == null ? "" : relayInfo.liveId));
        root.addView(lotteryEntry, new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.START));
        refreshStatus();
        return root;
    }

    /** Whether the screen's views are made. */
    public boolean isReady() {
        return statusView != null && isAdded();
    }

    public ViewGroup getBottomContainer() {
        return bottomContainer;
    }

    public ViewGroup getPkContainer() {
        return pkContainer;
    }

    /** The render target of the camera picture on this screen. */
    public TargetScreenSurface getScreenSurface() {
        return screenSurface;
    }

    /** The render target of the 3D (avatar) layer on this screen. */
    public TargetScreenSurface getScreenSurface2() {
        return screenSurface2;
    }

    public void setFaceuInterface(ILiveFaceu faceuInterface) {
        this.faceuInterface = faceuInterface;
    }

    public void setPlayGameCallBack(FaceuGameManager playGameCallBack) {
        this.playGameCallBack = playGameCallBack;
    }

    public void setBackgroundToSurfaceListener(onBackgroupToSurfaceListener listener) {
        this.backgroundToSurfaceListener = listener;
    }

    /** Puts the content of the close-live dialog; true when the live runs, so quitting ends it. */
    public static boolean setDialogPromptText(LiveFragment fragment, CustomDialogNew dialog, String text) {
        if (dialog != null) {
            dialog.setContent(text);
        }
        return fragment != null && fragment.isLiving();
    }

    /** Tracks a dialog of this screen so closeDialogs can close it. */
    public void addDialog(Dialog dialog) {
        if (dialog != null && !dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public void closeDialogs() {
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    public void closePopups() {
        for (PopupWindow popup : new ArrayList<>(popups)) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
        popups.clear();
    }

    /** The anchor left (or came back to) the app: watchers see a notice meanwhile. */
    public void setHostPaused(boolean paused) {
        hostPaused = paused;
        if (pausedView != null) {
            pausedView.setVisibility(paused ? View.VISIBLE : View.GONE);
        }
    }

    public void setPublishStopped(boolean stopped) {
        publishStopped = stopped;
        refreshStatus();
    }

    /** The live goes on after a pause or a restarted push: no notice, the push counts as running. */
    public void resume() {
        publishStopped = false;
        setHostPaused(false);
        refresh();
    }

    public void refresh() {
        refreshStatus();
        if (chatScroll != null) {
            chatScroll.post(() -> chatScroll.fullScroll(View.FOCUS_DOWN));
        }
    }

    public void hideTipsView() {
        if (bottomContainer != null) {
            bottomContainer.setTag(null);
        }
        if (statusView != null) {
            statusView.setVisibility(View.VISIBLE);
        }
    }

    public void setChatEnabled(boolean enabled) {
        chatEnabled = enabled;
        if (chatScroll != null) {
            chatScroll.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void showMessage(String message) {
        addChatLine(message);
    }

    public void showChatText(BaseChatText chatText) {
        if (chatText != null && chatText.mChatText != null) {
            addChatLine(chatText.mChatText);
        }
    }

    private void addChatLine(CharSequence text) {
        if (chatList == null || TextUtils.isEmpty(text) || !chatEnabled) {
            return;
        }
        TextView line = new TextView(chatList.getContext());
        line.setTextColor(Color.WHITE);
        line.setText(text);
        chatList.addView(line);
        while (chatList.getChildCount() > MAX_CHAT_LINES) {
            chatList.removeViewAt(0);
        }
        refresh();
    }

    public void updateBottomViewState2(boolean show) {
        bottomViewShown = show;
        if (bottomContainer != null) {
            bottomContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Set while the bottom tools are taken over (link and PK panels); the chat moves up then. */
    public void setBottomViewFlag(boolean flag) {
        bottomViewFlag = flag;
        updateBottom(bottomOffset, 0);
    }

    /** The keyboard or a panel covers the bottom of the screen by this many pixels. */
    public void updateBottom(int bottom, int decorViewHeight) {
        bottomOffset = bottom;
        if (chatScroll != null && chatScroll.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) chatScroll.getLayoutParams();
            int base = (int) (56 * chatScroll.getResources().getDisplayMetrics().density);
            lp.bottomMargin = base + Math.max(0, bottom) + (bottomViewFlag && bottomContainer != null ? bottomContainer.getHeight() : 0);
            chatScroll.setLayoutParams(lp);
        }
    }

    public void resetLayoutState() {
        bottomViewFlag = false;
        updateBottom(0, 0);
        updateBottomViewState2(true);
    }

    public void updateLivingType(int livingType) {
        this.livingType = livingType;
        refreshStatus();
    }

    public void updateNormalCount(int normalCount) {
        this.normalCount = normalCount;
        refreshStatus();
    }

    /** Upload quality of the stream as the engine rates it (higher is worse). */
    public void updateNetworkQuality(int quality) {
        networkQuality = quality;
        refreshStatus();
    }

    public void updateMember(JSONObject member) {
        this.member = member;
        if (member != null) {
            int total = member.optInt("total", member.optInt("num", normalCount));
            updateNormalCount(total);
        }
    }

    public void updateLinkState() {
        refreshStatus();
    }

    public void refreshLinkView() {
        if (pkContainer != null) {
            pkContainer.requestLayout();
        }
    }

    public void setPkInfo(LinkPkGetPkInfoBean pkInfo) {
        this.pkInfo = pkInfo;
        updatePkView(pkInfo);
    }

    /** Shows the PK area for this PK; null ends it. */
    public void updatePkView(LinkPkGetPkInfoBean pkInfo) {
        this.pkInfo = pkInfo;
        if (pkBgView != null) {
            pkBgView.setVisibility(pkInfo != null ? View.VISIBLE : View.GONE);
        }
        if (pkInfo == null) {
            pkText = "";
            if (pkContainer != null) {
                pkContainer.removeAllViews();
            }
        }
        refreshStatus();
    }

    public void refreshPkEntry(LinkPkGetPkInfoBean pkInfo) {
        updatePkView(pkInfo);
    }

    public void updatePkProgress(PKActionItem.PKProgress progress) {
        if (progress == null) {
            return;
        }
        pkText = !TextUtils.isEmpty(progress.text) ? progress.text : String.valueOf(progress.score);
        refreshStatus();
    }

    /**
     * A gift of a virtual-image fight: type 1 hit, 0 its animation finished, 2 a gift of the other
     * side. The line goes to the chat; the score is fetched by the PK controller when asked.
     */
    public void handleVirtualFightGift(ChatGift gift, int type, boolean needFetchPkScoreInfo) {
        if (gift == null || type == 0) {
            return;
        }
        if (!TextUtils.isEmpty(gift.title)) {
            addChatLine(gift.title);
        }
    }

    public void onFaceUGameProgress(FaceUGameData gameData) {
        if (gameData == null) {
            return;
        }
        gameText = String.valueOf(gameData.result);
        refreshStatus();
    }

    public void onFaceUGameResult(JSONObject result) {
        gameText = result != null ? result.optString("score", "") : "";
        refreshStatus();
    }

    public void resetFaceuPanels() {
        gameText = "";
        refreshStatus();
    }

    public void setMirrorSwitch(boolean mirror) {
        mirrorSwitch = mirror;
    }

    public void setStickerVisible(boolean previewReady, boolean linked) {
        stickerVisible = previewReady && !linked;
    }

    public void setMagicLightingEnabled(boolean enabled) {
        magicLightingEnabled = enabled;
    }

    public void applyMagicLighting(int id) {
        magicLightingId = id;
        magicLightingEnabled = true;
    }

    /** The fill light of the camera beauty settings, on or off. */
    public void applyAudioSetting(boolean fillLightOn) {
        this.fillLightOn = fillLightOn;
    }

    public void setFillLightLevel(float level) {
        fillLightLevel = level;
    }

    public void onCameraSurfaceReady() {
        cameraSurfaceReady = true;
    }

    /** The screen recorder connected (or lost) its stream; the chat tells the anchor. */
    public void sendRecordStateMessage(boolean connected) {
        if (recordConnected != connected && isAdded()) {
            recordConnected = connected;
            addChatLine(getString(connected ? com.ixvavan.kuaiya.R.string.golive_record_connected : com.ixvavan.kuaiya.R.string.golive_record_disconnected));
        }
    }

    public void refreshRecordState() {
        if (recorderGroup == null) {
            recordConnected = false;
        }
        refreshStatus();
    }

    /** Activity icons, buffs, clubs and image seats come as synced values; the latest one is kept. */
    public void applyActivityIconSync(MultiSyncData data) {
        applySync(data);
    }

    public void applyBuffAndClubSync(MultiSyncData data) {
        applySync(data);
    }

    public void applyImageOccupySync(MultiSyncData data) {
        applySync(data);
    }

    private void applySync(MultiSyncData data) {
        if (data == null || (lastSync != null && data.getTime() < lastSync.getTime())) {
            return;
        }
        lastSync = data;
    }

    /** A lottery that the host launched from the lottery entry is running. */
    public boolean isLotteryActive() {
        return lotterySettingManager != null && lotterySettingManager.isFinished();
    }

    public boolean isLotteryRunning() {
        return isLotteryActive();
    }

    /** The platform ended the live: the reason goes to the chat, the activity leaves the screen. */
    public void onLiveForbidden(PushLiveForbiddenBean bean) {
        setLiving(false);
        if (bean != null && !TextUtils.isEmpty(bean.getReason())) {
            addChatLine(bean.getReason());
        }
    }

    public void showProfileCard(String uid, String displayUid, String name, String liveId, AuchorBean auchor, boolean fromLink) {
        openProfile(uid);
    }

    public void openUserCard(String uid, String displayUid, String name, String customData, AuchorBean auchor, boolean self) {
        openProfile(uid);
    }

    public void showMiniCard(String uid, String displayUid, String name, AuchorBean auchor) {
        openProfile(uid);
    }

    public void showUserMiniCard(String uid, String displayUid, String name, AuchorBean auchor) {
        openProfile(uid);
    }

    public void showUserInfoCard(String uid, String displayUid, String name, AuchorBean auchor) {
        openProfile(uid);
    }

    private void openProfile(String uid) {
        if (getActivity() == null || TextUtils.isEmpty(uid)) {
            return;
        }
        // The profile screen is opened by name, as the fans group does (it lives in another part).
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(getActivity(), "com.bralefen.profile.ta.PersonalActivity");
        intent.putExtra("userid", uid);
        intent.putExtra("from", "live");
        startActivity(intent);
    }

    // The camera preview side (BaseCameraPreviewFragment).

    @Override
    public void setControlListener(LiveControlListener listener) {
        this.controlListener = listener;
    }

    @Override
    public void setFragmentControlListener(OnControlListener listener) {
        this.fragmentControlListener = listener;
    }

    @Override
    public void setRelayInfo(LiveRelayInfo info) {
        this.relayInfo = info;
    }

    @Override
    public void setSecretLiveInfo(SecretLiveBean bean) {
        this.secretLiveInfo = bean;
    }

    @Override
    public void setTitleAndTopic(String title, String topic) {
        this.title = title;
        this.topic = topic;
    }

    @Override
    public void setPrivacy(boolean isPrivate, boolean b) {
        this.isPrivate = isPrivate;
    }

    /** The server started the live liveId with the stream sn: the live runs from now. */
    @Override
    public void startLive(String liveId, String sn, boolean isPrivate) {
        if (relayInfo == null) {
            relayInfo = new LiveRelayInfo();
        }
        relayInfo.liveId = liveId;
        relayInfo.sn = sn;
        relayInfo.isPrivate = isPrivate;
        this.isPrivate = isPrivate;
        onLiveStarted();
    }

    @Override
    public void pauseLive() {
        setHostPaused(true);
    }

    @Override
    public void resumeLive() {
        cameraReleased = false;
        previewStopped = false;
        setHostPaused(false);
    }

    @Override
    public void stopPreview() {
        previewStopped = true;
    }

    @Override
    public void releaseCamera() {
        cameraReleased = true;
    }

    /** Ends the live from the screen: the live activity shows its close dialog. */
    @Override
    public void close() {
        closeDialogs();
        closePopups();
        onLiveStop();
    }

    @Override
    public void switchCamera() {
        if (controlListener != null) {
            controlListener.switchCamera(() -> cameraFacing = cameraFacing == 1 ? 0 : 1);
        }
    }

    @Override
    public void toggleBeauty() {
        beautyOn = !beautyOn;
        isBeautyEnabled2 = beautyOn;
        if (controlListener != null) {
            controlListener.setEffectEnabled(beautyOn);
        }
    }

    @Override
    public void dismissPanel() {
        closePopups();
    }

    @Override
    public void setStreamState(boolean streaming, boolean connected) {
        this.streaming = streaming;
        this.streamConnected = connected;
        setPublishStopped(!streaming && !connected && living);
    }

    @Override
    public void setFlashSupported(boolean supported) {
        flashSupported = supported;
        if (!supported) {
            flashEnabled = false;
        }
    }

    @Override
    public void setFlashEnabled(boolean enabled) {
        flashEnabled = flashSupported && enabled;
    }

    @Override
    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
        if (fragmentControlListener != null) {
            fragmentControlListener.setMicEnabled(enabled);
        }
    }

    @Override
    public void updateMuteState(boolean micOn, boolean changed) {
        micEnabled = micOn;
        micChangedByUser = changed;
    }

    @Override
    public void onBlurStarted() {
        blurring = true;
    }

    @Override
    public void onBlurStoped() {
        blurring = false;
    }

    @Override
    public void setCoverBitmap(Bitmap bitmap) {
        coverBitmap = bitmap;
    }

    /** 1 when the flash is on, else 0. */
    @Override
    public int getFlashMode() {
        return flashEnabled ? 1 : 0;
    }

    /** The numeric live id of the running live; 0 before the start or for a non-numeric id. */
    @Override
    public long getLiveId() {
        if (relayInfo == null || TextUtils.isEmpty(relayInfo.liveId)) {
            return 0;
        }
        try {
            return Long.parseLong(relayInfo.liveId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Seconds the live has run. */
    @Override
    public long getDuration() {
        return getLiveDuration();
    }

    /** 1 when the beauty effects are on, else 0. */
    @Override
    public int getBeautyLevel() {
        return beautyOn ? 1 : 0;
    }

    /** 1 front camera, 0 back camera. */
    @Override
    public int getCameraFacing() {
        return cameraFacing;
    }

    /** The camera in use, as the camera API numbers it (0 back, 1 front). */
    @Override
    public int getCameraId() {
        return cameraFacing == 1 ? 1 : 0;
    }

    // The PK host side: the PK controller puts its bar into the PK area and reports each stage.

    @Override
    public boolean isActive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onPkPrepare() {
        closeDialogs();
        closePopups();
    }

    @Override
    public void onPkViewPrepare() {
        if (pkBgView != null) {
            pkBgView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addPkView(View view) {
        if (pkContainer == null || view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        pkContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onPkViewShown(LinkPkGetPkInfoBean pkInfo) {
        this.pkInfo = pkInfo;
        if (pkBgView != null) {
            pkBgView.setPkInfo(pkInfo);
        }
    }

    @Override
    public void onPkStatusChanged(LinkPkGetPkInfoBean pkInfo) {
        onPkViewShown(pkInfo);
        refreshStatus();
    }

    @Override
    public void onStartPk(LinkPkGetPkInfoBean pkInfo) {
        setPkInfo(pkInfo);
    }

    @Override
    public void onPrepareFinished() {
        refreshStatus();
    }

    @Override
    public void showLoseTip() {
        if (pkBgView != null) {
            pkBgView.setResultMode(true);
        }
    }

    @Override
    public void hideLoseTip() {
        if (pkBgView != null) {
            pkBgView.setResultMode(false);
        }
    }

    @Override
    public LianmaiPkBgView getBgView() {
        return pkBgView;
    }

    @Override
    public void onPkBarLayout(int left, int top) {
        if (pkBgView != null && pkContainer != null) {
            pkBgView.setVideoArea(top, pkContainer.getHeight());
        }
    }

    @Override
    public void onRelease(boolean onlyUI) {
        updatePkView(null);
    }

    @Override
    public void onCountDownStart() {
        if (pkBgView != null) {
            pkBgView.onCountDownStart();
        }
    }

    @Override
    public void onCountDownTick(long leftMillis) {
        if (pkBgView != null) {
            pkBgView.updateCountDown(leftMillis / 1000);
        }
    }

    @Override
    public void onPunishStart() {
        pkText = "";
        refreshStatus();
    }

    @Override
    public void onPunishTick(long leftSeconds) {
        pkText = leftSeconds + "s";
        refreshStatus();
    }

    @Override
    public void onPkFinished() {
        hideLoseTip();
        updatePkView(null);
    }

    @Override
    public AuchorBean getAuchorBean() {
        return UserUtils.getCurrentUser();
    }

    private void refreshStatus() {
        if (statusView == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        text.append(normalCount);
        if (networkQuality > 2) {
            text.append("  ").append(statusView.getContext().getString(com.ixvavan.kuaiya.R.string.golive_network_poor));
        }
        if (publishStopped) {
            text.append("  ").append(statusView.getContext().getString(com.ixvavan.kuaiya.R.string.golive_publish_stopped));
        }
        if (!TextUtils.isEmpty(gameText)) {
            text.append("  ").append(gameText);
        }
        if (!TextUtils.isEmpty(pkText)) {
            text.append("  PK ").append(pkText);
        }
        statusView.setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        liveShowing = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        liveShowing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lotterySettingManager != null) {
            lotterySettingManager.dismissDialog();
            lotterySettingManager.releaseActivity();
        }
        if (living) {
            living = false;
            liveRunning = false;
        }
    }
}
