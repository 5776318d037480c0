/*
 * Drives a swipeable stack of greeting cards. It fetches cards over HTTP and switches the host
 * views between loading, error, empty and card states. It also counts down each card's lifetime,
 * plays a card's voice clip and sends a reply whenever a card is swiped away. The host must hand
 * over its views through the setters before calling initialize, which wires listeners onto the
 * stack and enters the loading state; that state posts the first fetch to the main-thread handler.
 * A right swipe replies with the card's reply text and posts an event with the sender uid, while a
 * left swipe replies with empty content. release sets a flag that the posted runnables and the
 * stack and network callbacks check before touching the views it drops.
 */
package com.bralefen.sayhello.receive;

import android.animation.Animator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.bean.event.Go2ChatDetailEvent;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.audio.ImAudioPlayer;
import com.bralefen.imchat.dealing.AudioLoadListener;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.sayhello.R;
import com.bralefen.sayhello.utils.AnimationUtils;
import com.bralefen.sayhello.view.swipe.SayHelloSwipeStack;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements AudioLoadListener so that voice downloads started by tryPlayVoice report back through
 * onLoadResult.
 */
public class SayHelloSwipeManager implements AudioLoadListener {

    /**
     * Only stores the context; nothing is shown until the view setters and initialize have run.
     */
    public SayHelloSwipeManager(Context context) {
        mContext = context;
        released = false;
    }

    /**
     * Gives each new top card its own play manager, releasing the previous one first so at most
     * one is live. The stack starts disabled in setSwipeStack, and in this code only the
     * onPlayFinished callback registered here enables it, so the like, close and more actions stay
     * inert until a play manager reports it has finished.
     */
    private void attachPlayManager(View view, int position) {
        if (playManager != null) {
            playManager.release();
            playManager = null;
        }
        playManager = new SayHelloSwipePlayManager(mContext, view);
        playManager.setPlayListener(new SayHelloSwipePlayManager.SwipePlayListener() {
            @Override
            public void onPlayFinished() {
                if (swipeStack != null) {
                    swipeStack.setEnabled(true);
                }
            }
        });
        playManager.start();
    }

    /**
     * Marks playback as running and swaps the placeholder for the animated voice indicator; does
     * nothing once release has nulled the player.
     */
    private void playLocalVoice(String s) {
        if(audioPlayer != null) {
            audioPlayer.play(s);
            voicePlaying = true;
            voiceAnimation.playAnimation();
            voiceAnimation.setVisibility(View.VISIBLE);
            noVoiceView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the adapter item at the stack's current position, or null when that position has
     * moved past the last card or after release.
     */
    private SayHelloCardBean getCurrentCard() {
        if (adapter != null && swipeStack != null && swipeStack.getCurrentPosition() <adapter.getCount()) {
            return adapter.getItem(swipeStack.getCurrentPosition());
        }
        return null;
    }

    /**
     * Returns true only when the clip was already cached and playback started. Otherwise it starts
     * a download to the cache path and returns false; playback then waits for onLoadResult, which
     * plays the file only if the card is still the current one.
     */
    private boolean tryPlayVoice(SayHelloCardBean card) {
        if (card == null) {
            return false;
        }
        SayHelloCardBean.Voice voice = card.voice;
        if(voice == null) {
            return false;
        }
        String path = SayHelloMsgDealing.getLocalPath(voice.url);
        File file = new File(path);
        if(file.exists()) {
            playLocalVoice(path);
            return true;
        } else {
            // Not cached yet; playback starts from onLoadResult once the download finishes
            msgDealing.downloadVoice(-1, voice.url, voice.md5, path) ;
        }
        return false;
    }

    private ViewError errorView;
    private View emptyView;
    private ImageView likeButton;
    private ImageView closeButton;
    private SayHelloStackAdapter adapter;
    private SayHelloMsgDealing msgDealing = new SayHelloMsgDealing();
    private SayHelloCardBean currentCard;
    /**
     * Counted up once per tick and never reset when the top card changes, so every card's
     * remaining time is measured against this same counter.
     */
    private long elapsedSeconds = 0;
    /**
     * Bound to the main looper, so the countdown tick and the card fetch both run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TextView countdownView;
    private ImageView moreButton;
    private View actionsView;
    private TextView tipsView;
    private ImAudioPlayer audioPlayer = new ImAudioPlayer();
    private ViewGroup voiceContainer;
    private View loadingView;
    private SayHelloSwipeStack swipeStack;
    private Context mContext;
    private LottieAnimationView loadingAnimation;
    private LottieAnimationView voiceAnimation;
    private View noVoiceView;
    /**
     * Set by setVoicePolicy; when false, voices never autoplay and tapping the voice area only
     * shows disabledToastText.
     */
    private boolean autoPlayEnabled = true;
    private String disabledToastText;
    /**
     * Set once by release and never cleared; deferred runnables and the stack and network
     * callbacks return early on it instead of touching fields release has nulled.
     */
    private boolean released;
    // Ticks once per second to refresh the countdown of the top card
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if(released) {
                return;
            }
            elapsedSeconds++;
            updateCountdown();
        }
    };

    /**
     * Replaced on every top view change and driven by the swipe progress listener.
     */
    private SayHelloSwipePlayManager playManager;

    /**
     * Reporting or blocking the sender dismisses the top card the same way the close button does,
     * through dislikeTopCard.
     */
    private SayHelloMoreDialogManager.SayHelloMoreListener moreListener = new SayHelloMoreDialogManager.SayHelloMoreListener() {
        @Override
        public void onReported() {
            dislikeTopCard();
        }

        @Override
        public void onBlocked() {
            dislikeTopCard();
        }
    };
    /**
     * Lets toggleVoice decide between stopping and starting; cleared by stopVoice.
     */
    private boolean voicePlaying = false;

    /**
     * Re-arms tickRunnable one second ahead on every call; removing the pending one first keeps a
     * single tick loop even though loadCards and the tick both call this. Remaining time is the
     * card's ttl minus elapsedSeconds, clamped at zero: a ttl of 90 after 30 ticks shows 60
     * seconds, after 120 ticks it shows 0. Cards carrying giftInfo, or no current card, hide the
     * countdown.
     */
    private void updateCountdown() {
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, 1000);
        SayHelloCardBean cardBean = getCurrentCard();
        if (cardBean != null && cardBean.giftInfo == null) {
            long l = cardBean.ttl - this.elapsedSeconds;
            if (l < 0) {
                l = 0;
            }
            String text = TimeUtils.formatDuration(l, true);
            if(countdownView != null) {
                countdownView.setVisibility(View.VISIBLE);
                countdownView.setText(text +"后自动销毁");
            }
        } else {
            if(countdownView != null){
                countdownView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posted by showLoadingState so loadCards runs on a later main-loop turn, and skipped if
     * release happened in between.
     */
    private Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            if(released) {
                return;
            }
            loadCards();
        }
    };

    /**
     * Hides every other state and schedules a fetch; removing a pending fetchRunnable first means
     * repeated retry taps before it runs start only one request.
     */
    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        if(loadingAnimation != null) {
            loadingAnimation.playAnimation();
        }
        moreButton.setVisibility(View.GONE);
        actionsView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        handler.removeCallbacks(fetchRunnable);
        handler.post(fetchRunnable);
    }

    /**
     * Resets the voice UI to idle; called on clip completion, top card change, empty stack and
     * clearCardsState. It dereferences voiceAnimation and noVoiceView, so setVoiceViews must have
     * been called first.
     */
    private void stopVoice() {
        voicePlaying = false;
        audioPlayer.stop();
        voiceAnimation.setProgress(0);
        voiceAnimation.cancelAnimation();
        voiceAnimation.setVisibility(View.GONE);
        noVoiceView.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when the network is unavailable or the card request fails; retry is wired in
     * setErrorView.
     */
    private void showErrorState() {
        errorView.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        actionsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        if(loadingAnimation != null) {
            loadingAnimation.cancelAnimation();
        }
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Appends only cards whose id is not already among the cards from the current position to the
     * end, so a refetch does not duplicate unswiped cards. Cards already swiped are not compared,
     * and the incoming list is not checked against itself. Example: with ids A and B at positions
     * 2 and 3 and current position 2, an incoming list B, C adds only C. A negative position adds
     * nothing.
     */
    private void addNewCards(List<SayHelloCardBean> list) {
        List<SayHelloCardBean> listCardBeans = new ArrayList<SayHelloCardBean>();
        int index = swipeStack.getCurrentPosition();
        if(index >= 0) {
            for (int i=0; i<list.size(); i++) {
                SayHelloCardBean bean = list.get(i);
                boolean exist = false;
                for (int j=index; j<adapter.getCount(); j++) {
                    SayHelloCardBean exits = adapter.getItem(j);
                    if (TextUtils.equals(exits.id, bean.id)) {
                        exist = true;
                    }
                }
                if(!exist) {
                    listCardBeans.add(bean);
                }
            }
        }
        if(adapter != null) {
            adapter.addItems(listCardBeans);
        }
    }

    /**
     * The only state that shows the more button and action bar; the loading, error and empty
     * states all hide them.
     */
    private void showCardState() {
        errorView.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        actionsView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if(loadingAnimation != null) {
            loadingAnimation.cancelAnimation();
        }
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Besides switching views it stops the countdown loop, which would otherwise keep re-posting
     * itself every second.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        actionsView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        if(loadingAnimation != null) {
            loadingAnimation.cancelAnimation();
        }
        handler.removeCallbacks(tickRunnable);
        countdownView.setVisibility(View.GONE);
    }

    /**
     * With no network it goes straight to the error state without sending a request. On a
     * successful response with cards it waits two seconds before adding them, re-checking released
     * because release may happen during that delay. An empty list clears the play manager, stack,
     * adapter and voice, then shows the empty state.
     */
    private void loadCards() {
        if(!HttpUtilsLite.isNetworkAvailable(mContext)) {
            showErrorState();
            return;
        }
        ModelRequest<SayHelloListCardBean> modelRequest = new ModelRequest<SayHelloListCardBean>(1, HttpConstant.SayHello.CARD_LIST, new ModelRequestListener<SayHelloListCardBean>() {
            @Override
            public void onAsyncResponse(SayHelloListCardBean sayHelloListCardBean) {
                
            }

            @Override
            public void onFailure(HttpError httpError, int i, String s, SayHelloListCardBean sayHelloListCardBean) {
                if(released) {
                    return;
                }
                showErrorState();
            }

            @Override
            public void onResponse(final SayHelloListCardBean response) {
                if(released) {
                    return;
                }
                if (adapter == null) {
                    showEmptyState();
                    return;
                }
                if(tipsView != null) {
                    tipsView.setText(response.tips);
                }
                if (response != null && !TextUtils.isEmpty(response.missed)) {
                    // A non-empty missed message from the response is shown as a toast before the
                    // cards are handled.
                    ToastUtils.showToast(mContext, response.missed);
                }
                if (response != null && response.list != null && response.list.size() > 0) {
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!released) {
                                addNewCards(response.list);
                                showCardState();
                                updateCountdown();
                            }
                        }
                    }, 2000);
                    return;
                }
                clearCardsState();
                swipeStack.resetStack();
                adapter.clear();
                adapter.notifyDataSetChanged();
                showEmptyState();
            }
        });
        HttpClient.addRequest(modelRequest);
    }

    public void setTipsView(TextView view){
        tipsView = view;
    }

    /**
     * Sets released before nulling fields so pending callbacks return early instead of touching
     * the nulled adapter, stack, buttons and player. After this the instance cannot be initialized
     * again, because msgDealing is null.
     */
    public void release() {
        moreListener = null;
        // Removing both callbacks stops the countdown loop and any queued fetch.
        handler.removeCallbacks(tickRunnable);
        handler.removeCallbacks(fetchRunnable);
        released = true;
        adapter = null;
        swipeStack = null;
        if(likeButton != null) {
            likeButton.animate().cancel();
            likeButton = null;
        }
        if(closeButton != null) {
            closeButton.animate().cancel();
            closeButton = null;
        }
        mContext = null;
        if(playManager != null){
            playManager.release();
        }
        msgDealing.setAudioLoadListener(null);
        msgDealing = null;
        audioPlayer.setOnCompletionListener(null);
        audioPlayer.stop();
        audioPlayer = null;
    }

    /**
     * Should be called before initialize, which reads autoPlayEnabled to choose the initial voice
     * indicator.
     */
    public void setVoicePolicy(boolean autoPlay, String disabledToastText) {
        this.autoPlayEnabled = autoPlay;
        this.disabledToastText= disabledToastText;
    }
    
    /**
     * Requires the swipe stack, voice, loading, error, empty, more button, action bar and
     * countdown views to be set, since the wiring below and the loading and empty states
     * dereference them. It creates the adapter, registers the stack listeners, enters the loading
     * state and hooks clip completion.
     */
    public void initialize() {

        adapter = new SayHelloStackAdapter(mContext);
        // Routes finished voice downloads to onLoadResult.
        msgDealing.setAudioLoadListener(this);
        swipeStack.setAdapter(adapter);

        swipeStack.setSwipeStackListener(new SayHelloSwipeStack.SwipeStackListener() {
            @Override
            public void onViewSwipedToRight(int index) {
                LivingLog.info("hello_dev", "sayhello_request onViewSwipedToRight:" + index);
                if(released) {
                    return;
                }
                // Bounce: scale to 1.2 over 200 ms, then back to 1.0 over 200 ms when that
                // animation ends, cancelling any running animation first.
                if(likeButton != null) {
                    likeButton.animate().cancel();
                    likeButton.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).setListener(new AnimationUtils.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(likeButton != null) {
                                likeButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
                            }
                        }
                    });
                }
                // Replies with the card's own reply text, then posts a Go2ChatDetailEvent with the
                // sender uid when the card has one.
                SayHelloCardBean cardBean = adapter.getItem(index);
                if(cardBean != null){
                    sendReply(cardBean.id, cardBean.reply);
                    if(cardBean.sender != null && !TextUtils.isEmpty(cardBean.sender.uid)){
                        EventBusManager.getInstance().getBus().post(new Go2ChatDetailEvent(cardBean.sender.uid));
                    }
                }
            }

            @Override
            public void onSwipeStarted() {

            }

            @Override
            public void onViewSwipedToLeft(int index) {
                LivingLog.info("hello_dev", "sayhello_request onViewSwipedToLeft:" + index);
                if(released) {
                    return;
                }
                // Same bounce as the like button.
                closeButton.animate().cancel();
                closeButton.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).setListener(new AnimationUtils.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(closeButton != null) {
                            closeButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
                        }
                    }
                });
                // A left swipe sends the card id with empty content.
                if(adapter != null) {
                    SayHelloCardBean cardBean = adapter.getItem(index);
                    if (cardBean != null) {
                        sendReply(cardBean.id, "");
                    }
                }
            }

            @Override
            public void onStackEmpty() {
                if(released) {
                    return;
                }
                stopVoice();
                showEmptyState();
            }

            @Override
            public void onSwipeEnded() {

            }

            @Override
            public void onSwipeCancelled() {

            }
        });
        swipeStack.setTopViewLifecycle(new SayHelloSwipeStack.SwipeTopViewLifecycle() {
            @Override
            public void onTopViewChanged(View view, int position) {
                if(released) {
                    return;
                }
                LivingLog.debug("SayHelloSwipeManager", "onTopViewChanged position:" + position);
                attachPlayManager(view, position);
                stopVoice();
                if (position < 0 || position >= adapter.getCount()) {
                    return;
                }
                currentCard = adapter.getItem(position);
                LivingLog.debug("SayHelloSwipeManager", "onTOpViewChanged currentCardBean:"+ currentCard.toString());
                if (currentCard.hasVoice()) {
                    voiceContainer.setVisibility(View.VISIBLE);
                    if(autoPlayEnabled) {
                        tryPlayVoice(currentCard);
                    }
                } else {
                    voiceAnimation.cancelAnimation();
                    voiceContainer.setVisibility(View.GONE);
                }
            }
        });

        // Forwards drag progress to the current play manager, resetting it to 0 when a drag starts
        // or ends.
        swipeStack.setSwipeProgressListener(new SayHelloSwipeStack.SwipeProgressListener() {
            @Override
            public void onSwipeStart(int position) {
                if(released) {
                    return;
                }
                if(playManager != null) {
                    playManager.setProgress(0f);
                }
            }

            @Override
            public void onSwipeEnd(int position) {
                if(released) {
                    return;
                }
                if(playManager != null) {
                    playManager.setProgress(0f);
                }
            }

            @Override
            public void onSwipeProgress(int position, float progress) {
                if(released) {
                    return;
                }
                if(playManager != null) {
                    playManager.setProgress(progress);
                }
            }
        });

        showLoadingState();
        // When a clip finishes, the indicator returns to idle and voicePlaying is cleared.
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                stopVoice();
            }
            
        });
        // The initial indicator follows the voice policy: the placeholder when autoplay is off,
        // the animation otherwise.
        if(autoPlayEnabled) {
            voiceAnimation.setVisibility(View.VISIBLE);
            noVoiceView.setVisibility(View.GONE);
        } else {
            voiceAnimation.setVisibility(View.GONE);
            noVoiceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Success is ignored and failure only toasts the server message; with no network it toasts and
     * sends nothing, and the reply is not retried.
     */
    public void sendReply(String id, String content){
        if(!HttpUtilsLite.isNetworkAvailable(mContext)){
            ToastUtils.showToastRes(mContext, R.string.network_unavailable);
            return;
        }
        HttpRequest request = new ModelRequest<BaseBean>(1, HttpConstant.SayHello.REPLY, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
                
            }

            @Override
            public void onFailure(HttpError httpError, int i, String s, BaseBean baseBean) {
                ToastUtils.showToast(mContext,s);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                
            }
        });
        request.addPostParameter("id", id);
        request.addPostParameter("content", content);
        HttpClient.addRequest(request);
    }

    public void setActionsView(View view) {
        this.actionsView = view;
    }

    public void setCountdownView(TextView text) {
        this.countdownView = text;
    }


    /**
     * Taps are ignored while the stack is disabled, or when there is no current card or it has no
     * sender; otherwise it opens the dialog whose report and block actions reach moreListener.
     */
    public void setMoreButton(ImageView view) {
        this.moreButton = view;
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(swipeStack != null && !swipeStack.isEnabled()) {
                    return;
                }
                SayHelloCardBean bean = getCurrentCard();
                if (bean == null || bean.sender == null) {
                    return;
                }
                new SayHelloMoreDialogManager(mContext, bean.sender.getUid(), moreListener).show();
            }
        });
    }

    /**
     * Swipes the top card left through the stack and logs an analytics event; does nothing while
     * the stack is disabled or has no child views.
     */
    private void dislikeTopCard(){
        if(!swipeStack.isEnabled()){
            return;
        }
        if(swipeStack.getChildCount() == 0){
            return;
        }
        if(swipeStack != null) {
            swipeStack.swipeTopViewToLeft();
        }
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "hello_closecard_reply");
    }

    /**
     * Mirror of dislikeTopCard toward the right, with its own analytics event.
     */
    private void likeTopCard(){
        if(!swipeStack.isEnabled()){
            return;
        }
        if(swipeStack.getChildCount() == 0){
            return;
        }
        if(swipeStack != null) {
            swipeStack.swipeTopViewToRight();
        }
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "hello_likecard_reply");
    }

    /**
     * Cancels any scale animation left running on the button before wiring taps to dislikeTopCard.
     */
    public void setCloseButton(ImageView view) {
        this.closeButton = view;
        closeButton.animate().cancel();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dislikeTopCard();
            }


        });
    }

    /**
     * The state methods null-check loadingAnimation because this lookup yields null when the
     * loading view lacks that child.
     */
    public void setLoadingView(View view) {
        this.loadingView = view;
        loadingAnimation = (LottieAnimationView) loadingView.findViewById(R.id.loading_lottie);
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
    }

    /**
     * Retry re-enters the loading state, which posts a new fetch.
     */
    public void setErrorView(ViewError view) {
        this.errorView = view;
        this.errorView.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingState();
            }
        });
    }

    /**
     * Starts from the cached file or a fresh download of currentCard's voice; tryPlayVoice returns
     * false on a null card.
     */
    private void toggleVoice() {
        if(voicePlaying) {
            stopVoice();
        } else {
            tryPlayVoice(currentCard);
        }
    }

    /**
     * The container is the tap target; noVoiceView is the placeholder shown whenever no clip is
     * playing.
     */
    public void setVoiceViews(ViewGroup view, LottieAnimationView iv, View noVoiceView){
        this.voiceContainer = view;
        this.voiceAnimation = iv;
        voiceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!autoPlayEnabled) {
                    ToastUtils.showToastWithFlag(mContext, disabledToastText, false);
                    return;
                }
                toggleVoice();
            }
        });
        this.noVoiceView = noVoiceView;
    }

    public void setLikeButton(ImageView view) {
        this.likeButton = view;
        likeButton.animate().cancel();
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likeTopCard();
            }
        });
    }

    /**
     * Starts disabled so the like, close and more actions are ignored until a play manager reports
     * onPlayFinished.
     */
    public void setSwipeStack(SayHelloSwipeStack view) {
        this.swipeStack = view;
        swipeStack.setEnabled(false);
        swipeStack.setAllowSwipe(true);
    }

    /**
     * Resets the play manager, empties the stack and stops voice; the audioPlayer check skips
     * stopVoice once release has nulled the player.
     */
    public void clearCardsState() {
        if(playManager != null) {
            playManager.reset();
        }
        if(swipeStack!= null) {
            swipeStack.clearStack();
        }
        if(audioPlayer != null) {
            stopVoice();
        }
    }

    /**
     * Plays a finished download only if it succeeded and its url still matches the current card's
     * voice, so a clip for a card already swiped away is dropped; the what code is not examined.
     */
    @Override
    public void onLoadResult(boolean success, int what, String url, String path) {
        if(url == null || path == null) {
            return;
        }
        if(currentCard == null || currentCard.voice == null) {
            return;
        }
        if(url.equals(currentCard.voice.url)){
            if(audioPlayer != null && success){
                playLocalVoice(path);
            }
        }
    }
}
