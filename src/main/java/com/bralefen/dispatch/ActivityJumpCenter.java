/*
 * Routes an outside entry (push, deep link, welcome video, focus tab, red packet) to a live watch
 * screen, a replay, a profile or a finish screen, then closes itself. onCreate first drops out for
 * blocked users or restricted mode, then copies intent extras into fields that the later network
 * callbacks read. onStart runs a permission check, and its success picks one request path from
 * `from` and `pushSuggestParam`. The push suggest path stores the returned live id in playTid and
 * continues into requestRelatedFeed. A replay result with isPacket set falls through to
 * loadFocusFeed, which looks up the user's newest feed instead.
 */
package com.bralefen.dispatch;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.bralefen.base.BaseActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.LiveSuggestBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.Events;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.welcome.video.CheckUserIsLivingResult;
import com.bralefen.welcome.video.CheckUserIsLivingUseCase;
import com.ixvavan.kuaiya.R;
import com.bralefen.detail.WatchesListActivity;
import com.ixvavan.kuaiya.finish.LiveFinishActivity;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.replay.ReplayActivity;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * @desc 从外部入口（push，H5 等）跳转到内容入口Activity（直播、回放、个人页）
 */
public class ActivityJumpCenter extends BaseActivity {

    /**
     * Sent as relateid to the related feed request; requestPushSuggest overwrites it with the
     * suggested live id.
     */
    private String playTid;
    private String subTag;
    private String userId;

    /**
     * Entry source tag; it chooses the branch in checkPermissionThenJump and in the callbacks, and
     * it is passed on as the video source, with NOTIFICATION used when it is empty.
     */
    private String from;
    /**
     * When set and userId is non-empty, a replay result opens the profile instead of the replay.
     */
    private boolean jumpToPersonal = false;
    /**
     * Set only by launchRedPacket; a replay result then triggers loadFocusFeed to look for the
     * user's current live feed.
     */
    private boolean isPacket = false;
    private String worldGift;
    private String statsDot;
    /**
     * Passed straight into the watch intent; it defaults to 0 when the extra is absent.
     */
    private int jumpMain = 0;
    /**
     * Appended unescaped after "?" to the live suggest URL, so it must already be a valid query
     * string.
     */
    private String pushSuggestParam;
    /**
     * Created lazily on the first onStart and reused on later ones.
     */
    private PermissionManager permissionManager;
    private static final String LOG_TAG = ActivityJumpCenter.class.getSimpleName();
    private boolean isPartyRoom = false;
    /**
     * The value "1" switches failure and replay results to their own toasts and a plain finish.
     */
    private String fromAnhao;
    @Override
    public void onBackPressed() {
        backToLauncher();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toast and finish are posted so they run after onCreate returns. Because finish is
        // deferred, onStart still runs, which is why onStart repeats this check and the restricted
        // mode check before starting any request.
        if(PreferenceManagerLite.isUserBlocked()){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastRes(getApplicationContext(), R.string.m9);
                    finish();
                }
            });
            return;
        }
        if (AppEnvLite.isInRestrictedMode()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastRes(getApplicationContext(), R.string.bkx);
                    finish();
                }
            });
            return;
        }

        setContentView(R.layout.c3);
        LivingLog.d(LOG_TAG, "==>onCreate");


        LivingLog.e("CihperParse","暗号点击确定---3333333");


        // Every extra is read inside this try, so an exception keeps the remaining fields at their
        // defaults.
        try {
            subTag = getIntent().getStringExtra("subtag");
            playTid = getIntent().getStringExtra("playtid");
            userId = getIntent().getStringExtra("userid");

            if (getIntent().hasExtra("from")) {
                from = getIntent().getStringExtra("from");
            }

            if (getIntent().hasExtra("from_anhao")) {
                fromAnhao = getIntent().getStringExtra("from_anhao");
            }

            isPacket = getIntent().getBooleanExtra("isPacket", false);

            jumpToPersonal = getIntent().getBooleanExtra("jumptoPernal", false);
            worldGift = getIntent().getStringExtra("wolrd_gift");
            jumpMain = getIntent().getIntExtra("jumpmain", 0);
            statsDot = getIntent().getStringExtra("tjdot");
            if (getIntent().hasExtra("pushSuggestParam")) {

                pushSuggestParam = getIntent().getStringExtra("pushSuggestParam");
                LivingLog.i("jmp1115", "pushSuggestParam:" + pushSuggestParam);
            }
            if (getIntent().hasExtra("party_room")) {
                isPartyRoom = getIntent().getBooleanExtra("party_room", false);
            } else {
                isPartyRoom = false;
            }

             getIntent().getStringExtra("ids");

        } catch (Exception e) {
        }

        // Empty branches mean the intent is accepted. Anything else calls backToLauncher, and
        // finish called inside onCreate makes Android skip onStart, so no request is sent.
        if (("page_welcome_video".equals(from)
                || TextUtils.equals(from, "page_focus_tab")) && !TextUtils.isEmpty(userId)) {

        } else if (BaseDeepLinkManager.isDeepLinkFrom(from) ||
                TextUtils.equals(from, "p2p") ||
                !TextUtils.isEmpty(playTid) ||
                !TextUtils.isEmpty(pushSuggestParam)) {

        } else {
            backToLauncher();
        }

        // The loading view stays on screen while the permission check and network requests run.
        LiveLoadingView liveLoadingView = (LiveLoadingView) findViewById(R.id.rk);
        liveLoadingView.setLoadingText(StringUtils.getString(R.string.bl1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LivingLog.d(LOG_TAG, "onResume==>");
    }

    @Override
    protected void onStart() {
        LivingLog.d(LOG_TAG, "onStart==>");
        // onStart runs each time the activity becomes visible, so coming back to it repeats the
        // check and the request.
        if (!PreferenceManagerLite.isUserBlocked() && !AppEnvLite.isInRestrictedMode()) {
            checkPermissionThenJump();
        }
        super.onStart();
    }


    /**
     * POSTs for the newest feed (num 1) of userId. Only a first feed that is a LiveFeed opens the
     * watch screen; any other result, or a failure, shows a toast and finishes.
     */
    public void loadFocusFeed() {

        ModelRequestListener<FocusData> listener = new ModelRequestListener<FocusData>() {

            @Override
            public void onAsyncResponse(FocusData response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FocusData focusData) {

                LivingLog.e("CihperParse","暗号点击确定---6666666");

                ToastUtils.showToast(ActivityJumpCenter.this, StringUtils.getString(R.string.dn));
                finish();
            }

            @Override
            public void onResponse(FocusData response) {

                // The response may arrive after the activity has begun finishing; returning here
                // keeps it from launching a screen over whatever is now shown.
                if (isFinishing()) return;

                if (response != null) {
                    List<BaseFeed> feeds = response.feeds;
                    if (feeds != null && feeds.size() > 0) {
                        BaseFeed feed = response.feeds.get(0);
                        if (feed != null && feed instanceof LiveFeed) {
                            openLiveWatch((LiveFeed) feed);
                            return;
                        }
                    }
                }

                LivingLog.e("CihperParse","暗号点击确定---555555");

                ToastUtils.showToast(ActivityJumpCenter.this, StringUtils.getString(R.string.dn));
                finish();
            }
        };

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("repost", "Y");
        // String.valueOf turns a null userId into "null"; the only caller checks that userId is
        // non-empty first.
        parameters.put("uid", String.valueOf(userId));
        parameters.put("num", String.valueOf(1));
        parameters.put("privacy", "Y");

        // 1 = POST
        ModelAdapterRequest request = new ModelAdapterRequest(1, HttpConstant.FEED.USER_FEEDS, listener);
        request.setParser(new FocusData.FocusDataParser());
        request.setPostParameters(parameters);
        HttpClient.addRequest(request);
    }


    /**
     * Reads the front task. If its base and top activities are the same class and it holds fewer
     * than 2 activities, this screen is alone in the task. In that case the app's launch intent is
     * started with FLAG_ACTIVITY_CLEAR_TASK so the user lands in the app. finish runs on every
     * path.
     */
    public void backToLauncher() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // get(0) expects getRunningTasks to return at least one task.
            ComponentName cn = am.getRunningTasks(1).get(0).baseActivity;
            ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;

            if (cn != null && topActivity != null && cn.getClassName().equals(topActivity.getClassName()) && am.getRunningTasks(1).get(0).numActivities < 2) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(topActivity.getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
        finishActivity();
    }


    /**
     * GETs the feed for playTid. A LiveFeed opens the watch screen; a ReplayFeed goes through the
     * source checks below. On failure, the anhao, "xiuqiu" and party room sources only show a
     * toast, while the default branch also opens userId's profile.
     */
    public void requestRelatedFeed() {

        // Without a play id nothing is requested, and this activity leaves through backToLauncher.
        if (TextUtils.isEmpty(playTid)) {
            backToLauncher();
            return;
        }

        ModelRequestListener<BaseFocusFeed> listener = new ModelRequestListener<BaseFocusFeed>() {

            @Override
            public void onAsyncResponse(BaseFocusFeed response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseFocusFeed message) {
                if (TextUtils.equals("1", fromAnhao)) {
                    LivingLog.e("CihperParse","暗号点击确定---88888888");
                    ToastUtils.showToast(ActivityJumpCenter.this, StringUtils.getString(R.string.dh));
                    finish();
                } else if (TextUtils.equals("xiuqiu", from)) {
                    ToastUtils.showToastWithOptions(AppEnvLite.getContext(), "小主，主播刚下线哦，去广场逛一下吧", true, true);
                    finish();
                } else if (isPartyRoom) {
                    ToastUtils.showToastWithOptions(AppEnvLite.getContext(), "小主，房间刚下线哦，去广场逛一下吧", true, true);
                    finish();
                } else {
                    if (errno == 1506 || errno == 1802) {
                        ToastUtils.showToast(ActivityJumpCenter.this, StringUtils.getString(R.string.dh));
                    } else {
                        ToastUtils.showToast(ActivityJumpCenter.this, StringUtils.getString(R.string.dh));
                    }

                    if (!TextUtils.isEmpty(userId)) {
                        openProfile(userId);
                    }

                    finish();
                }
            }

            @Override
            public void onResponse(BaseFocusFeed response) {

                if (isFinishing()) return;

                if (response == null) return;

                if (response instanceof LiveFeed) {
                    LiveFeed liveFeed = (LiveFeed) response;
                    // An empty stats tag on the live feed is filled from the "tjdot" extra, so the
                    // watch screen still gets one.
                    if (TextUtils.isEmpty(liveFeed.tjdot)) {
                        liveFeed.tjdot = statsDot;
                    }
                    // VR live feeds are not opened here; the user only gets a toast.
                    if (liveFeed.isVR()) {
                        ToastUtils.showToast(ActivityJumpCenter.this, StringUtils.getString(R.string.be_));
                        finish();
                        return;
                    }

                    openLiveWatch(liveFeed);
                } else if (response instanceof ReplayFeed) {
                    if (TextUtils.equals("1", fromAnhao)) {
                        LivingLog.e("CihperParse","暗号点击确定---777777");
                        ToastUtils.showToast(ActivityJumpCenter.this, "直播已结束");
                        finish();
                    } else if (TextUtils.equals("xiuqiu", from)) {
                        ToastUtils.showToastWithOptions(AppEnvLite.getContext(), "小主，主播刚下线哦，去广场逛一下吧", true, true);
                        finish();
                    } else if (isPartyRoom) {
                        ToastUtils.showToastWithOptions(AppEnvLite.getContext(), "小主，房间刚下线哦，去广场逛一下吧", true, true);
                        finish();
                    } else if (TextUtils.equals(from, "startup")
                            && !TextUtils.isEmpty(userId)) {
                            openProfile(userId);
                            finish();
                    } else if (jumpToPersonal && !TextUtils.isEmpty(userId)) {
                        openProfile(userId);
                        finish();
                    } else {

                        ReplayFeed replayFeed = (ReplayFeed) response;
                        if (isPacket && !TextUtils.isEmpty(userId)) {
                            loadFocusFeed();
                        } else {
                            handleReplay(replayFeed);
                        }
                    }
                }
            }
        };

        // 0 = GET
        ModelAdapterRequest request = new ModelAdapterRequest(0, HttpConstant.FEED.RELATED_FEED, listener);
        request.setParser(new BaseFocusFeed.FocusFeedParser());
        request.addGetParameter("relateid", playTid);
        request.addGetParameter("privacy", "Y");
        HttpClient.addRequest(request);
    }


    /**
     * Starts the intent built by buildPushSuggestIntent, which carries FLAG_ACTIVITY_NEW_TASK, so
     * any Context can call it.
     */
    public static void startWithPushSuggest(Context context, String pushSuggestParam) {
        context.startActivity(buildPushSuggestIntent(context, pushSuggestParam));
    }

    /**
     * `from` is added only when non-empty, so openLiveWatch and openReplay fall back to
     * NOTIFICATION as the source.
     */
    public static void launchByPlayTid(Context context, String tid, String from) {
        Intent intent = new Intent(context, ActivityJumpCenter.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("playtid", tid);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        context.startActivity(intent);
    }

    /**
     * Passes the current `from` as the profile's source, with 0 as the last argument.
     */
    private void openProfile(String userId) {
        PersonalActivity.launch(ActivityJumpCenter.this, userId, from, 0);
    }

    /**
     * Uses the feed's relateid as the replay id, with NOTIFICATION as the source when `from` is
     * empty.
     */
    private void openReplay(ReplayFeed feed) {
        String f = (TextUtils.isEmpty(from)) ? Events.VideoFrom.NOTIFICATION.name() : from;
        ReplayActivity.launch(ActivityJumpCenter.this, feed.relateid, f);
        finishActivity();
    }

    private void finishActivity(){
        finish();
    }

    /**
     * Unlike the other launchers, it adds no FLAG_ACTIVITY_NEW_TASK, and it always tags the source
     * as "worldRedPacket".
     */
    public static void launchRedPacket(Context context, String tid, String userId) {

        Intent intent = new Intent(context, ActivityJumpCenter.class);
        intent.putExtra("playtid", tid);
        intent.putExtra("userid", userId);
        intent.putExtra("isPacket", true);
        intent.putExtra("from", "worldRedPacket");
        context.startActivity(intent);

    }

    /**
     * pfrom is stored even when null; hasExtra("from") is then true and onCreate reads `from` as
     * null.
     */
    public static void launchByUser(Context context, String userId, String playTid, String pfrom) {
        Intent intent = new Intent(context, ActivityJumpCenter.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userid", userId);
        intent.putExtra("playtid", playTid);
        intent.putExtra("from", pfrom);
        context.startActivity(intent);
    }

    /**
     * Sets "jumptoPernal", so a replay result opens userId's profile instead of playing.
     */
    public static void launchJumpToPersonal(Context context, String tids, String userId, String pfrom) {

        Intent intent = new Intent(context, ActivityJumpCenter.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("playtid", tids);
        intent.putExtra("userid", userId);
        intent.putExtra("jumptoPernal", true);
        intent.putExtra("from", pfrom);
        context.startActivity(intent);
    }

    public static Intent buildPushSuggestIntent(Context context, String pushSuggestParam) {
        Intent intent = new Intent(context, ActivityJumpCenter.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushSuggestParam", pushSuggestParam);
        return intent;
    }

    /**
     * Fetches a suggested live for pushSuggestParam. The liveid becomes playTid, and
     * requestRelatedFeed resolves it; an empty liveid sends requestRelatedFeed into
     * backToLauncher. A failure calls backToLauncher directly.
     */
    private void requestPushSuggest() {
        ModelRequest<LiveSuggestBean> request = new ModelRequest<>(
                HttpConstant.FEED.LIVE_SUGGEST + "?" + pushSuggestParam,
                new ModelRequestListener<LiveSuggestBean>() {

                    @Override
                    public void onAsyncResponse(LiveSuggestBean response) {
                        LivingLog.i("jmp1115", "onAsyncResponse");
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, LiveSuggestBean response) {
                        LivingLog.i("jmp1115", "onFailure");
                        backToLauncher();
                    }

                    @Override
                    public void onResponse(LiveSuggestBean response) {

                        if (isFinishing()) return;

                        if (response != null) {
                            LivingLog.i("jmp1115", "onResponse" + "--response=" + response);
                            playTid = response.liveid;
                            requestRelatedFeed();
                        }
                    }
                });
        HttpClient.addRequest(request);
    }


    /**
     * After permissions are granted, welcome video and focus tab go to checkUserLiving first, then
     * a push suggest parameter wins over a deep link source, and everything else uses playTid. A
     * denial calls backToLauncher.
     */
    private void checkPermissionThenJump() {

        if (permissionManager == null) permissionManager = new PermissionManager();

        permissionManager.checkPermissions(this, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
                if (TextUtils.equals(from, "page_welcome_video") || TextUtils.equals(from, "page_focus_tab")) {
                    checkUserLiving();
                } else if (!TextUtils.isEmpty(pushSuggestParam)) {
                    requestPushSuggest();
                } else if (BaseDeepLinkManager.isDeepLinkFrom(from)) {
                    checkUserLiving();
                } else {
                    requestRelatedFeed();
                }
            }

            @Override
            public void onFail() {
                backToLauncher();
            }
        });
    }

    /**
     * Asks whether userId is live. A failure or a not-live result opens the profile. A live result
     * opens the live screen, with its source taken in this order: the pending deep link's source,
     * the welcome video tag, then "video_guide", which the focus tab and other deep links get. The
     * activity finishes in each case.
     */
    private void checkUserLiving() {
        CheckUserIsLivingUseCase checkUserLivingUseCase = new CheckUserIsLivingUseCase();
        checkUserLivingUseCase.execute(userId, new Function1<Either<? extends Failure, ? extends CheckUserIsLivingResult>, Unit>() {
            @Override
            public Unit invoke(Either<? extends Failure, ? extends CheckUserIsLivingResult> result) {
                result.fold(new Function1<Failure, Object>() {
                    @Override
                    public Object invoke(Failure failure) {
                        openProfile(userId);
                        finish();
                        return null;
                    }
                }, new Function1<CheckUserIsLivingResult, Object>() {
                    @Override
                    public Object invoke(CheckUserIsLivingResult result) {
                        if(result.isLiving()){
                            if(BaseDeepLinkManager.hasPendingDeepLink()){
                                ActivityJumpUtils.jumpLiveActivity(ActivityJumpCenter.this, result.getLiveInfo(), BaseDeepLinkManager.from, "", -1, null);
                            }else if(TextUtils.equals(from, "page_welcome_video")){
                                ActivityJumpUtils.jumpLiveActivity(ActivityJumpCenter.this, result.getLiveInfo(), "join_from_welcome_video_start", "", -1, null);
                            }else{
                                ActivityJumpUtils.jumpLiveActivity(ActivityJumpCenter.this, result.getLiveInfo(), "video_guide", "", -1, null);
                            }
                        }else{
                            openProfile(userId);
                        }
                        finish();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * A null feed returns without finishing. VR replays get a toast. A replay with an m3u8 URL
     * plays. "HOT_DYNAMIC" sources open LiveFinishActivity with the feed and its privacy flag. Any
     * other case gets a toast. Each of these non-null branches finishes.
     */
    private void handleReplay(ReplayFeed feed) {
        if (feed == null) return;
        if (feed.isVR()) {
            ToastUtils.showToast(ActivityJumpCenter.this, StringUtils.getString(R.string.be_));
            finishActivity();
        } else if (!TextUtils.isEmpty(feed.m3u8)) {
            // Posts the integer 2 on the event bus before opening the replay; openLiveWatch posts
            // 1 instead.
            EventBusManager.getInstance().getBus().post(2);
            openReplay(feed);
        } else if (TextUtils.equals(from, "HOT_DYNAMIC")) {
            Intent result = new Intent(this, LiveFinishActivity.class);
            result.putExtra("info", feed);
            result.putExtra("isSecretLive", feed.isPrivacy());
            startActivity(result);
            finishActivity();
        } else {
            LivingLog.e("CihperParse","暗号点击确定---4444444");
            ToastUtils.showToast(this, StringUtils.getString(R.string.dn));
            finishActivity();
        }
    }

    private void openLiveWatch(LiveFeed feed) {

        // Before the watch screen starts, the integer 1 and a MinisizeWatchInfo with state 0 are
        // posted on the event bus.
        EventBusManager.getInstance().getBus().post(1);
        String f = Events.VideoFrom.NOTIFICATION.name();
        if (!TextUtils.isEmpty(from)) {
            f = from;
        }
        MinisizeWatchInfo info = new MinisizeWatchInfo();
        info.setState(0);
        EventBusManager.getInstance().getBus().post(info);

        // Builds the watch intent from the feed, the source, worldGift and jumpMain, with 0 and ""
        // for the other arguments. The subtag extra is copied on only when present.
        Intent intent = WatchesListActivity.WatchIntent.createIntent(this, feed, f, 0, "", 0, worldGift, jumpMain);
        if (!TextUtils.isEmpty(subTag)) {
            intent.putExtra("subtag", subTag);
        }
        startActivity(intent);
        finishActivity();
    }
}
