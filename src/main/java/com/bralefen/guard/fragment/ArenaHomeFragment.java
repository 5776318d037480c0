/*
 * Runs the arena ranking home screen: a leaderboard paged from the ARENA_HOME endpoint, the user's
 * own power, level, score and rank, a season countdown, and overlay panels for challenge
 * opponents, fight records, award details and synced awards. The host activity's
 * MyVirtualViewModel drives the record dot and refreshes the list after a PK screen closes.
 * onViewCreated binds views and listeners once, because rootView is cached, and onResume either
 * builds the list or refreshes it from the top. The list pages both ways using upOffset and
 * downOffset. Every home response goes through updateHome, which restarts the self-rescheduling
 * countdown.
 */
package com.bralefen.guard.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvavan.kuaiya.R;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.WeakHandler;
import com.bralefen.embroidered.views.VideoGiftPlayView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.guard.callbacks.OnClickRewardListener;
import com.bralefen.guard.callbacks.OnItemClickListener;
import com.bralefen.guard.dialog.VirtualGuardDialog;
import com.bralefen.guard.model.ArenaAwardBean;
import com.bralefen.guard.model.ArenaAwardItemBean;
import com.bralefen.guard.model.ArenaChallengeBean;
import com.bralefen.guard.model.ArenaHomeBean;
import com.bralefen.guard.model.ArenaRankListBean;
import com.bralefen.guard.model.ArenaRecordBean;
import com.bralefen.guard.model.ArenaState;
import com.bralefen.guard.model.ArenaSyncAwardBean;
import com.bralefen.guard.model.H5RouteBean;
import com.bralefen.guard.model.MyVirtualViewModel;
import com.bralefen.guard.view.ArenaAwardView;
import com.bralefen.guard.view.ArenaChallengeView;
import com.bralefen.guard.view.ArenaRecordView;
import com.bralefen.guard.view.ArenaSyncAwardView;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SpannableStringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

import java.util.HashMap;

/**
 * Implements WeakHandler.IHandler so that countdown ticks posted to the main-looper handler come
 * back through handleMessage and call refreshCountdown.
 */
public class ArenaHomeFragment extends Fragment implements WeakHandler.IHandler {
    private LinearLayout myInfoLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout scoreLayout;
    private RelativeLayout rankLayout;
    private ViewLoading loadingView;
    private ViewError errorView;
    private ImageView ruleView;
    private TextView powView;
    private TextView levelView;
    private TextView scoreLabel;
    private TextView scoreView;
    private TextView rankLabel;
    private TextView rankView;
    private TextView countdownView;
    private TextView recordButton;
    private TextView challengeButton;
    private VideoGiftPlayView buttonEffectView;
    private LinearLayout awardButton;
    private TextView awardTextView;
    private TextView rewardTextView;
    private RecyclerListViewWrapper listWrapper;
    private ArenaHomeAdapter homeAdapter;
    private TextView bubbleView;
    private TextView myPositionButton;
    private TextView topButton;
    private MyVirtualViewModel viewModel;
    private ImageView recordDot;
    private ArenaRecordView recordView;
    private ArenaChallengeView challengeView;
    private ArenaSyncAwardView syncAwardView;
    private ArenaAwardView awardView;
    private ArenaPKFragment pkFragment;
    private View rootView;
    /**
     * Event parameter maps are reused across clicks and cleared before each event, so only the
     * single "name" entry of the current click is sent.
     */
    private HashMap<String, String> rewardEventParams = new HashMap<>();
    private HashMap<String, String> itemEventParams = new HashMap<>();
    /**
     * Set by the my-position button and sent as the myPosition query flag on the next refresh;
     * scrollToMyPosition clears it once a successful refresh has delivered rows.
     */
    private boolean scrollToMine = false;
    /**
     * Both panel adapters are created with the fragment rather than with the view, so they keep
     * their data and listeners when the cached view is reattached.
     */
    private ArenaChallengeAdapter challengeAdapter = new ArenaChallengeAdapter();
    private ArenaRecordAdapter recordAdapter = new ArenaRecordAdapter();
    /**
     * Remember whether the challenge and record panels were opened; hideChallenge and hideRecord
     * reset them, and bindChallengeListeners and bindRecordListeners use them to reopen and reload
     * a panel after rebinding.
     */
    private boolean challengeShown;
    private boolean recordShown;
    private LinearLayoutManager layoutManager;
    /**
     * upOffset is the server offset of the first row currently in the list, and 0 means the top is
     * loaded so upward loading stops; downOffset is the offset sent by the next downward page.
     */
    private int upOffset = 0;
    private int downOffset = 0;

    /**
     * Keeps only one upward request in flight; loadMore returns early while it is true.
     */
    boolean isLoadingUp = false;

    /**
     * Null until the first home response that carries myInfo; onResume uses it to choose between
     * initList and scrollToTop, and most button handlers ignore clicks or only show a message
     * while it is null.
     */
    private ArenaHomeBean.MyInfoBean myInfo;

    /**
     * Shared by the home, challenge and record adapters. A non-empty uid always opens the profile.
     * The event is logged only when eventId is non-empty, and only "arena_home_othersinfo" gets a
     * "name" parameter of "mine" or "others", depending on whether the uid is the logged-in
     * user's.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(String uid, String eventId) {
            if (!TextUtils.isEmpty(uid)) {
                if (!TextUtils.isEmpty(eventId)) {
                    if (TextUtils.equals(eventId, "arena_home_othersinfo")) {
                        itemEventParams.clear();
                        if (TextUtils.equals(uid, UserUtilsLite.getUid())) {
                            itemEventParams.put("name", "mine");
                        } else {
                            itemEventParams.put("name", "others");
                        }
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), eventId, itemEventParams);
                    } else {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), eventId);
                    }
                }
                openUserInfo(uid);
            }
        }
    };

    /**
     * seasonEndTime is a deadline on the SystemClock.elapsedRealtime scale in milliseconds, set by
     * setSeasonTime; offSeason mirrors the last myInfo.offSeason passed to it.
     */
    private long seasonEndTime = 0;
    private boolean offSeason = false;
    /**
     * Last formatted countdown text. refreshCountdown compares against it to skip redundant
     * setText calls, the challenge button's off-season toast shows it, and the record adapter
     * reads it through getCountdownText.
     */
    private String countdownCache = null;
    /**
     * Handler on the main looper, so countdown ticks and delayed refreshes run on the UI thread;
     * onDestroy removes pending COUNTDOWN_MSG ticks.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private final int COUNTDOWN_MSG = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the host activity rather than this fragment, so the LiveData observed below is
        // shared with any other component that gets MyVirtualViewModel from the same activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(MyVirtualViewModel.class);
        viewModel.getPushStateMapLiveData().observe(this, new Observer<HashMap<String, Boolean>>() {
            @Override
            public void onChanged(HashMap<String, Boolean> stringBooleanHashMap) {
                // The "record" entry of the push-state map decides whether the red dot on the
                // record button is shown.
                if (stringBooleanHashMap != null) {
                    boolean recordState = stringBooleanHashMap.get("record");
                    recordDot.setVisibility(recordState ? View.VISIBLE : View.GONE);
                }
            }
        });
        viewModel.getArenaStateLiveData().observe(this, new Observer<ArenaState>() {
            @Override
            public void onChanged(ArenaState arenaState) {
                if (arenaState != null) {
                    switch (arenaState) {
                        // Both destroyed states scroll to the top and refresh the leaderboard.
                        // Only the WITHREFRESH variant rebinds the visible panels' listeners, and
                        // because challengeShown and recordShown are still true for an open panel,
                        // the rebinding also reloads that panel's list.
                        case ARENA_PK_DESTORYED:
                        case ARENA_PK_DESTORYED_WITHREFRESH:
                            //重新绑定挑战和记录面板的监听
                            if (arenaState == ArenaState.ARENA_PK_DESTORYED_WITHREFRESH) {
                                if (challengeView != null && challengeView.getVisibility() == View.VISIBLE) {
                                    bindChallengeListeners();
                                }
                                if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
                                    bindRecordListeners();
                                }
                            }
                            //滚动到顶部，刷新当前列表
                            scrollToTop();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, which is why onViewCreated guards
        // most lookups with null checks: listeners are attached only the first time a field is
        // found.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.aqd, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending countdown ticks so refreshCountdown no longer reschedules itself after
        // the fragment is destroyed.
        handler.removeMessages(COUNTDOWN_MSG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume builds and loads the list. Later resumes, once a response has set
        // myInfo, reset to the top and reload the first page instead.
        if (myInfo == null) {
            initList();
        } else {
            scrollToTop();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myInfoLayout = view.findViewById(R.id.br8);
        bottomLayout = view.findViewById(R.id.d7q);
        scoreLayout = view.findViewById(R.id.ck8);
        rankLayout = view.findViewById(R.id.a73);
        if (loadingView == null) {
            loadingView = view.findViewById(R.id.ha);
            // Both state views get the same dark background colour as the list wrapper's loading
            // view set further down.
            loadingView.setBackgroundResource(com.qihoo.qchat.R.color.color_gray_04050a);
        }
        if (errorView == null) {
            errorView = view.findViewById(R.id.h_);
            errorView.setBackgroundResource(com.qihoo.qchat.R.color.color_gray_04050a);
            // Retry swaps the error view for the loading view and asks the wrapper to refresh,
            // which runs loadPage again.
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    listWrapper.refresh();
                }
            });
        }
        recordDot = view.findViewById(R.id.d0s);
        powView = view.findViewById(R.id.anz);
        powView.setTypeface(GlobalFunctionsLite.getTypeface());
        levelView = view.findViewById(R.id.brq);
        levelView.setTypeface(GlobalFunctionsLite.getTypeface());
        scoreLabel = view.findViewById(R.id.daz);
        scoreView = view.findViewById(R.id.db0);
        scoreView.setTypeface(GlobalFunctionsLite.getTypeface());
        rankLabel = view.findViewById(R.id.czs);
        rankView = view.findViewById(R.id.czu);
        rankView.setTypeface(GlobalFunctionsLite.getTypeface());
        countdownView = view.findViewById(R.id.dvw);
        if (recordButton == null) {
            recordButton = view.findViewById(R.id.d10);
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three bottom buttons check the network first and show the
                    // network-disabled toast instead of opening a panel.
                    if (!HttpUtilsLite.isNetworkAvailable(getContext())) {
                        ToastUtils.showToast(getContext(), com.qihoo.qchat.R.string.network_disabled);
                        return;
                    }
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "arena_home_record");
                    showRecord();
                }
            });
        }
        if (challengeButton == null) {
            challengeButton = view.findViewById(R.id.dlm);
            challengeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HttpUtilsLite.isNetworkAvailable(getContext())) {
                        ToastUtils.showToast(getContext(), com.qihoo.qchat.R.string.network_disabled);
                        return;
                    }
                    // Clicks are ignored until myInfo is loaded. Off-season needs both the
                    // response flag and the field copied by setSeasonTime; refreshCountdown runs
                    // first so countdownCache holds the current text for the toast. A negative
                    // amount shows the daily-limit message; otherwise the challenge panel opens
                    // and loads.
                    if (myInfo != null) {
                        if (myInfo.offSeason && offSeason) {
                            refreshCountdown();
                            ToastUtils.showMessage(getContext(), "当前赛季已结束\n 距离下一赛季开启还有：" + countdownCache, false);
                        } else if (myInfo.amount < 0) {
                            ToastUtils.showMessage(getContext(), "已达今日上限，请明日再来", false);
                        } else {
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "arena_home_challenge");
                            showChallenge();
                        }
                    }
                }
            });
        }
        ImageView challengeBackground = view.findViewById(R.id.dlk);
        buttonEffectView = view.findViewById(R.id.dll);
        if (awardButton == null) {
            awardButton = view.findViewById(R.id.d7c);
            awardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HttpUtilsLite.isNetworkAvailable(getContext())) {
                        ToastUtils.showToast(getContext(), com.qihoo.qchat.R.string.network_disabled);
                        return;
                    }
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "arena_home_award");
                    showAward(UserUtilsLite.getUid());
                }
            });
            // The synced-award request is sent only when awardButton is first bound, so once per
            // fragment instance rather than on every view re-creation.
            requestSyncAward();
        }
        awardTextView = view.findViewById(R.id.d7e);
        rewardTextView = view.findViewById(R.id.d7d);
        if (listWrapper == null) {
            listWrapper = view.findViewById(R.id.d1h);
            // The wrapper's own error-view refresh button reloads through loadPage; the empty-view
            // jump click does nothing.
            listWrapper.getLoadingView().setBackgroundResource(com.qihoo.qchat.R.color.color_gray_04050a);
            listWrapper.setListener(new RecyclerListViewWrapper.Listener() {
                @Override
                public void onErrorViewRefreshClick(View view) {
                    if (listWrapper != null) {
                        listWrapper.refresh();
                    }
                }

                @Override
                public void onEmptyViewJumpClick(View view) {

                }
            });
        }
        if (myPositionButton == null) {
            myPositionButton = view.findViewById(R.id.cds);
            myPositionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //没有排名时只提示，不刷新列表
                    if (myInfo != null && !myInfo.inRank) {
                        if (myInfo.offSeason) {
                            ToastUtils.showMessage(AppEnvLite.getContext(), "上赛季无排名", false);
                        } else {
                            ToastUtils.showMessage(AppEnvLite.getContext(), "挑战一次后获得排名", false);
                        }
                        return;
                    }
                    // The flag must be set before doRefresh because loadPage reads it for the
                    // myPosition parameter, and onResponse calls scrollToMyPosition when it is
                    // still set.
                    scrollToMine = true;
                    listWrapper.getLoadingView().setVisibility(View.VISIBLE);
                    listWrapper.doRefresh(false, true);
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "arena_home_mylocation");
                }
            });
        }
        if (topButton == null) {
            topButton = view.findViewById(R.id.k6);
            topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "arena_home_top");
                    scrollToTop();
                }
            });
        }
        //气泡提示
        bubbleView = view.findViewById(R.id.czq);
        if (ruleView == null) {
            ruleView = view.findViewById(R.id.d_4);
            ruleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the rule page in the in-app H5 view with sharing turned off; a missing
                    // ruleUrl or myInfo makes the click do nothing.
                    if (myInfo != null && !TextUtils.isEmpty(myInfo.ruleUrl)) {
                        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(myInfo.ruleUrl);
                        inner.setShowShare(false);
                        inner.start();
                    }
                }
            });
        }
        if (recordView == null) {
            recordView = view.findViewById(R.id.d0p);
            // The record panel reuses the fragment-level adapter. Its retry button reloads only
            // the record list, and its close button clears recordShown.
            recordView.recyclerView.setAdapter(recordAdapter);
            recordAdapter.setOnItemClickListener(itemClickListener);
            recordView.errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestRecordList();
                }
            });
            recordView.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRecord();
                }
            });
            // On first binding recordShown is false, so this only installs the revenge callback
            // and does not open the panel.
            bindRecordListeners();
        }
        // Wired like the record panel: retry reloads the opponent list, close clears
        // challengeShown, and bindChallengeListeners installs the refresh and challenge callbacks.
        if (challengeView == null) {
            challengeView = view.findViewById(R.id.ww);
            challengeView.recyclerView.setAdapter(challengeAdapter);
            challengeAdapter.setOnItemClickListener(itemClickListener);
            challengeView.errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestChallengeList();
                }
            });
            challengeView.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideChallenge();
                }
            });
            bindChallengeListeners();
        }
        if (awardView == null) {
            awardView = view.findViewById(R.id.de6);
            // Daily and section reward rows open the same detail view inside the award panel.
            awardView.dayRewardAdapter.setOnItemClickListener(new ArenaAwardAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ArenaAwardItemBean bean, View view) {
                    showAwardDetail(bean);
                }
            });
            awardView.sectionRewardAdapter.setOnItemClickListener(new ArenaAwardAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ArenaAwardItemBean bean, View view) {
                    showAwardDetail(bean);
                }
            });
        }
        if (syncAwardView == null) {
            syncAwardView = view.findViewById(R.id.dnl);
            // Reward rows in the synced-award panel open that panel's own detail view.
            syncAwardView.rewardAdapter.setOnItemClickListener(new ArenaAwardAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ArenaAwardItemBean bean, View view) {
                    showSyncAwardDetail(bean);
                }
            });
        }
    }

    private void updateHome(ArenaHomeBean respons) {
        // Runs after every successful refresh, downward page and upward page, so the header always
        // reflects the latest response. A response without myInfo sets the field to null but
        // leaves every view as it was.
        myInfo = respons.myInfo;
        if (myInfo != null) {
            myInfoLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            scoreLayout.setVisibility(View.VISIBLE);
            rankLayout.setVisibility(View.VISIBLE);
            listWrapper.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.VISIBLE);
            myPositionButton.setVisibility(View.VISIBLE);
            topButton.setVisibility(View.VISIBLE);
            ruleView.setVisibility(View.VISIBLE);
            // Converts the server's end time to a device deadline before refreshCountdown reads
            // seasonEndTime and offSeason.
            setSeasonTime(respons.time, myInfo.periodEndTime, myInfo.offSeason);
            powView.setText(myInfo.pow);
            levelView.setText(String.valueOf(myInfo.level));
            scoreView.setText(myInfo.score);
            rankView.setText(myInfo.rank);
            if (myInfo.showBubble) {
                bubbleView.setVisibility(View.VISIBLE);
            } else {
                bubbleView.setVisibility(View.GONE);
            }
            refreshCountdown();
            countdownView.setVisibility(View.VISIBLE);
            // Off-season: the button is greyed and says the season has ended, the labels switch to
            // last-season score and rank, the challenge, record and synced-award panels and the
            // reward text are hidden, and the button animation stops.
            if (myInfo.offSeason) {
                challengeButton.setText("当前赛季已结束");
                challengeButton.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_ffffff_alpha50));
                challengeButton.setBackgroundResource(R.drawable.bsu);
                //提示文字
                scoreLabel.setText("上赛季积分");
                rankLabel.setText("上赛季排名");
                //隐藏挑战、奖励文字、到账奖励和记录，停止按钮动画
                challengeView.setVisibility(View.GONE);
                rewardTextView.setVisibility(View.GONE);
                syncAwardView.setVisibility(View.GONE);
                recordView.setVisibility(View.GONE);
                buttonEffectView.stop();
            } else {
                // Daily limit reached: same greyed style, but the score and rank labels are left
                // as they were, since only the branch below resets them.
                if (myInfo.amount < 0) {
                    challengeButton.setText("开始挑战");
                    challengeButton.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_ffffff_alpha50));
                    challengeButton.setBackgroundResource(R.drawable.bsu);
                    buttonEffectView.stop();
                } else {
                    challengeButton.setText("开始挑战");
                    challengeButton.setTextColor(0xFFFFFFFF);
                    challengeButton.setBackgroundColor(Color.TRANSPARENT);
                    scoreLabel.setText("积分");
                    rankLabel.setText("排名");
                    // The effect starts only when it is not already playing, so repeated
                    // updateHome calls from paging do not restart it. It also needs the
                    // buttonEffect config with Android data.
                    if (!buttonEffectView.isPlaying()) {
                        //按钮动画未在播放时开始播放
                        if (myInfo.buttonEffect != null && myInfo.buttonEffect.getAndroid() != null) {
                            buttonEffectView.play(myInfo.buttonEffect.getAndroid().getUrl(), myInfo.buttonEffect.getAndroid().getMd5(), 0, myInfo.buttonEffect.getAndroid().getWidth(), myInfo.buttonEffect.getAndroid().getHeight());
                        }
                    }
                }
            }
            // rewardStatus 1 or 2 tints the award text yellow; any other value tints it grey.
            if (myInfo.rewardStatus == 1 || myInfo.rewardStatus == 2) {
                awardTextView.setTextColor(getContext().getResources().getColor(com.qihoo.qchat.R.color.color_yellow_fee9bc));
            } else {
                awardTextView.setTextColor(getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_8c98a3));
            }
            if (!TextUtils.isEmpty(myInfo.rewardShowText)) {
                rewardTextView.setText(myInfo.rewardShowText);
                rewardTextView.setVisibility(View.VISIBLE);
            } else {
                rewardTextView.setText("");
                rewardTextView.setVisibility(View.GONE);
            }
            // Hides an open challenge panel once the daily limit is reached, including during the
            // season, but challengeShown is left unchanged.
            if (myInfo.amount < 0) {
                challengeView.setVisibility(View.GONE);
            }
            // Shows or clears a drawable on the right side of the award text; the zeros mean no
            // drawable for the other sides.
            if (myInfo.showBeanIcon) {
                awardTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.b1d, 0);
            } else {
                awardTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    private void openPk(String defendId, boolean revenge, String fightId, String month) {
        // One ArenaPKFragment instance is reused; its arguments are replaced on every call.
        // fightId and month are included only when non-empty.
        if (pkFragment == null) {
            pkFragment = new ArenaPKFragment();
        }
        Bundle args = new Bundle();
        args.putString("defendId", defendId);
        args.putBoolean("revenge", revenge);
        if (!TextUtils.isEmpty(fightId)) {
            args.putString("fightId", fightId);
        }
        if (!TextUtils.isEmpty(month)) {
            args.putString("month", month);
        }
        pkFragment.setArguments(args);
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            // The fragment is added with the "arenapk" tag and pushed on the back stack only when
            // no fragment with that tag is present, so a second call while a PK screen is open
            // adds nothing.
            if (getActivity().getSupportFragmentManager().findFragmentByTag("arenapk") == null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.ew4, pkFragment, "arenapk");
                transaction.addToBackStack("arenapk");
                transaction.commit();
            }
        }
    }

    /**
     * Hides the challenge, record and award panels without touching challengeShown or recordShown.
     * refreshCountdown passes its offSeason value, so the record dot is hidden only when an
     * off-season countdown ends.
     */
    private void hideAllPanels(boolean needHideDot) {
        challengeView.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        awardView.setVisibility(View.GONE);
        if (needHideDot) {
            recordDot.setVisibility(View.GONE);
        }
    }

    private void hideChallenge() {
        // Clearing the flag before hiding stops bindChallengeListeners from reopening this panel
        // after a PK screen closes.
        challengeShown = false;
        challengeView.setVisibility(View.GONE);
    }

    private void hideRecord() {
        // Clearing the flag stops bindRecordListeners from reopening this panel later.
        recordShown = false;
        recordView.setVisibility(View.GONE);
    }

    private void bindChallengeListeners() {
        // Called on first binding and again after a PK screen is destroyed with refresh. It
        // replaces the refresh-button and challenge callbacks, then reloads the panel if it was
        // showing.
        challengeView.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "arena_challengewindow_refresf");
                requestChallengeList();
            }
        });
        challengeAdapter.setOnChallengeListener(new ArenaChallengeAdapter.OnChallengeListener() {
            @Override
            public void onChallenge(ArenaChallengeBean.UserInfoListBean bean) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "arena_challengewindow_challenge");
                if (bean != null && null != bean.uid) {
                    // A normal challenge opens PK against the row's uid with revenge false and no
                    // fight id or month; rows with a null uid are ignored.
                    openPk(bean.uid, false, null, null);
                }
            }
        });

        if (challengeShown) {
            showChallenge();
        }
    }

    /**
     * 初始化排行榜列表
     */
    private void initList() {
        // Each call creates a new layout manager and adapter, registers the wrapper callbacks,
        // adds the upward-load scroll listener and starts a refresh. onResume calls it only while
        // myInfo is null.
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.n6));
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The adapter's load-more footer forwards to the wrapper, which calls the loadMore of the
        // RefreshListener registered below for the next downward page.
        homeAdapter = new ArenaHomeAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadMoreRequested(View view, AdapterLoadingView adapterLoadingView, boolean isEnabled, boolean isSuccess) {
                listWrapper.onLoadMoreRequested(view, adapterLoadingView, isEnabled, isSuccess);
            }
        }, getContext());
        homeAdapter.setOnItemClickListener(itemClickListener);
        // The treasure icon on a ranking row opens the award panel for that row's uid, logging
        // whether it is the user's own row.
        homeAdapter.setOnClickRewardListener(new OnClickRewardListener() {
            @Override
            public void onRewardClick(ArenaRankListBean bean) {
                if (!HttpUtilsLite.isNetworkAvailable(getContext())) {
                    ToastUtils.showToast(getContext(), com.qihoo.qchat.R.string.network_disabled);
                    return;
                }
                if (null != bean) {
                    rewardEventParams.clear();
                    if (TextUtils.equals(bean.uid, UserUtilsLite.getUid())) {
                        rewardEventParams.put("name", "mine");
                    } else {
                        rewardEventParams.put("name", "others");
                    }
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "arena_home_treasure", rewardEventParams);
                    showAward(bean.uid);
                }
            }
        });
        listWrapper.getSwipeLayout().setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.transparent));
        listWrapper.getEmptyView().setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.transparent));
        listWrapper.getErrorView().setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.transparent));
        // loadPage serves refreshes, including scrollToTop and my-position jumps, and loadMore
        // serves downward pages. Upward pages are requested separately by the fragment's own
        // loadMore.
        listWrapper.setupList(layoutManager, homeAdapter, new RecyclerListViewWrapper.RefreshListener() {
            @Override
            public void loadPage(final RecyclerListViewWrapper.RefreshCallback refreshCallback, boolean fromCache) {
                final ModelRequest<ArenaHomeBean> mModelRequest = new ModelRequest<>(0, HttpConstant.VirtualPK.ARENA_HOME, new ModelRequestListener<ArenaHomeBean>() {
                    @Override
                    public void onAsyncResponse(final ArenaHomeBean response) {
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, ArenaHomeBean errorData) {
                        // Failure hides the loading view and shows the error view only when no
                        // myInfo has ever been loaded, so a failed refresh keeps the existing
                        // screen.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            loadingView.setVisibility(View.GONE);
                            listWrapper.showRefreshing();
                            if (null == myInfo) {
                                errorView.setVisibility(View.VISIBLE);
                            }
                            if (refreshCallback != null) {
                                //刷新不成功，无数据展示
                                refreshCallback.onRefreshed(errorData, false, false);
                            }
                        }
                    }

                    @Override
                    public void onResponse(ArenaHomeBean response) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            loadingView.setVisibility(View.GONE);
                            listWrapper.showRefreshing();
                            boolean more = false;
                            // Only a response with at least one row counts as data. A null
                            // response or an empty list reports success with no data and shows the
                            // error view if nothing was loaded before.
                            if (response != null && response.list != null && response.list.size() > 0) {
                                errorView.setVisibility(View.GONE);
                                more = response.more;
                                if (more && response.list == null) {
                                    more = false;
                                } else if (response.list.size() == 0) {
                                    more = false;
                                }
                                updateHome(response);
                                // A refresh replaces the rows, so the downward cursor moves to
                                // the end of this page, as after a loadMore.
                                downOffset = response.offset;
                                // The first row's server position is offset minus row count. A
                                // response with offset 60 and 20 rows gives upOffset 40, so the
                                // next upward load asks for offset 20 with 20 rows.
                                upOffset = response.offset - response.list.size();
                                refreshCallback.onRefreshed(response, true, more);
                                // The scroll happens after onRefreshed so the adapter already
                                // holds the new rows when getScrollPosition is asked.
                                if (scrollToMine) {
                                    scrollToMyPosition();
                                }
                                LivingLog.logInfo("ArenaHomeFragment", "isScrollToMyPosition:" + scrollToMine);
                            } else {
                                if (null == myInfo) {
                                    errorView.setVisibility(View.VISIBLE);
                                }
                                refreshCallback.onRefreshed(null, true, false);
                            }
                        }
                    }
                });
                mModelRequest.addGetParameter("pageSize", String.valueOf(20));
                // Refresh asks for the 20 rows ending at upOffset, clamped at 0. After scrollToTop
                // upOffset is 0, giving offset 0; with upOffset 45 the request starts at 25.
                int off = upOffset - 20;
                if (off < 0) {
                    off = 0;
                }
                mModelRequest.addGetParameter("offset", off + "");
                // Sends the scrollToMine flag as myPosition, so a my-position refresh can get a
                // page chosen by the server, whose offset then resets both cursors.
                mModelRequest.addGetParameter("myPosition", scrollToMine ? "true" : "false");
                HttpClient.addRequest(mModelRequest);
            }

            @Override
            public void loadMore(final RecyclerListViewWrapper.RefreshCallback refreshCallback) {
                final ModelRequest<ArenaHomeBean> mModelRequest = new ModelRequest<>(0, HttpConstant.VirtualPK.ARENA_HOME, new ModelRequestListener<ArenaHomeBean>() {
                    @Override
                    public void onAsyncResponse(final ArenaHomeBean response) {
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, ArenaHomeBean errorData) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (refreshCallback != null) {
                                // A downward failure reports failure with the more flag left true.
                                refreshCallback.onMoreLoaded(errorData, false, true);
                            }
                        }
                    }

                    @Override
                    public void onResponse(ArenaHomeBean response) {
                        boolean more;
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (refreshCallback != null && response != null) {
                                more = response.more;
                                // A downward page advances only downOffset; upOffset still marks
                                // the first row, so upward loading is unaffected.
                                downOffset = response.offset;
                                refreshCallback.onMoreLoaded(response, true, more);
                                // The header is updated after the wrapper has appended the rows,
                                // using whatever myInfo this page carries.
                                updateHome(response);
                            } else {
                                refreshCallback.onMoreLoaded(null, true, false);
                            }
                        }
                    }
                });
                mModelRequest.addGetParameter("pageSize", String.valueOf(20));
                mModelRequest.addGetParameter("offset", downOffset + "");
                HttpClient.addRequest(mModelRequest);
            }
        }, itemDecoration);
        listWrapper.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //停止滚动且接近顶部时，向上加载
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isNearTop(recyclerView)) {
                        loadMore();
                    }
                }
            }
        });
        if (listWrapper != null) {
            listWrapper.refresh();
        }
    }

    private void bindRecordListeners() {
        recordAdapter.setOnFuChouListener(new ArenaRecordAdapter.OnFuChouListener() {
            @Override
            public void onFuChou(ArenaRecordBean.UserInfoListBean bean) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "arena_recordwindow_revenge");
                if (bean != null && null != bean.uid) {
                    openPk(bean.uid, bean.canRevenge, bean.fightId, bean.month);
                }
            }

            @Override
            public String getCountdownText() {
                return countdownCache;
            }
        });

        if (recordShown) {
            showRecord();
        }
    }

    private void loadMore() {
        LivingLog.logInfo("ArenaHomeFragment", "loadUp,updOffset:" + upOffset);
        // Skips the request while another upward load is pending or when upOffset is 0, meaning
        // the first loaded row is already the top of the ranking.
        if (isLoadingUp) {
            return;
        }
        if (upOffset == 0) {
            return;
        }
        isLoadingUp = true;
        final ModelRequest<ArenaHomeBean> mModelRequest = new ModelRequest<>(0, HttpConstant.VirtualPK.ARENA_HOME, new ModelRequestListener<ArenaHomeBean>() {
            @Override
            public void onAsyncResponse(final ArenaHomeBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ArenaHomeBean errorData) {
                isLoadingUp = false;
            }

            @Override
            public void onResponse(ArenaHomeBean response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (response != null && response.list != null && response.list.size() > 0) {
                        boolean more = response.more;
                        if (more && response.list == null) {
                            more = false;
                        }
                        // The header is refreshed from this page too, and upOffset moves to the
                        // first row of the new page before the rows are prepended with
                        // addHeadItems.
                        updateHome(response);
                        LivingLog.logInfo("ArenaHomeFragment", "respons.offset:" + response.offset + ",count:" + response.count + ",upOffset:" + upOffset);
                        upOffset = response.offset - response.list.size();
                        homeAdapter.addHeadItems(response.list);
                    }
                    // The in-flight flag is cleared here only while the activity is alive, and
                    // unconditionally on failure.
                    isLoadingUp = false;
                }
            }
        });
        // The page ends exactly at upOffset: with upOffset 12 the request is offset 0 with 12
        // rows, and with upOffset 45 it is offset 25 with 20 rows, so no row already shown is
        // requested again.
        int count = 20;
        count = Math.min(count, upOffset);
        mModelRequest.addGetParameter("pageSize", String.valueOf(count));
        int offset = upOffset - 20;
        if (offset < 0) {
            offset = 0;
        }
        mModelRequest.addGetParameter("offset", offset + "");
        mModelRequest.addGetParameter("myPosition", scrollToMine ? "true" : "false");
        HttpClient.addRequest(mModelRequest);
    }

    /**
     * Loads the reward info for the given uid. Failure swaps loading for the error view and toasts
     * the server message if any; success hands the bean and uid to bindAward.
     */
    private void requestAward(String uid) {
        final ModelRequest<ArenaAwardBean> modelRequest = new ModelRequest<>(0, HttpConstant.VirtualPK.ARENA_AWARD, new ModelRequestListener<ArenaAwardBean>() {
            @Override
            public void onAsyncResponse(final ArenaAwardBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ArenaAwardBean errorData) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    awardView.loadingView.setVisibility(View.GONE);
                    awardView.errorView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showMessage(getContext(), msg, false);
                    }
                }
            }

            @Override
            public void onResponse(ArenaAwardBean response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    bindAward(response, uid);
                }
            }
        });
        modelRequest.addGetParameter("uid", uid);
        HttpClient.addRequest(modelRequest);
    }

    private void requestChallengeList() {
        // The panel is put into its loading state and scrolled to the top before each request, so
        // refresh, retry and reopening all start from the same view.
        challengeView.loadingView.setVisibility(View.VISIBLE);
        challengeView.errorView.setVisibility(View.GONE);
        challengeView.recyclerView.scrollToPosition(0);
        final ModelRequest<ArenaChallengeBean> modelRequest = new ModelRequest<>(0, HttpConstant.VirtualPK.ARENA_CHALLENGE, new ModelRequestListener<ArenaChallengeBean>() {
            @Override
            public void onAsyncResponse(final ArenaChallengeBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ArenaChallengeBean errorData) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    challengeView.loadingView.setVisibility(View.GONE);
                    challengeView.errorView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showMessage(getContext(), msg, false);
                    }
                }
            }

            @Override
            public void onResponse(ArenaChallengeBean response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    challengeView.loadingView.setVisibility(View.GONE);
                    if (response != null && response.userInfoList != null && response.userInfoList.size() > 0) {
                        challengeAdapter.setData(response);
                        // Builds the remaining free challenge count line. When couponNum is
                        // positive, it continues with a segment that setDrawableRes applies a
                        // drawable to, centred, followed by " x" and the coupon count.
                        SpannableStringUtils.Builder builder = SpannableStringUtils.getBuilder("今日剩余免费挑战次数：");
                        builder.append(String.valueOf(response.freeFightNum));
                        builder.append("次");
                        if (response.couponNum > 0) {
                            builder.append(" + ");
                            builder.append("图片");
                            builder.setDrawableRes(R.drawable.bth);
                            builder.setAlignCenter(true);
                            builder.append(" x");
                            builder.append(String.valueOf(response.couponNum));
                        }
                        challengeView.freeCountView.setVisibility(View.VISIBLE);
                        challengeView.freeCountView.setText(builder.create());
                    } else {
                        // A null response or an empty opponent list shows the error view rather
                        // than an empty state.
                        challengeView.errorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        HttpClient.addRequest(modelRequest);
    }

    private void requestRecordList() {
        // Resets the loading, error and empty views and scrolls to the top before loading this
        // season's or last season's fight records.
        recordView.loadingView.setVisibility(View.VISIBLE);
        recordView.errorView.setVisibility(View.GONE);
        recordView.emptyView.setVisibility(View.GONE);
        recordView.recyclerView.scrollToPosition(0);
        final ModelRequest<ArenaRecordBean> modelRequest = new ModelRequest<>(0, HttpConstant.VirtualPK.ARENA_RECORD, new ModelRequestListener<ArenaRecordBean>() {
            @Override
            public void onAsyncResponse(final ArenaRecordBean response) {
                Log.i("abc", "");
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ArenaRecordBean errorData) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    recordView.loadingView.setVisibility(View.GONE);
                    recordView.errorView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showMessage(getContext(), msg, false);
                    }
                }
            }

            @Override
            public void onResponse(ArenaRecordBean response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    recordView.loadingView.setVisibility(View.GONE);
                    if (response != null) {
                        recordView.errorView.setVisibility(View.GONE);
                        // The server time is passed to the adapter before the rows, so rows are
                        // shown relative to server time rather than device time.
                        recordAdapter.setNowTime(response.time);
                        if (response.userInfoList != null && !response.userInfoList.isEmpty()) {
                            recordAdapter.setData(response);
                        } else {
                            recordView.emptyView.setVisibility(View.VISIBLE);
                        }
                        // The response's own offSeason flag selects the last-season title and
                        // empty text and hides the free revenge count, independently of myInfo.
                        if (response.offSeason) {
                            recordView.titleView.setText("上赛季记录");
                            recordView.emptyView.setEmptyText("上赛季暂无记录");
                            recordView.freeCountView.setVisibility(View.GONE);
                        } else {
                            recordView.titleView.setText("本赛季记录");
                            recordView.emptyView.setEmptyText("本赛季暂无记录");
                            recordView.freeCountView.setVisibility(View.VISIBLE);
                            recordView.freeCountView.setText("今日剩余免费复仇次数：" + response.freeFightNum + "次");
                        }
                    } else {
                        recordView.errorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        HttpClient.addRequest(modelRequest);
    }

    /**
     * Failure calls bindSyncAward with null, which shows nothing; a null success response is
     * ignored, so the synced-award panel appears only for a non-empty reward list.
     */
    private void requestSyncAward() {
        final ModelRequest<ArenaSyncAwardBean> modelRequest = new ModelRequest<>(0, HttpConstant.VirtualPK.ARENA_SYNC_AWARD, new ModelRequestListener<ArenaSyncAwardBean>() {
            @Override
            public void onAsyncResponse(final ArenaSyncAwardBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ArenaSyncAwardBean errorData) {
                bindSyncAward(null);
            }

            @Override
            public void onResponse(ArenaSyncAwardBean response) {
                if (response != null) {
                    bindSyncAward(response);
                }
            }
        });
        HttpClient.addRequest(modelRequest);
    }

    private void scrollToMyPosition() {
        // The flag is cleared first so later refreshes do not jump again; -1 from the adapter
        // means it has no row to jump to, and the list stays where it is.
        scrollToMine = false;
        int scrollPosition = homeAdapter.getScrollPosition();
        if (scrollPosition == -1) {
            return;
        }
        layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
    }

    /**
     * Stops any fling, jumps to row 0, resets upOffset to 0 so loadPage requests offset 0, shows
     * the loading view and reloads through the wrapper.
     */
    private void scrollToTop() {
        if (listWrapper != null) {
            listWrapper.getRecyclerView().stopScroll();
            listWrapper.getRecyclerView().scrollToPosition(0);
            upOffset = 0;
            listWrapper.getLoadingView().setVisibility(View.VISIBLE);
            listWrapper.doRefresh(false, true);
        }
    }

    private void setSeasonTime(long nowTime, long endTime, boolean offSeason) {
        // Server times are in seconds and the deadline is in device milliseconds: if endTime -
        // nowTime is 90, seasonEndTime is elapsedRealtime() + 90000. Using elapsedRealtime keeps
        // the countdown unaffected by wall-clock changes.
        this.seasonEndTime = SystemClock.elapsedRealtime() + (endTime - nowTime) * 1000;
        this.offSeason = offSeason;
    }

    private boolean isNearTop(RecyclerView recyclerView) {
        // Uses the fragment's layoutManager rather than the passed view; "near" means the first
        // visible adapter position is 5 or less.
        return layoutManager.findFirstVisibleItemPosition() <= 5;
    }

    private void showAwardDetail(ArenaAwardItemBean bean) {
        awardView.detailView.bind(bean);
        awardView.detailView.setVisibility(View.VISIBLE);
    }

    private void showAward(String uid) {
        // Resets every section of the award panel to loading before the request, so data from a
        // previously viewed uid is not shown while this one loads.
        awardView.headerLayout.setVisibility(View.INVISIBLE);
        awardView.dayRewardLayout.setVisibility(View.GONE);
        awardView.sectionRewardLayout.setVisibility(View.GONE);
        awardView.contentLayout.setVisibility(View.GONE);
        awardView.dayTipView.setVisibility(View.GONE);
        awardView.sectionTipView.setVisibility(View.GONE);
        awardView.errorView.setVisibility(View.GONE);
        awardView.emptyView.setVisibility(View.GONE);
        awardView.loadingView.setVisibility(View.VISIBLE);
        // Retry reruns showAward for the same uid, which resets the panel and sends the request
        // again.
        awardView.errorView.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAward(uid);
            }
        });
        awardView.setVisibility(View.VISIBLE);
        requestAward(uid);
    }

    private void showChallenge() {
        challengeShown = true;
        challengeView.setVisibility(View.VISIBLE);
        requestChallengeList();
    }

    private void openUserInfo(String uid) {
        // Tapping the user's own row posts a "mine" route through the shared ViewModel; any other
        // uid opens a VirtualGuardDialog in arena mode for that uid, if the fragment is still
        // attached.
        if (TextUtils.equals(uid, UserUtilsLite.getUid())) {
            H5RouteBean bean = new H5RouteBean();
            bean.setActionType("mine");
            viewModel.getRouteLiveData().postValue(bean);
        } else {
            if (getActivity() != null) {
                VirtualGuardDialog dlg = new VirtualGuardDialog(getActivity());
                dlg.setListener(null);
                dlg.setArenaMode(true);
                dlg.setUserInfo(false, true, "", "", uid, false, null);
                dlg.show();
            }
        }
    }

    private void showRecord() {
        // Opening the record panel clears its red dot and always reloads the list.
        recordShown = true;
        recordDot.setVisibility(View.GONE);
        recordView.setVisibility(View.VISIBLE);
        requestRecordList();
    }

    private void showSyncAwardDetail(ArenaAwardItemBean bean) {
        syncAwardView.detailView.bind(bean);
        syncAwardView.detailView.setVisibility(View.VISIBLE);
    }

    private void refreshCountdown() {
        //刷新赛季结束时间
        handler.removeMessages(COUNTDOWN_MSG);
        long leftTime = seasonEndTime - SystemClock.elapsedRealtime();
        String countdownText = null;
        // Off-season shows HH:MM:SS, ticking every 200 ms. For 3,725,000 ms left: hour 1, minute
        // 2, second 5, giving "01:02:05"; hours above 99 just print more digits.
        if (offSeason) {
            //倒计时结束，隐藏面板并刷新列表
            if (leftTime <= 0) {
                // When the off-season countdown ends, the panels and the record dot are hidden and
                // the list reloads after one second. No tick is scheduled; the reloaded response
                // starts a new countdown through updateHome.
                hideAllPanels(offSeason);
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.VISIBLE);
                                if (listWrapper != null) {
                                    listWrapper.doRefresh(false, true);
                                }
                            }
                        }
                        , 1000);
            } else {
                long hour = leftTime / (3600 * 1000);
                leftTime = leftTime - hour * 3600 * 1000;
                long minute = leftTime / (60 * 1000);
                leftTime = leftTime - minute * 60 * 1000;
                long second = leftTime / 1000;
                if (hour > 9) {
                    countdownText = hour + ":";
                } else {
                    countdownText = "0" + hour + ":";
                }
                if (minute > 9) {
                    countdownText += minute + ":";
                } else {
                    countdownText += "0" + minute + ":";
                }
                if (second > 9) {
                    countdownText += second;
                } else {
                    countdownText += "0" + second;
                }
                // The tick is scheduled before the text comparison, so the chain continues even
                // when the displayed second has not changed yet.
                handler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 200);
                if (!TextUtils.equals(countdownText, countdownCache)) {
                    countdownCache = countdownText;
                    countdownView.setText("距离下一赛季开启还有：" + countdownCache);
                }
            }
        } else {
            //倒计时结束，隐藏面板并刷新列表
            if (leftTime <= 0) {
                // The end of the season countdown hides the panels but keeps the record dot,
                // reloads after one second, and returns before the text update, leaving the last
                // countdown text in place.
                hideAllPanels(offSeason);
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.VISIBLE);
                                if (listWrapper != null) {
                                    listWrapper.doRefresh(false, true);
                                }
                            }
                        }
                        , 1000);
                return;
            } else if (leftTime < 60 * 1000) {
                // Under one minute it shows whole seconds, for example 42,300 ms gives "42秒",
                // ticking every 200 ms, or every 100 ms once less than one second is left.
                long second = leftTime / 1000;
                if (second <= 0) {
                    handler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 100);
                } else {
                    handler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 200);
                }
                countdownText = second + "秒";
            } else if (leftTime < 60 * 60 * 1000) {
                // Under one hour it shows minutes and seconds, dropping seconds at zero: 125,000
                // ms gives "2分5秒" and 120,000 ms gives "2分", with one tick per second.
                long minute = leftTime / (60 * 1000);
                leftTime = leftTime - minute * 60 * 1000;
                long second = leftTime / 1000;
                if (second > 0) {
                    countdownText = minute + "分" + second + "秒";
                } else {
                    countdownText = minute + "分";
                }
                handler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 1000);
            } else if (leftTime < 24 * 60 * 60 * 1000) {
                // Under one day it shows hours and minutes, or hours alone when minutes are zero:
                // 3,780,000 ms gives "1时3分", and it ticks once a minute.
                long hour = leftTime / (60 * 60 * 1000);
                leftTime = leftTime - hour * 60 * 60 * 1000;
                long minute = leftTime / (60 * 1000);
                if (minute > 0) {
                    countdownText = hour + "时" + minute + "分";
                } else {
                    countdownText = hour + "小时";
                }
                handler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 60 * 1000);
            } else {
                // One day or more shows days and hours, or days alone: 90,061,000 ms is 1 day and
                // 1 hour, giving "1天1小时", and it ticks once a minute.
                long day = leftTime / (60 * 60 * 24 * 1000);
                leftTime = leftTime - day * 60 * 60 * 24 * 1000;
                long hour = leftTime / (60 * 60 * 1000);
                if (hour > 0) {
                    countdownText = day + "天" + hour + "小时";
                } else {
                    countdownText = day + "天";
                }
                handler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 60 * 1000);
            }
            // The text view is updated only when the formatted text differs from countdownCache,
            // so most 200 ms ticks cost no layout.
            if (!TextUtils.equals(countdownText, countdownCache)) {
                countdownCache = countdownText;
                countdownView.setText("赛季结束倒计时：" + countdownCache);
            }
        }
    }

    private void bindAward(ArenaAwardBean bean, String uid) {
        if (bean != null) {
            //刷新数据
            awardView.headerLayout.setVisibility(View.VISIBLE);
            long deviceStartTime = SystemClock.elapsedRealtime();
            // Converts the server's seconds-based end point to a device elapsedRealtime deadline
            // in milliseconds and stores it on the bean, for example 30 seconds left gives now
            // plus 30000.
            bean.countDownTime = (bean.endPoint - bean.time) * 1000 + deviceStartTime;
            if (!TextUtils.isEmpty(bean.title)) {
                awardView.titleView.setText(bean.title);
            }
            if (bean.rewardToShow != null) {
                awardView.setDayReward(bean.rewardToShow.dayReward);
                awardView.setSectionReward(bean.rewardToShow.sectionReward);
            }
            // The countdown runs only when isInActiveArenaPeriod is 1; otherwise it is hidden and
            // stopped, so a timer from a previously viewed uid does not keep running.
            if (bean.isInActiveArenaPeriod == 1) {
                awardView.countdownLayout.setVisibility(View.VISIBLE);
                awardView.startCountdown(bean.isInLastSectionDay, bean.countDownTime);
            } else {
                awardView.countdownLayout.setVisibility(View.GONE);
                awardView.stopCountdown();
            }
            awardView.contentLayout.setVisibility(View.VISIBLE);
        } else {
            //显示出错误页
            awardView.errorView.setVisibility(View.VISIBLE);
        }
        // Loading is hidden and the panel kept visible in both cases, so a null bean leaves the
        // error view showing with its retry button.
        awardView.loadingView.setVisibility(View.GONE);
        awardView.setVisibility(View.VISIBLE);
    }

    private void bindSyncAward(ArenaSyncAwardBean bean) {
        // The panel is shown only for a non-empty reward list. A non-empty rewardDesc wins;
        // otherwise rewardType 1 shows yesterday's rank and 2 last season's rank, and any other
        // type leaves the description text unchanged.
        if (bean != null && bean.arenaRewardDetails != null && !bean.arenaRewardDetails.isEmpty()) {
            if (!TextUtils.isEmpty(bean.rewardDesc)) {
                syncAwardView.descView.setText(bean.rewardDesc);
            } else {
                switch (bean.rewardType) {
                    case 1:
                        syncAwardView.descView.setText("昨日奖励已到账（" + bean.rank + "名）");
                        break;
                    case 2:
                        syncAwardView.descView.setText("上赛季奖励已到账（" + bean.rank + "名）");
                        break;
                    default:
                        break;
                }
            }
            if (bean.arenaRewardDetails != null) {
                syncAwardView.rewardAdapter.setItems(bean.arenaRewardDetails);
                // Scrolls back to the first reward so a second sync does not keep the old scroll
                // position; this method never hides the panel.
                syncAwardView.recyclerView.smoothScrollToPosition(0);
                syncAwardView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only COUNTDOWN_MSG is handled; each one recomputes the countdown, which schedules the
        // next tick itself.
        if (msg.what == COUNTDOWN_MSG) {
            refreshCountdown();
        }
    }
}
