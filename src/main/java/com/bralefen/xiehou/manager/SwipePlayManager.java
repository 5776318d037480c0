/*
 * Drives one swipeable card in a stacked feed: it plays the card's live stream in the card's
 * player view, polls the server for the room's current state, replays a few history chat messages,
 * and on first use runs a swipe-guide animation. A caller builds it with the card view and
 * adapter, sets the feed card and listener, then calls start(). resume() rebuilds the player and
 * restarts polling; stop() tears down playback and timers; destroy() reports watch time and clears
 * its view, data and listener references. All timers share one Handler, and a generation counter
 * lets stop() cut off poll callbacks still in flight. SEI data from the stream switches the card's
 * background and anchor avatar.
 */
package com.bralefen.xiehou.manager;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.bean.Relay;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.bralefen.xiehou.R;
import com.bralefen.xiehou.adapter.XiehouChatAdapter;
import com.bralefen.xiehou.adapter.XiehouStackAdapter;
import com.bralefen.xiehou.bean.FeedCardBean;
import com.bralefen.xiehou.bean.HistoryMsgBean;
import com.bralefen.xiehou.sei.SeiBean;
import com.bralefen.xiehou.sei.SeiManager;
import com.bralefen.xiehou.utils.AnimationUtils;
import com.bralefen.xiehou.utils.XiehouUtils;
import com.bralefen.xiehou.view.SwipeStackItemView;
import com.lidroid.xutils.BaseBean;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class SwipePlayManager {

    /**
     * Fired from four places: right away by start() once the guide was already shown, at the end
     * of the scale bounce, when the delayed guide finds the manager stopped, and on every stop().
     */
    public interface SwipePlayListener {
        /**
         * 引导动画结束或播放停止时回调
         */
        void onSwipeComplete();
    }

    private FeedCardBean feedCard;
    private IQHVCPlayerAdvanced player;
    private SwipeStackItemView itemView;
    private SeiManager seiManager;
    public XiehouChatAdapter chatAdapter;
    private Context context;
    /**
     * Queue of at most five history messages; showNextMessage() pops from the front, one per
     * second, until it is empty.
     */
    public List<HistoryMsgBean.MessagesBean> pendingMessages;
    /**
     * Set by stop() and cleared by resume(); while true, a poll that sees a new stream identity
     * only updates the feed card and does not restart the player, and the delayed guide skips its
     * animation.
     */
    private boolean stopped;
    /**
     * Set only by destroy(); poll, history and cover-fade callbacks check it first so a response
     * arriving after teardown does nothing.
     */
    private boolean released;
    private SwipePlayListener listener;
    public RecyclerView chatRecyclerView;

    private SeiBean lastSeiBean;

    /**
     * Bound to the looper of the constructing thread, so the manager must be built on a thread
     * that has one; player callbacks for SEI and video size are posted here so their work runs on
     * that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * Delay before the next poll in milliseconds; starts at 2 seconds and is replaced by the
     * server's "interval" value times 1000, so an interval of 5 gives 5000.
     */
    private long pollInterval = 2000;
    /**
     * Incremented by startPolling() and stop(); a poll captures the value at send time and
     * reschedules itself only if it still matches, so a response to a request sent before stop()
     * ends the loop instead of reviving it.
     */
    private int pollGeneration;
    private XiehouStackAdapter stackAdapter;
    /**
     * Last applied show mode and description; a poll reapplies the overlay only when either
     * differs. stop() sets the mode to null so the first poll after a restart always reapplies.
     */
    private String lastShowMode = "";
    private String lastDesc="";
    /**
     * Wall-clock entry time for the reported start timestamp; the elapsed-realtime copy below
     * measures duration so clock changes do not skew watch time.
     */
    private long enterTime;
    private long enterElapsedTime;

    /**
     * Scheduled poll step; the released check stops a poll already queued on the handler from
     * sending a request after destroy().
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (released) return;
            pollLiveInfo();
        }
    };

    /**
     * The view must be a SwipeStackItemView, or the cast throws ClassCastException. The adapter is
     * refreshed when SEI data brings a new background.
     */
    public SwipePlayManager(Context context, View view, XiehouStackAdapter adapter) {
        this.itemView = (SwipeStackItemView) view;
        this.context = context;
        this.stackAdapter = adapter;
    }

    /**
     * Hides the show-mode overlay and clears its two animation views, but only those still
     * animating.
     */
    private void resetOverlayViews() {
        itemView.showModeView.setVisibility(View.INVISIBLE);
        if (itemView.showModeView.firstAnimView.isAnimating()) itemView.showModeView.firstAnimView.clearAnimation();
        if (itemView.showModeView.secondAnimView.isAnimating()) itemView.showModeView.secondAnimView.clearAnimation();
    }

    /**
     * "派对房" and "PK" set their own icon and show the description; "语音秀场" only hides the overlay;
     * any other value, including the empty string optString returns for a missing field, also
     * hides it and stops the speaking animation. The values are recorded afterwards so the poll
     * can skip unchanged repeats.
     */
    private void applyShowMode(String show_mode,String desc) {
        switch (show_mode) {
            case "派对房":
                itemView.showModeView.iconView.setImageResource(R.drawable.xiehou_room_dijiao);
                showDesc(desc);
                break;
            case "PK":
                itemView.showModeView.iconView.setImageResource(R.drawable.xiehou_pk_dijiao);
                showDesc(desc);
                break;
            case "语音秀场":
                resetOverlayViews();
                break;
            default:
                resetOverlayViews();
                itemView.anchorAvatarView.stopSpeakingAnim();
                break;
        }
        lastShowMode = show_mode;
        lastDesc = desc;
    }

    /**
     * Showing a description also stops the avatar's speaking animation; it restarts when the
     * volume listener next reports a level above zero.
     */
    private void showDesc(String desc) {
        itemView.showModeView.setVisibility(View.VISIBLE);
        itemView.showModeView.descView.setText(desc);
        Log.d("wbb", "xiehou---------setViewAndAnim:1 "+desc);
        itemView.anchorAvatarView.stopSpeakingAnim();
    }

    /**
     * One poll round: fetch the room's current info for this card's liveId, update the overlay and
     * stream identity from it, then queue the next round. Failures and JSON errors still
     * reschedule, so the loop keeps running until stop() or destroy() changes the generation.
     */
    private void pollLiveInfo() {
        final int generation = pollGeneration;
        HttpRequest request = new ModelRequest(0, "https://" + HttpConstant.HOST + "/j/live/currentInfo", new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
                if (released) return;
                try {
                    JSONObject jsonObject = new JSONObject(response.data);
                    String sn = jsonObject.optString("sn");
                    String usign = jsonObject.optString("usign");
                    // optInt returns 0 when the key is missing.
                    int intervalSeconds = jsonObject.optInt("interval");
                    pollInterval = intervalSeconds * 1000;
                    String show_mode = jsonObject.optString("showMode");
                    // When showExtend is absent, desc keeps its value from the previous poll, so
                    // only a show-mode change triggers a redraw.
                    JSONObject descObj = jsonObject.optJSONObject("showExtend");
                    if(descObj != null){
                        desc = descObj.optString("desc");
                    }
                    if (!TextUtils.equals(lastShowMode, show_mode) || !TextUtils.equals(lastDesc,desc)) {
                        if (descObj != null) {
                            desc=descObj.optString("desc");
                        }
                        applyShowMode(show_mode,desc);
                    }
                    // A changed sn or usign means the stream identity moved; both are written back
                    // into the feed card because startPlayer() reads its data source from there.
                    if (feedCard != null && feedCard.feed != null) {
                        boolean snChange = !TextUtils.equals(feedCard.feed.sn, sn);
                        boolean usignChange = !TextUtils.equals(feedCard.relay.getUsign(), usign);
                        if (snChange || usignChange) {
                            feedCard.feed.sn = sn;
                            feedCard.relay.setUsign(usign);
                            if (!stopped) {
                                restartPlayer();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so a parse failure still queues the next poll.
                if (generation == pollGeneration) handler.postDelayed(pollRunnable, pollInterval);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                if (generation == pollGeneration) handler.postDelayed(pollRunnable, pollInterval);
            }
        });
        // Without a feed the request goes out with no liveId.
        if(null!=feedCard&&null!=feedCard.feed){
            request.addGetParameter("liveId", feedCard.feed.relateid);
        }
        HttpClient.send(request);
    }

    /**
     * Player setup is not reused: the old instance is stopped and released before a new one is
     * built from the current feed card.
     */
    private void restartPlayer(){
        releasePlayer();
        startPlayer();
    }

    /**
     * Builds a new player bound to the card's player view and data source, wires every listener,
     * then prepares asynchronously; playback begins in onPrepared. If the feed card or its feed is
     * null, the exception is caught below, the player is released and nothing plays.
     */
    private void startPlayer() {
        QHVCPlayer qhvcPlayer = new QHVCPlayer(context);
        player = qhvcPlayer;
        itemView.playerView.setPlayer(qhvcPlayer);
        itemView.playerView.onPlay();
        player.setDisplay(itemView.playerView);
        player.setOnBufferingUpdateListener(new IQHVCPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int handle, int percent) {
            }
        });
        try {
            Map<String, Object> options = new HashMap<>();
            // The test schedule URL is always used in the test environment; in production the
            // option is set only when a URL is present, otherwise the player's own default
            // applies.
            if (HttpConstant.IS_TEST_ENV) {
                options.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrlTest);
            } else if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.scheduleUrl)) {
                options.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrl);
            }
            // SEI analysis must be on for onSeiMeta to fire, which feeds the background and avatar
            // logic.
            options.put("com.qihoo.videocloud.QHVCPlayer.enableAnalyzeSei", Boolean.TRUE);
            options.put("com.qihoo.videocloud.QHVCPlayer.schedule_encode_type", "h264");
            String sn = feedCard.feed.sn;
            Relay relay = feedCard.relay;
            player.setDataSource(0, sn, relay.channel, relay.getUsign(), options);
        } catch (Exception e) {
            LivingLog.d("TAG", "setDataSource", e);
            releasePlayer();
            return;
        }
        // The SEI manager is a shared instance; it is reset and given a fresh dispatcher on every
        // start so data from a previous stream is not replayed into this card.
        if (seiManager == null) {
            seiManager = SeiManager.getInstance();
        }
        seiManager.reset();
        seiManager.setDispatchSei(new SeiManager.DispatchSei() {
            @Override
            public void onDispatch(int type, @Nullable SeiBean bean) {
                // Only dispatch type 1 is acted on; the bean is kept and applied to the background
                // at once.
                if (type == 1) {
                    lastSeiBean = bean;
                    applySeiInfo(lastSeiBean);
                }
            }
        });
        player.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // The surface is resumed before start() so the first decoded frame has a live
                // surface to render into.
                if (itemView != null && itemView.playerView != null) {
                    itemView.playerView.resumeSurface();
                }
                player.start();
            }
        });
        player.setOnSeiMetaListener(new IQHVCPlayerAdvanced.OnSeiMetaListener() {
            @Override
            public void onSeiMeta(int handle, long timestamp, byte[] data) {
                // SEI bytes arrive on the player's callback thread; parsing is moved to the
                // handler so the dispatch that touches views runs there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seiManager != null) {
                            seiManager.parseSei(data);
                        }
                    }
                });
            }
        });
        try {
            // Drives the avatar's speaking animation from audio volume: any level above zero
            // starts it, zero stops it. A rejected registration is logged and setup continues.
            player.setOnAudioVolumeListener(new IQHVCPlayerAdvanced.OnAudioVolumeListener() {
                @Override
                public void onAudioVolume(int handle, int volume) {
                    if (volume > 0) {
                        itemView.anchorAvatarView.startSpeakingAnim();
                    } else {
                        itemView.anchorAvatarView.stopSpeakingAnim();
                    }
                }
            }, 500L);
        } catch (IllegalArgumentException e) {
            LivingLog.d("TAG", "IllegalArgumentException", e);
        }
        player.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int handle, int width, int height) {
                // The aspect ratio is width over height, so a 720 by 1280 stream gives 0.5625; the
                // view is made visible only once a size is known.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (itemView != null && itemView.playerView != null) {
                            itemView.playerView.setVideoRatio((float) width / height);
                            itemView.playerView.setDisplayMode(1);
                            itemView.playerView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        player.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            @Override
            public void onInfo(int handle, int what, int extra) {
                // Codes 2001 and 2013 are ignored; 2010 renders one frame only while the player is
                // not paused, 2014 pauses the surface, and 2012 schedules the cover fade.
                if (what != 2001 && what != 2013) {
                    if (what == 2010) {
                        if (itemView != null && itemView.playerView != null
                                && player != null && !player.isPaused()) {
                            itemView.playerView.render_proc(1L, 0L);
                        }
                    } else if (what == 2014) {
                        if (itemView != null && itemView.playerView != null) {
                            itemView.playerView.pauseSurface();
                        }
                    } else if (what == 2012) {
                        // 首帧出现后淡出封面，派对房保留封面
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (released) {
                                    return;
                                }
                                if (itemView != null && itemView.coverView != null) {
                                    // Any running cover animation is cancelled first so the 300 ms
                                    // fade to alpha 0 is not fought by an earlier one; stop()
                                    // later restores alpha 1.
                                    itemView.coverView.animate().cancel();
                                    if (feedCard != null
                                            && !TextUtils.equals(feedCard.feed.showMode, "派对房")) {
                                        itemView.coverView.animate().alpha(0f).setDuration(300);
                                        LivingLog.log("wbbb", "coverView__" + feedCard.feed.showMode);
                                    }
                                }
                            }
                        }, 300);
                    }
                }
            }
        });
        player.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
            @Override
            public boolean onError(int handle, int what, int extra) {
                // Returning false leaves error handling to the player's default behaviour.
                return false;
            }
        });
        try {
            // A state error here shows a toast instead of crashing.
            player.prepareAsync();
        } catch (IllegalStateException e) {
            ToastUtils.showToast(context, "prepareAsync 异常");
        }
    }

    /**
     * Removing any queued poll before posting a new one keeps only one poll loop per manager; the
     * bumped generation also silences replies to requests still in flight.
     */
    private void startPolling() {
        if (handler != null) {
            pollGeneration++;
            handler.removeCallbacks(pollRunnable);
            handler.post(pollRunnable);
        }
    }

    public FeedCardBean getFeedCard() {
        return feedCard;
    }

    /**
     * Public so other code can cancel the message ticker; it just advances to the next queued
     * message.
     */
    public Runnable messageRunnable = new Runnable() {
        @Override
        public void run() {
            showNextMessage();
        }
    };

    /**
     * Watch time is computed before any field is cleared because the event needs context, feedCard
     * and the entry timestamps. For example, entering at 10000 ms elapsed and destroying at 75500
     * ms reports 65 seconds, with integer division dropping the remainder; missing feed or author
     * fields are sent as empty strings.
     */
    public void destroy() {
        long currentTimeMillis = SystemClock.elapsedRealtime();
        long watchTime = (currentTimeMillis - enterElapsedTime) / 1000;
        EventAgentWrapper.onLivingWatchTimeEvent(context,"meet",enterTime/1000,watchTime,feedCard!=null&&feedCard.feed!=null?feedCard.feed.relateid:"","nearby",-1,feedCard!=null&&feedCard.author!=null?feedCard.author.uid:"", -1, "","");
        // Set before stop() so callbacks already queued see the manager as gone while the rest of
        // teardown runs.
        released = true;
        stop();
        itemView = null;
        feedCard = null;
        pendingMessages = null;
        chatAdapter = null;
        chatRecyclerView = null;
        listener = null;
        context = null;
    }


    private String desc="";
    /**
     * Needs setFeedCard() first, since the player, poll and history request all read the feed
     * card. The guide runs only once across managers, because the flag checked here is set when
     * the guide fires; otherwise the listener is told immediately.
     */
    public void start() {
        if (!XiehouUtils.isSwipeGuideShown()) {
            scheduleSwipeAnimation();
        } else {
            if (listener != null) {
                listener.onSwipeComplete();
            }
        }
        startPlayer();
        startPolling();
        loadHistoryMessages();
        enterTime = System.currentTimeMillis();
        enterElapsedTime = SystemClock.elapsedRealtime();
    }

    /**
     * Resets SEI state, resumes the overlay animations and rebuilds the player from scratch;
     * queued history messages continue, but history is not reloaded.
     */
    public void resume() {
        if (seiManager != null) {
            seiManager.reset();
        }
        if (itemView != null) {
            itemView.showModeView.firstAnimView.resumeAnimation();
            itemView.showModeView.secondAnimView.resumeAnimation();
        }
        stopped = false;
        releasePlayer();
        startPlayer();
        showNextMessage();
        startPolling();
    }

    /**
     * Blanks the relay's usign_ext before storing the card; the card itself is then shared and
     * mutated by the poll.
     */
    public void setFeedCard(FeedCardBean feedCard) {
        if (feedCard.relay != null) {
            feedCard.relay.setUsign_ext("");
        }
        this.feedCard = feedCard;
    }

    public void setListener(SwipePlayListener listener) {
        this.listener = listener;
    }

    /**
     * Releases the player, hides overlays and guide views, restores the card's position, rotation,
     * scale and cover alpha, and cancels polling and the message ticker. It always calls
     * onSwipeComplete, so a guide cut short still completes for the listener.
     */
    public void stop() {
        if (seiManager != null) {
            seiManager.reset();
        }
        lastShowMode = null;
        if(itemView != null){
            resetOverlayViews();
            itemView.anchorAvatarView.stopSpeakingAnim();
        }
        stopped = true;
        releasePlayer();
        if (listener != null) {
            listener.onSwipeComplete();
        }
        if (itemView != null && itemView.coverView != null) {
            itemView.coverView.setAlpha(1f);
        }
        if (itemView != null) {
            itemView.clearAnimation();
            itemView.setX(0);
            itemView.setRotation(0);
            itemView.setScaleX(1f);
            itemView.setScaleY(1f);

            if (itemView.scaleGuideView != null) itemView.scaleGuideView.setVisibility(View.INVISIBLE);
            if (itemView.leftGuideView != null) itemView.leftGuideView.setVisibility(View.INVISIBLE);
            if (itemView.rightGuideView != null) itemView.rightGuideView.setVisibility(View.INVISIBLE);
        }

        if (handler != null) {
            pollGeneration++;
            handler.removeCallbacks(pollRunnable);
            handler.removeCallbacks(messageRunnable);
        }
    }

    /**
     * Maps the card's rotation ratio to the swipe indicators: a negative ratio shows the left one,
     * a positive ratio the right one, zero hides both. Strength is three times the magnitude,
     * capped at 1, so -0.2 gives alpha and scale 0.6 on the left and 0.5 gives the full 1 on the
     * right.
     */
    public void onSwipeProgress(float rotationRatio) {
        if(itemView==null){
            return;
        }
        if (rotationRatio < 0) {
            float progress = Math.abs(rotationRatio) * 3;
            if (progress > 1) progress = 1;

            itemView.leftSwipeIndicator.setAlpha(progress);
            itemView.leftSwipeIndicator.setScaleX(progress);
            itemView.leftSwipeIndicator.setScaleY(progress);

            itemView.rightSwipeIndicator.setAlpha(0f);
            itemView.rightSwipeIndicator.setScaleX(0f);
            itemView.rightSwipeIndicator.setScaleY(0f);

        } else if(rotationRatio > 0) {
            float progress = Math.abs(rotationRatio) * 3;
            if (progress > 1) progress = 1;

            itemView.leftSwipeIndicator.setAlpha(0f);
            itemView.leftSwipeIndicator.setScaleX(0f);
            itemView.leftSwipeIndicator.setScaleY(0f);

            itemView.rightSwipeIndicator.setAlpha(progress);
            itemView.rightSwipeIndicator.setScaleX(progress);
            itemView.rightSwipeIndicator.setScaleY(progress);

        } else {
            itemView.leftSwipeIndicator.setAlpha(0f);
            itemView.leftSwipeIndicator.setScaleX(0f);
            itemView.leftSwipeIndicator.setScaleY(0f);

            itemView.rightSwipeIndicator.setAlpha(0f);
            itemView.rightSwipeIndicator.setScaleX(0f);
            itemView.rightSwipeIndicator.setScaleY(0f);
        }
    }

    /**
     * Requests history for this room; on a non-empty reply it installs a fresh chat adapter and
     * starts the one-per-second ticker. The request is sent only when a feed is present.
     */
    private void loadHistoryMessages() {
        HttpRequest request = new ModelRequest<HistoryMsgBean>(0, HttpConstant.Other.XIEHOU_HISTORY_MESSAGES, new ModelRequestListener<HistoryMsgBean>() {
            @Override
            public void onAsyncResponse(HistoryMsgBean historyMsgBean) {

            }

            @Override
            public void onResponse(HistoryMsgBean response) {
                if (released) return;
                if (response != null) {
                    List<HistoryMsgBean.MessagesBean> result = response.messages;
                    if (result != null && result.size() > 0) {
                        chatAdapter = new XiehouChatAdapter(context);
                        chatRecyclerView = itemView.chatListView;
                        chatRecyclerView.setAdapter(chatAdapter);
                        chatAdapter.clear();
                        // subList is a view on the response list, so removing its head in
                        // showNextMessage() also removes that item from the backing list.
                        if(response.messages.size() > 5) {
                            pendingMessages = response.messages.subList(0,5);
                        }else {
                            pendingMessages = response.messages;
                        }
                        showNextMessage();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, HistoryMsgBean response) {
            }
        });
        if(null!=feedCard&&null!=feedCard.feed){
            request.addGetParameter("rid", feedCard.feed.relateid);
            HttpClient.send(request);
        }
    }

    /**
     * Reads "st" and "bg" from the SEI content: an "st" of 1 shows the background loaded from "bg"
     * with a placeholder plus the author's avatar, and notifies the stack adapter; any other
     * value, including a missing one read as 0, hides both.
     */
    private void applySeiInfo(SeiBean bean) {
        int actionType = bean.content.optInt("st", 0);
        String coverUrl = bean.content.optString("bg", "");
        ImageView coverView = itemView.backgroundView;
        if (coverView == null) return;
        if (itemView.anchorAvatarView == null) return;
        if (actionType == 1) {
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(itemView.backgroundView, R.drawable.xiehou_cover_placeholder, R.drawable.xiehou_cover_placeholder, R.drawable.xiehou_cover_placeholder, coverUrl, "store");
                itemView.anchorAvatarView.setVisibility(View.VISIBLE);
                itemView.anchorAvatarView.setAvatar("", feedCard.author.avatar);
                stackAdapter.notifyDataSetChanged();
            }
        } else {
            coverView.setVisibility(View.INVISIBLE);
            itemView.anchorAvatarView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancels any pending tick before popping, so calls from resume() and the history reply never
     * create two tickers.
     */
    private void showNextMessage() {
        handler.removeCallbacks(messageRunnable);
        if (pendingMessages != null && pendingMessages.size() > 0) {
            HistoryMsgBean.MessagesBean msg = pendingMessages.remove(0);
            if (chatAdapter != null) {
                chatAdapter.addMessage(msg);
            }
            simulateSwipe();
            handler.postDelayed(messageRunnable, 1000);
        }
    }

    /**
     * Feeds a synthetic down, move and up straight to the list, dragging from y 0 to y -300 at x
     * 0, so the list scrolls as if a finger moved it. The events are recycled afterwards because
     * they come from the MotionEvent pool.
     */
    private void simulateSwipe() {
        if (chatRecyclerView == null) return;

        long downTime = SystemClock.uptimeMillis();
        float x = 0;
        float downY = 0;
        float moveY = -300; // slide up

        MotionEvent down = MotionEvent.obtain(
                downTime, downTime, MotionEvent.ACTION_DOWN, x, downY, 0);
        MotionEvent move = MotionEvent.obtain(
                downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, moveY, 0);
        MotionEvent up = MotionEvent.obtain(
                downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, moveY, 0);

        chatRecyclerView.onTouchEvent(down);
        chatRecyclerView.onTouchEvent(move);
        chatRecyclerView.onTouchEvent(up);

        down.recycle();
        move.recycle();
        up.recycle();
    }

    /**
     * After one second the guide is marked shown, then runs unless the manager stopped in between.
     * The full chain of right, left and scale phases takes six 500 ms steps, three seconds, before
     * onSwipeComplete.
     */
    private void scheduleSwipeAnimation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XiehouUtils.setSwipeGuideShown(true);
                if (!stopped) {
                    animateSwipeRight();
                } else {
                    if (listener != null) {
                        listener.onSwipeComplete();
                    }
                }
            }
        }, 1000);
    }

    /**
     * x(50f) is an absolute position, not an offset; the return step sets x back to 0, matching
     * the reset in stop(). Cancelling first stops an earlier animation on the view from overriding
     * this one.
     */
    private void animateSwipeRight() {
        if (itemView != null) {
            if (itemView != null && itemView.rightGuideView != null) {
                itemView.rightGuideView.setVisibility(View.VISIBLE);
            }
            itemView.animate().cancel();
            itemView.animate()
                    .x(50f)
                    .rotation(5f)
                    .setDuration(500)
                    .setListener(new AnimationUtils.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (itemView != null) {
                                itemView.animate()
                                        .x(0f)
                                        .rotation(0f)
                                        .setDuration(500)
                                        .setListener(new AnimationUtils.AnimationEndListener() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                if (itemView != null && itemView.rightGuideView != null) {
                                                    itemView.rightGuideView.setVisibility(View.INVISIBLE);
                                                }
                                                animateSwipeLeft();
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * Mirror of the right swipe, to x -50 with -5 degrees, then hands off to the scale bounce.
     */
    private void animateSwipeLeft() {
        if (itemView != null) {
            if (itemView != null && itemView.leftGuideView != null) {
                itemView.leftGuideView.setVisibility(View.VISIBLE);
            }
            itemView.animate().cancel();
            itemView.animate()
                    .x(-50f)
                    .rotation(-5f)
                    .setDuration(500)
                    .setListener(new AnimationUtils.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (itemView != null) {
                                itemView.animate()
                                        .x(0f)
                                        .rotation(0f)
                                        .setDuration(500)
                                        .setListener(new AnimationUtils.AnimationEndListener() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                if (itemView != null && itemView.leftGuideView != null) {
                                                    itemView.leftGuideView.setVisibility(View.INVISIBLE);
                                                }
                                                animateScaleBounce();
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * Shrinks the card to 90% and back over one second, then hides the guide and reports
     * completion. Each step checks itemView again because destroy() may have cleared it
     * mid-animation.
     */
    private void animateScaleBounce() {
        if (itemView != null) {
            if (itemView != null && itemView.scaleGuideView != null) {
                itemView.scaleGuideView.setVisibility(View.VISIBLE);
            }
            itemView.animate().cancel();
            itemView.animate()
                    .scaleX(0.9f)
                    .scaleY(0.9f)
                    .setDuration(500)
                    .setListener(new AnimationUtils.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (itemView != null) {
                                itemView.animate()
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .setDuration(500)
                                        .setListener(new AnimationUtils.AnimationEndListener() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                if (itemView != null && itemView.scaleGuideView != null) {
                                                    itemView.scaleGuideView.setVisibility(View.INVISIBLE);
                                                }
                                                if (listener != null) {
                                                    listener.onSwipeComplete();
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * Safe to call with no player. Rendering stops before the player is stopped, SEI state is
     * reset, and the reference is cleared so listeners that check player see no instance.
     */
    private void releasePlayer() {
        if (player != null) {
            if (itemView != null && itemView.playerView != null) {
                itemView.playerView.stopRender();
            }
            if (seiManager != null) {
                seiManager.reset();
            }
            player.stop();
            player.release();
            player = null;
        }
    }
}
