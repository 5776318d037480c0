/*
 * A routing activity with no visible window takes a link whose path has the form /action/method,
 * turns it into a screen, dialog, event-bus post or network request, and then finishes itself.
 * onCreate splits the link path into two segments and keeps the parsed Uri. onResume passes them
 * to handleDeepLinkWithPrivacy, which may show a consent dialog and then calls
 * checkPermissionAndDispatch. That method asks for base permissions, plus live permissions for
 * "startlive", before dispatchUri runs. dispatchUri first tries the external live deep-link path
 * and then branches on the method name. The shared `from` field and the resumed and destroyed
 * flags carry state to the launch helpers and to asynchronous callbacks.
 */
package com.bralefen.dispatch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rallavel.lib.tabindiactorlib.bean.SubCategory;
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;
import com.didiglobal.booster.instrument.ShadowToast;
import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.YouKeManager;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.base.disturb.event.FansGroupEventBus;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.base.permission.dialog.PrivatePolicyDialogNewWelcome;
import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.VoiceSignatureBean;
import com.bralefen.bean.event.GiftViewEventBean;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bossclub.BossClubModifyWishDialogFragment;
import com.bralefen.bossclub.BossRankDialogFragment;
import com.bralefen.childmode.ChildModeDialogHelper;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager;
import com.bralefen.dynamic.DynamicDetailActivity;
import com.bralefen.dynamicpublish.DynamicPublishActivity;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.embroidered.EmbroideredConstants;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity;
import com.ixvavan.kuaiya.feedback.FeedbackActivity;
import com.bralefen.focuslottery.LotteryPastWinnerActivity;
import com.bralefen.guard.MyVirtualPKActivity;
import com.bralefen.imchat.ui.OfficalMsgActivity;
import com.bralefen.knightgroup.activities.KnightGroupBelongsActivity;
import com.bralefen.knightgroup.activities.KnightGroupOtherDialogActivity;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.main.ConfigFeedsKt;
import com.bralefen.main.MainActivity;
import com.bralefen.main.exploretag.ChannelPageActivity;
import com.bralefen.main.hotfeedslist.HotFeedsActivity;
import com.bralefen.main.message.chatlist.ChatSessionListActivity;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.VoiceSignatureManager;
import com.bralefen.me.ModifyUserActivity;
import com.bralefen.me.UserPlayVoiceSignActvity;
import com.bralefen.me.UserRecordVoiceSignActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.me.realname.ZhimaVerificationInputActivity;
import com.bralefen.me.voicerecognition.VoiceSignViewModel;
import com.bralefen.mytask.MyAssignmentActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.newimchat.main.ImChatActivity;
import com.bralefen.newimchat.newsyahello.SayHelloDialogManager;
import com.bralefen.payment.FastPaymentActivity;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.picturecreate.ActivityPictureDetail;
import com.bralefen.pk.square.PKSquareActivity;
import com.bralefen.privacy.PrivacyCommon;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.profile.loader.AuchorBeanParser;
import com.bralefen.profile.me.KotlinHelper;
import com.bralefen.profile.me.account.NewAccountActivity;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.songhigh.SongHighActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.tagging.SetMakingsTagsActivity;
import com.ixvavan.kuaiya.topic.twocoloum.TwoColumnFeedActivity;
import com.bralefen.topic.ui.TopicListCategoryActivity;
import com.bralefen.user.LoginManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NetworkDetector;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.virtualimage.VirtualEditActivity;
import com.bralefen.welcome.video.GetWelcomeVideoUseCase;
import com.bralefen.welcome.video.WelcomeVideo;
import com.bralefen.welcome.video.WelcomeVideoActivity;
import com.bralefen.welcome.video.WelcomeVideoRequestParams;
import com.bralefen.xiehou.XiehouActivity;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchatkit.activity.PepperGroupChatActivity;
import com.qihoo.qchatkit.agent.QChatKitAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityH5Dispatch extends FragmentActivity implements WeakHandler.IHandler {
    private static final String TAG = ActivityH5Dispatch.class.getSimpleName();

    /**
     * Source tag of the current link, reread from the query in several places. The live branch
     * overrides it with new_join_from, and pk_square defaults it to "banner". startTargetActivity
     * and openMainTab add it to what they launch when it is non-empty.
     */
    private String from;
    /**
     * Created lazily by checkPermissionAndDispatch on its first call and reused after that, so the
     * live-permission request reuses the same instance.
     */
    PermissionManager permissionManager;

    /**
     * dataUri and the two path segments are set together in onCreate, only when the path has at
     * least two segments. onResume passes all three on; they stay null if onCreate finished early.
     */
    private Uri dataUri;
    private String firstSegment;
    private String secondSegment;
    /**
     * True between onResume and onStop. It is set only after the dispatch call in onResume
     * returns, so code that runs synchronously inside dispatch still sees false here.
     */
    private boolean resumed = false;
    /**
     * Set in onDestroy and read by the welcome-video callback, so no new screen is started once
     * this activity has been torn down.
     */
    protected boolean destroyed = false;
    private final PrivatePolicyManager privatePolicyManager = PrivatePolicyManager.getInstance();
    /**
     * Built on the first applyGroupRequest call and cleared in onDestroy. It holds this activity
     * so it can start the chat screen and finish the activity when the join result arrives.
     */
    private JoinGroupCallback joinGroupCallback;
    /**
     * Used only to post the delayed say-hello dialog; handleMessage does nothing with any
     * messages.
     */
    private final WeakHandler handler = new WeakHandler(this);

    /**
     * 根据参数构建频道页分类，rank_name为空时返回null
     */
    private TitleCategoryBean createTitleCategory(String category, String name, String card_name, String subJson, String type) {
        if (TextUtils.isEmpty(category)) {
            return null;
        }
        TitleCategoryBean bean = new TitleCategoryBean();
        bean.rank_name = category;
        bean.name = name;
        bean.card_name = card_name;
        bean.type = type;
        // The "sub" query value is parsed as a JSON array of sub-category objects. The sub list is
        // created only when the array is non-empty, so an empty "[]" leaves bean.sub at its
        // default.
        try {
            if (!TextUtils.isEmpty(subJson)) {
                JSONArray array = new JSONArray(subJson);
                if (array.length() > 0) {
                    bean.sub = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Entries that SubCategory.fromJSON turns into null are skipped. A
                        // JSONException stops the loop, and the bean is still returned with the
                        // entries added before the error.
                        SubCategory subCategory = SubCategory.fromJSON((JSONObject) array.get(i));
                        if (subCategory != null) {
                            bean.sub.add(subCategory);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Asks the server whether the audio-analysis quota for scene "audio_analyze" is used up, with
     * retry turned off. The caller finishes this activity right after queuing the request, so the
     * result is handled by the listener alone.
     */
    private void requestAudioAnalyze() {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject optJSONObject = json.optJSONObject("data");
                if (optJSONObject != null) {
                    // The recorder opens only when "limited" is false, and that includes a missing
                    // key. A true value shows the used-up toast, and a response with no data
                    // object does nothing.
                    if (!optJSONObject.optBoolean("limited")) {
                        Intent intent = new Intent(getBaseContext(), UserRecordVoiceSignActivity.class);
                        intent.putExtra("isSchema", false);
                        intent.putExtra("status", 0);
                        intent.putExtra("fromWhere", VoiceSignViewModel.Companion.getFromWhereRecord());
                        intent.putExtra("reportScene", VoiceSignViewModel.Companion.getSceneAudioAnalyze());
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), "今日声鉴次数已用完，请明天再试", false);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, JSONObject errData) {
                // Any request failure shows a generic error string from resources; no screen is
                // opened.
                ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(com.ixvavan.kuaiya.R.string.yv), false);
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.AudioAnalyze.CHECK_LIMIT, listener);
        request.addGetParameter("scene", "audio_analyze");
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Queues a deferred dialog request while disturb mode is on, for DialogDisturbWatcher to
     * replay later. The default lifetime is five minutes from now in epoch seconds. With no
     * disturb JSON the mode is "runnow".
     */
    private void addDisturbBean(String method, String url, String disturb, HashMap<String, Object> map) {
        PushActiveDialogBean dialogBean = new PushActiveDialogBean();
        dialogBean.method = method;
        dialogBean.postcard = map;
        dialogBean.scheme = url;
        dialogBean.endtime = System.currentTimeMillis() / 1000 + 5 * 60;
        if (TextUtils.isEmpty(disturb)) {
            dialogBean.mode = "runnow";
        } else {
            try {
                JSONObject object = new JSONObject(disturb);
                dialogBean.mode = object.optString("mode");
                // A positive "expire" value, in seconds, replaces the default end time. For
                // example, {"mode":"x","expire":60} gives an end time of now + 60. A zero,
                // negative or missing expire keeps now + 300, and a JSON parse error keeps both
                // defaults.
                if (object.has("expire") && object.optLong("expire") > 0) {
                    dialogBean.endtime = System.currentTimeMillis() / 1000 + object.optLong("expire");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DialogDisturbWatcher.getInstance().saveDialogBean(dialogBean);
    }

    /**
     * Handles only links whose lowercased "from" is accepted by BaseDeepLinkManager.isDeepLinkFrom
     * and whose action and method are "goto" and "live". It stores the back URL, source, channel,
     * type and button name in static BaseDeepLinkManager fields, then routes by type. It returns
     * false for every other link so that normal dispatch continues.
     */
    private boolean handleLiveDeepLink(String action, String method, Uri uri) {
        String from = uri.getQueryParameter("from");
        if (!TextUtils.isEmpty(from)) {
            // Lowercasing happens before the isDeepLinkFrom and needDecode checks, so a source of
            // "ABC" is tested as "abc".
            from = from.toLowerCase();
        }
        if (BaseDeepLinkManager.isDeepLinkFrom(from) &&
                TextUtils.equals(action, "goto") &&
                TextUtils.equals(method, "live")) {
            String channel = uri.getQueryParameter("channel");
            String userId = uri.getQueryParameter("userid");
            String backurl = uri.getQueryParameter("backurl");
            String bn = uri.getQueryParameter("btn_name");
            String type = uri.getQueryParameter("type");
            // The back URL and button name are URL-decoded a second time only for sources that
            // needDecode accepts. A decode failure blanks the value instead of keeping the raw
            // text.
            if (!TextUtils.isEmpty(backurl) && BaseDeepLinkManager.needDecode(from)) {
                try {
                    backurl = URLDecoder.decode(backurl, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    backurl = "";
                }
            }
            if (!TextUtils.isEmpty(bn) && BaseDeepLinkManager.needDecode(from)) {
                try {
                    bn = URLDecoder.decode(bn, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    bn = "";
                }
            }
            // Type defaults to 2. A non-numeric type leaves it at 2 but keeps the back URL,
            // because only the range checks below blank backurl.
            int catogery = 2;
            try {
                if (!TextUtils.isEmpty(type)) {
                    catogery = Integer.parseInt(type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Type 1 needs a user id. Without one it falls back to type 2 and drops the back URL,
            // the same result as an out-of-range type such as 7.
            if (catogery == 1 && TextUtils.isEmpty(userId)) {
                catogery = 2;
                backurl = "";
            }
            if (catogery > 4 || catogery < 1) {
                catogery = 2;
                backurl = "";
            }
            BaseDeepLinkManager.backUrl = backurl;
            BaseDeepLinkManager.from = from;
            BaseDeepLinkManager.channel = channel;
            BaseDeepLinkManager.type = catogery;
            BaseDeepLinkManager.btnName = bn;

            // Null back URL and user id become empty strings in the extras, while from and channel
            // may stay null.
            final HashMap<String, String> extra = new HashMap<String, String>();
            extra.put("from", from);
            extra.put("channel", channel);
            extra.put("backurl", backurl == null ? "" : backurl);
            extra.put("userid", userId == null ? "" : userId);
            // Each case opens a square tab with a fixed category key, except type 1, which builds
            // a main-plus-jump-center task stack with the extras. After the clamping above the
            // type is always in 1..4.
            switch (BaseDeepLinkManager.type) {
                case 4: //跳舞
                    jumpToMainSquareTab(extra, "tag_跳舞");
                    break;

                case 3: //精选
                    jumpToMainSquareTab(extra, "tag_jingxuan");
                    break;

                case 2:
                    jumpToMainSquareTab(extra, "live");
                    break;

                case 1:
                    jumpToMainWithDeepLink(extra);
                    break;

                default:
                    jumpToMainSquareTab(extra, "live");
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * The whole link string is URL-decoded and reparsed before the live deep-link check. This lets
     * query values that arrive percent-encoded inside the link be read as ordinary parameters.
     * When the live check consumes the link, this activity finishes and dispatchUri stops.
     */
    private boolean handleDeepLink(String action, String method, Uri uri) {
        if (uri != null) {
            String uriStr = uri.toString();
            LivingLog.logDebug("deeplink", "uriStr===" + uriStr);
            // 解码失败时使用默认地址
            String url = "demo://host.example/goto/square";
            try {
                try {
                    // A malformed percent sequence throws IllegalArgumentException, which is
                    // swallowed here, so the fallback address above is what gets parsed.
                    url = URLDecoder.decode(uriStr, "UTF-8");
                } catch (IllegalArgumentException e) {
                }
                LivingLog.logDebug("deeplink", "url===" + url);
                uri = Uri.parse(url);
                // The field is set from the decoded Uri. dispatchUri reads it again from its own,
                // undecoded Uri when this returns false.
                from = uri.getQueryParameter("from");
                if (handleLiveDeepLink(action, method, uri)) {
                    finish();
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true only when the top running task's root activity belongs to this app and the task
     * holds more than one activity. An empty task list or a task rooted in another app gives
     * false. Callers use false to decide that a parent task stack with MainActivity has to be
     * built.
     */
    @SuppressLint("NewApi")
    private boolean isOwnTaskMultiActivity() {
        boolean ret = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = manager
                .getRunningTasks(1);

        for (ActivityManager.RunningTaskInfo task : taskList) {

            if (getPackageName().equalsIgnoreCase(
                    task.baseActivity.getPackageName())) {
                // numActivities includes this dispatch activity, so a count of 1 means nothing of
                // the app sits beneath it.
                ret = task.numActivities <= 1 ? false : true;
                break;
            } else {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * A plain substring test: any URL containing "localvideo" or "songPublish", anywhere, returns
     * true, and a null or empty URL returns false.
     */
    public static boolean isLocalVideoOrSongPublish(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("localvideo") || url.contains("songPublish");
    }

    /**
     * Starts MainActivity with the extras as its bundle, and ActivityJumpCenter above it with the
     * same extras as intent extras, so pressing Back from the jump target lands on the main
     * screen. It does not finish this activity; handleDeepLink does that after it returns.
     */
    private void jumpToMainWithDeepLink(final HashMap<String, String> extra) {
        final Intent fakeIntent = new Intent(this, ActivityJumpCenter.class);
        Bundle bundle = new Bundle();
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                if (entry != null) {
                    fakeIntent.putExtra(entry.getKey(), entry.getValue());
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
        }
        Intent intent = MainActivity.createIntent(this, bundle);
        TaskStackBuilder builder = TaskStackBuilder.create(this);
        builder.addNextIntent(intent);
        builder.addNextIntent(fakeIntent);
        builder.startActivities();
    }

    /**
     * Opens the main screen on tab 0. The category key goes into a nested bundle stored under the
     * key "0", and the extras are flattened into the outer bundle next to "tab_index".
     */
    private void jumpToMainSquareTab(HashMap<String, String> extra, String key) {
        Log.e(" jumpDeepLinkType234 ", "rank_name " + key);
        Bundle tabbundle = new Bundle();
        Bundle data = new Bundle();
        data.putString("category", key);
        tabbundle.putBundle(String.valueOf(0), data);
        tabbundle.putString("tab_index", String.valueOf(0));
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                if (entry != null) {
                    tabbundle.putString(entry.getKey(), entry.getValue());
                }
            }
        }
        MainActivity.startWithBundle(this, tabbundle);
        finish();
    }

    /**
     * Opens the topic list screen. The "titlet" extra is always "#" whatever the titlet argument
     * holds; that argument is sent as "title", and only when non-empty. name_source is added only
     * when non-empty.
     */
    public static void startTopicListCategory(Context context, String tagName, String tag, String banner, String titlet, boolean isCategory, boolean isSuper, String from, String namesource) {
        Intent intent = new Intent(context, TopicListCategoryActivity.class);

        intent.putExtra("tagname", tagName);
        intent.putExtra("tag_", tag);
        intent.putExtra("titlet", "#");
        intent.putExtra("banner", banner);
        intent.putExtra("isCategory", isCategory);
        intent.putExtra("isSuper", isSuper);
        intent.putExtra("from", from);
        if (!TextUtils.isEmpty(titlet)) {
            intent.putExtra("title", titlet);
        }
        if (!TextUtils.isEmpty(namesource)) {
            intent.putExtra("name_source", namesource);
        }
        context.startActivity(intent);
    }

    /**
     * Fetches feed data for the given ids asynchronously. On a response with at least one feed, it
     * stores the list under the key "liveloop" in WatchesPagerManager and opens the first feed
     * with transType. A null response, an empty list or a failure opens nothing.
     */
    private void loadLiveLoopFeeds(String ids, final String transType) {
        VideoUtil.requestMapFocusData(ids, new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData response) {
            }

            @Override
            public void onResponse(FocusData response) {
                if (response == null) {
                    return;
                }
                if (response.feeds != null && response.feeds.size() > 0) {
                    WatchesPagerManager.getInstance().setFeedList("liveloop", response.feeds);
                    KotlinHelper.jumpFocusExtra(response.feeds.get(0), ActivityH5Dispatch.this, "liveloop", "liveloop", 0, "", transType);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, FocusData errData) {
            }
        });
    }

    /**
     * Routes a "goto" action by method name. Each branch either handles the link and returns,
     * usually after finish, or sets cls, key and value and falls to startTargetActivity at the
     * end. A branch that sets nothing reaches startTargetActivity with a null class, which only
     * finishes. Any action other than "goto" finishes straight away.
     */
    final void dispatchUri(String action, String method, Uri uri) {
        // This branch has no return. Execution continues, and because no later branch matches
        // "pksquare", it ends at startTargetActivity with a null class, which only calls finish.
        if ("pksquare".equals(method)) {
            startActivity(new Intent(this, PKSquareActivity.class));
        }
        if (handleDeepLink(action, method, uri)) {
            return;
        }
        // Reread here from the original, undecoded Uri, which replaces whatever handleDeepLink
        // stored from the decoded one.
        from = uri.getQueryParameter("from");
        EventAgentWrapper.onUriJump(this, uri);
        String value = null;
        Class<?> cls = null;
        String key = null;
        if (TextUtils.equals(action, "goto")) {
            if (TextUtils.equals(method, "live")) {
                if (AppEnvLite.isLiveDisabled()) {
                    ToastUtils.showToast(AppEnvLite.getContext(), com.ixvavan.kuaiya.R.string.bti);
                    finish();
                    return;
                }
                String vrliveid = uri.getQueryParameter("isvr");
                String vrtype = uri.getQueryParameter("vrtype");
                String liveId = uri.getQueryParameter("liveid");
                String anhao = uri.getQueryParameter("from_anhao");
                String callback = uri.getQueryParameter("callback");
                String exStr = uri.getQueryParameter("settings");
                String newJoinFrom = uri.getQueryParameter("new_join_from");
                // Only the exact value "1" enables going back to the previous room; any other
                // value or a missing parameter gives false.
                boolean canGobackPreviousRoom = "1".equals(uri.getQueryParameter("canGobackPreviousRoom"));
                if (!TextUtils.isEmpty(newJoinFrom)) {
                    from = newJoinFrom;
                }
                if (!TextUtils.isEmpty(vrliveid) && TextUtils.equals(vrliveid, "1")) {
                    // VR
                    showVrNotSupported(true, liveId, vrtype,
                            uri.getQueryParameter("userid"));
                    return;
                }
                // Live playback is delegated to ActivityJumpCenter with the live id as "playtid".
                // Without a live id nothing is started here, and control falls to
                // startTargetActivity with a null class, which only finishes.
                Intent it = new Intent(this, ActivityJumpCenter.class);
                if (!TextUtils.isEmpty(liveId)) {
                    it.putExtra("playtid", liveId);
                    it.putExtra("from", from);
                    it.putExtra("subtag", "follow");
                    it.putExtra("from_anhao", anhao);
                    it.putExtra("callback", callback);
                    if (!TextUtils.isEmpty(exStr)) {
                        try {
                            it.putExtra("settings", exStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String userId = uri.getQueryParameter("userid");
                    if (!TextUtils.isEmpty(userId)) {
                        it.putExtra("userid", userId);
                    }
                    it.putExtra("canGobackPreviousRoom", canGobackPreviousRoom);
                    startActivity(it);
                    finish();
                    return;
                }
            } else if (TextUtils.equals(method, "replay")) {
                // 回放VR
                String vrliveid = uri.getQueryParameter("isvr");
                String vrtype = uri.getQueryParameter("vrtype");
                if (!TextUtils.isEmpty(vrliveid) && TextUtils.equals(vrliveid, "1")) {
                    // VR
                    showVrNotSupported(true, uri.getQueryParameter("liveid"),
                            vrtype, uri.getQueryParameter("userid"));
                    return;
                } else {
                    // The replay id travels as the "replayid" extra to ReplayActivity through
                    // startTargetActivity. That helper skips the extra when the id is empty but
                    // still opens the screen.
                    value = uri.getQueryParameter("replayid");
                    from = uri.getQueryParameter("from");
                    cls = ReplayActivity.class;
                    key = "replayid";
                }
            } else if (TextUtils.equals(method, "profile")) {
                String userId = uri.getQueryParameter("userid");
                String flagStr = uri.getQueryParameter("flag");
                // A missing or non-numeric flag becomes 0 through NumberUtils.parseInt's default.
                int flag = 0;
                if (!TextUtils.isEmpty(flagStr)) {
                    flag = NumberUtils.parseInt(flagStr, 0);
                }
                openPersonalProfile(userId, flag);
                return;
            } else if (TextUtils.equals(method, "pushSuggest")) {
                String url = uri.toString();
                String[] split = url.split("\\?");
                if (split.length >= 2 && !TextUtils.isEmpty(split[1])) {
                    ActivityJumpCenter.startWithPushSuggest(this, split[1]);
                    finish();
                    return;
                }
                // 异常情况
                finish();
                return;
            } else if (TextUtils.equals(method, "topic")) {
                String tagname = uri.getQueryParameter("tagname");
                String title = uri.getQueryParameter("title");
                // The tag and banner keys are derived by prefixing: tagname "music" gives
                // "tag_music" and "banner_tag_music". A null tagname gives "tag_null".
                String tagname_ = "tag_" + tagname;
                startTopicListCategory(this, tagname, tagname_,
                        "banner_" + tagname_, title, true, true, uri.getQueryParameter("from"), uri.getQueryParameter("name_source"));
                finish();
                return;
            } else if (TextUtils.equals(method, "startlive")) {
                ToastUtils.showToast(AppEnvLite.getContext(), com.qihoo.qchatkit.R.string.videocontrol_phone_cant_support);
                finish();
                return;
            } else if (TextUtils.equals(method, "image")) {
                cls = ActivityPictureDetail.class;
                key = "relateid";
                value = uri.getQueryParameter("imageid");
            } else if (TextUtils.equals(method, "video") || TextUtils.equals(method, "videodetail")) {
                String videoid = uri.getQueryParameter("videoid");
                String loopId = uri.getQueryParameter("loop");
                // The loop id selects the playback list, and the task check tells the video helper
                // whether app screens already sit beneath this one.
                VideoUtil.openVideoDetailWithLoop(this, videoid, loopId,
                        isOwnTaskMultiActivity());
                finish();
                return;
            } else if (TextUtils.equals(method, "wallet")) {
                cls = PaymentActivity.class;
                key = "userid";
                value = uri.getQueryParameter("userid");
            } else if (TextUtils.equals(method, "inner")) {
                cls = ActivityH5Inner.class;
                key = "URL";
                String url = uri.getQueryParameter("url");
                String authorId = uri.getQueryParameter("authorId");
                String liveId = uri.getQueryParameter("liveId");
                String noticeFrom = uri.getQueryParameter("gift");
                String payId = uri.getQueryParameter("pay_for_uid");
                String pkid = uri.getQueryParameter("pkid");
                // Builds the in-app page URL from the target URL and the author, live, gift, payer
                // and pk parameters, using the same call as half_inner.
                String builder = JumpUtils.H5Inner.buildUrl(url, authorId, liveId, noticeFrom, payId, pkid, null, null, "");
                try {
                    // When this activity is alone in its task and the app is in the foreground,
                    // the page opens over a rebuilt MainActivity stack, or is queued as a deferred
                    // dialog in disturb mode. In the background nothing is shown. Both cases
                    // finish here, and any exception on this path falls through to a direct start.
                    if (!isOwnTaskMultiActivity()) {
                        if (!BaseApplication.getInstance().isBackground()) {
                            if (DialogDisturbWatcher.getInstance().isInDisturbMode()) {
                                addDisturbBean(method, builder, uri.getQueryParameter("disturb"), null);
                            } else {
                                Intent intent = new Intent(this, ActivityH5Inner.class);
                                intent.putExtra("URL", builder);
                                Intent mainIntent = MainActivity.createIntent(this, null);
                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addNextIntent(mainIntent);
                                stackBuilder.addNextIntent(intent);
                                stackBuilder.startActivities();
                            }
                        }
                        finish();
                        return;
                    }
                } catch (Exception e) {
                }

                // Reached when other app screens are already in the task. The built URL goes out
                // as the "URL" extra to ActivityH5Inner through startTargetActivity.
                value = builder;
            } else if (TextUtils.equals(method, "half_inner")) {
                String url = uri.getQueryParameter("url");
                String authorId = uri.getQueryParameter("authorId");
                String liveId = uri.getQueryParameter("liveId");
                String noticeFrom = uri.getQueryParameter("gift");
                String payId = uri.getQueryParameter("pay_for_uid");
                String pkid = uri.getQueryParameter("pkid");
                String builder = JumpUtils.H5Inner.buildUrl(url, authorId, liveId, noticeFrom, payId, pkid, null, null, "");
                String transparent = uri.getQueryParameter("transparent");
                // Passes the transparent parameter through whenever it is present, even as an
                // empty value.
                if (transparent != null) {
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("transparent", transparent);
                    builder = JumpUtils.H5Inner.appendParams(builder, paramMap);
                }
                // hwRatio takes priority: a non-zero parsed value is used and "ratio" is not read.
                // Otherwise "ratio" is used, and a missing or unparsable value becomes 0.5. For
                // example, hwRatio=1.2 gives 1.2 with hwRatioSet true; ratio=0.7 alone gives 0.7;
                // hwRatio=abc with no ratio gives 0.5. An explicit ratio=0 stays 0.
                float ratio = 0;
                String hwRatioStr = uri.getQueryParameter("hwRatio");
                if (!TextUtils.isEmpty(hwRatioStr)) {
                    try {
                        ratio = Float.parseFloat(hwRatioStr);
                    } catch (Exception e) {
                        ratio = 0;
                    }
                }
                boolean hwRatioSet = ratio != 0;
                String mRatioStr = hwRatioSet ? null : uri.getQueryParameter("ratio");
                if (!TextUtils.isEmpty(mRatioStr)) {
                    try {
                        ratio = Float.parseFloat(mRatioStr);
                    } catch (Exception e) {
                        ratio = 0.5f;
                    }
                } else {
                    if (!hwRatioSet) {
                        ratio = 0.5f;
                    }
                }
                // In the background the dialog is dropped rather than queued; disturb mode queues
                // the ratio settings in the postcard so the later replay can size the dialog.
                if (BaseApplication.getInstance().isBackground()) {

                } else {
                    if (DialogDisturbWatcher.getInstance().isInDisturbMode()) {
                        HashMap<String, Object> postcard = new HashMap<String, Object>();
                        postcard.put("dialog_ratio", ratio);
                        postcard.put("is_hwratio", hwRatioSet);
                        addDisturbBean(method, builder, uri.getQueryParameter("disturb"), postcard);
                    } else {
                        // A closeable half-screen dialog with no title, sized from the current
                        // screen height and shown over this activity just before it finishes.
                        JumpUtils.H5Inner h5Dialog = JumpUtils.SubscriptH5Inner.create(builder);
                        h5Dialog.halfScreen(true);
                        h5Dialog.ratio(ratio);
                        h5Dialog.hwRatio(hwRatioSet);
                        h5Dialog.screenHeight(DisplayUtils.getScreenHeight());
                        h5Dialog.authorId(authorId);
                        h5Dialog.liveId(liveId);
                        h5Dialog.showTitle(false);
                        h5Dialog.dialog(true);
                        h5Dialog.closeable(true);
                        h5Dialog.show(ActivityH5Dispatch.this);
                    }
                }
                finish();
                return;
            } else if (TextUtils.equals(method, "center_inner")) {
                String url = uri.getQueryParameter("url");
                String authorId = uri.getQueryParameter("authorId");
                String liveId = uri.getQueryParameter("liveId");
                String noticeFrom = uri.getQueryParameter("gift");
                String payId = uri.getQueryParameter("pay_for_uid");
                String pkid = uri.getQueryParameter("pkid");
                String canReplace = uri.getQueryParameter("canreplace");
                // Same background and disturb rules as half_inner, but the URL comes from
                // buildCenterUrl, which also takes canreplace, and is shown as a centered dialog.
                String builder = JumpUtils.H5Inner.buildCenterUrl(url, authorId, liveId, noticeFrom, payId, pkid, null, null, canReplace, "");
                if (BaseApplication.getInstance().isBackground()) {

                } else {
                    if (DialogDisturbWatcher.getInstance().isInDisturbMode()) {
                        addDisturbBean(method, builder, uri.getQueryParameter("disturb"), null);
                    } else {
                        JumpUtils.H5Dialog.create(builder).start();
                    }
                }
                finish();
                return;
            } else if (TextUtils.equals(method, "vr_yishi")
                    || TextUtils.equals(method, "vr_shuidi")) {
                try {
                    ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.bm6));
                } catch (Exception e) {
                }
                finish();
                return;
            } else if (TextUtils.equals(method, "feedback")) {
                // Only the class is set, so startTargetActivity opens feedback with just the
                // "from" extra, when one exists.
                cls = FeedbackActivity.class;
            } else if (TextUtils.equals(method, "superstar")) {
                List<String> list = uri.getQueryParameters("label");
                ArrayList<String> labels = new ArrayList<>();
                if (list != null) {
                    labels.addAll(list);
                }
                // Label action 2 with no music or face id. go_focus counts as true unless it is
                // exactly "false". openLocalVideo does not finish this activity.
                openLocalVideo("h5", labels, null, null, 2, !TextUtils.equals("false", uri.getQueryParameter("go_focus")));
                return;
            } else if (TextUtils.equals(method, "focuse")
                    || TextUtils.equals(method, "focus")) {
                // Tab index 3 opens the main screen's follow tab; the nearby branch below uses
                // index 1. Neither branch calls finish.
                Bundle tabbundle = new Bundle();
                tabbundle.putString("tab_index",
                        String.valueOf(3));
                MainActivity.startWithBundle(this, tabbundle);
                return;
            } else if (TextUtils.equals(method, "nearby")) {
                Bundle tabbundle = new Bundle();
                tabbundle.putString("tab_index",
                        String.valueOf(1));
                MainActivity.startWithBundle(this, tabbundle);
                return;
            } else if (TextUtils.equals(method, "localvideo")) {
                // Without a login token the user is sent to login instead; the same guard is used
                // for modifyuser, sayhello, songPublish, privateSession and privateList.
                if (!UserUtilsLite.hasToken()) {
                    ActivityJumpUtils.jumpLoginActivity(this);
                    finish();
                    return;
                }
                List<String> list = uri.getQueryParameters("label");
                ArrayList<String> labels = new ArrayList<>();
                if (list != null) {
                    labels.addAll(list);
                }
                openLocalVideo("h5", labels, uri.getQueryParameter("musicid"), uri.getQueryParameter("faceuid"), -1, !TextUtils.equals("false", uri.getQueryParameter("go_focus")));
                return;
            } else if (TextUtils.equals(method, "square")) {
                String category = uri.getQueryParameter("category");
                String subCategory = uri.getQueryParameter("subCategory");
                LivingLog.logInfo(TAG, "category:  " + category + ",subCategory: " + subCategory);
                Bundle bundle = new Bundle();
                // "focus" maps to tab 3. Any other category, including none, opens tab 0 and
                // passes the category and sub-category in a nested bundle stored under "0",
                // matching the layout jumpToMainSquareTab builds.
                if ("focus".equals(category)) {
                    bundle.putString("tab_index", String.valueOf(3));
                } else {
                    bundle.putString("tab_index", String.valueOf(0));

                    Bundle tabbundle = new Bundle();
                    tabbundle.putString("category", category);
                    tabbundle.putString("key_sub_category", subCategory);
                    bundle.putBundle(String.valueOf(0), tabbundle);
                }
                MainActivity.startWithBundle(this, bundle);
                finish();
                return;
            } else if (TextUtils.equals(method, "purchase")) {
                Intent intent = new Intent(this, PaymentActivity.class);
                intent.putExtra("from", uri.getQueryParameter("from"));
                startActivity(intent);
                finish();
                return;
            } else if (TextUtils.equals(method, "half_purchase")) {
                Intent intent = new Intent(this, PaymentDialogActivity.class);
                startActivity(intent);
                finish();
                return;
            } else if (TextUtils.equals(method, "videolist")) {
                ActivityJumpUtils.jumpVideoFeedActivity(this, uri.getQueryParameter("tag"));
                finish();
                return;
            } else if (TextUtils.equals(method, "videoloop")) {
                String type = uri.getQueryParameter("type");
                if (TextUtils.isEmpty(type)) {
                    finish();
                    return;
                }
                // Only type 1 opens the video list; any other non-empty type just finishes. A
                // non-numeric type parses to 0.
                if (NumberUtils.parseInt(type, 0) == 1) {
                    // loop
                    String videoIds = uri.getQueryParameter("ids");
                    String loopId = uri.getQueryParameter("loop");
                    VideoUtil.openVideoDetailByIds(this, videoIds, loopId,
                            isOwnTaskMultiActivity());
                }
                finish();
                return;
            } else if (TextUtils.equals(method, "liveloop")) {
                String videoIds = uri.getQueryParameter("ids");
                String transType = uri.getQueryParameter("trans_type");
                if (!TextUtils.isEmpty(videoIds)) {
                    // The feed request runs on after this activity finishes; an empty ids value
                    // skips it.
                    loadLiveLoopFeeds(videoIds, transType);
                }
                finish();
                return;
            } else if (TextUtils.equals(method, "usercert")) {
                // 芝麻认证
                if (ZhimaVerificationInputActivity.isSupported(getPackageManager())) {
                    Intent intent = new Intent(this, ZhimaVerificationInputActivity.class);
                    startActivity(intent);
                } else {
                    UnApplyRealNameActivity.start(this);
                }
                finish();
                return;
            } else if (TextUtils.equals(method, "modifyuser")) { // 编辑资料
                if (!UserUtilsLite.hasToken()) {
                    ActivityJumpUtils.jumpLoginActivity(this);
                    finish();
                    return;
                }
                Intent intent = new Intent(this, ModifyUserActivity.class);
                startActivity(intent);
                finish();
                return;
            } else if (TextUtils.equals(method, "lotteryrecords")) {
                // This branch has no return, so after finish control also reaches
                // startTargetActivity with a null class, which calls finish once more.
                LotteryPastWinnerActivity.start(this, UserUtilsLite.getUid());
                finish();

            } else if (TextUtils.equals(method, "lotteryrecordsbyuser")) {
                String userId = uri.getQueryParameter("userid");
                String avatar = uri.getQueryParameter("avatar");
                String nickName = uri.getQueryParameter("nickname");
                // The chat screen gets a minimal anchor built only from the query's id, avatar and
                // nickname, without any server lookup.
                AuchorBean bean = new AuchorBean();
                bean.uid = userId;
                bean.avatar = avatar;
                bean.nickname = nickName;
                Intent intent = new Intent(this, ImChatActivity.class);
                intent.putExtra("mAuchorBean", bean);
                intent.putExtra("showType", 0);
                startActivity(intent);
                finish();
            } else if (TextUtils.equals(method, "pk_square")) {
                // A missing source is stored as "banner" before PKSquareActivity is opened through
                // startTargetActivity.
                from = uri.getQueryParameter("from");
                if (TextUtils.isEmpty(from)) {
                    from = "banner";
                }
                cls = PKSquareActivity.class;
            } else if (TextUtils.equals(method, "use_item")) {
                String itemId = uri.getQueryParameter("item_id");
                String useType = uri.getQueryParameter("use_type");
                String useSchema = uri.getQueryParameter("use_schema");
                String useFrom = uri.getQueryParameter("use_from");
                String payforuid = uri.getQueryParameter("payforuid");
                BackpackItem item = new BackpackItem();
                // Unparsable item id or use type are ignored, leaving BackpackItem's default
                // values in place.
                try {
                    item.item_id = Long.parseLong(itemId);
                } catch (Exception e) {
                }
                try {
                    item.use_type = Integer.parseInt(useType);
                } catch (Exception e) {
                }
                item.use_schema = useSchema;
                BackpackUseBean backpackUseBean = new BackpackUseBean();
                backpackUseBean.useFrom = useFrom;
                backpackUseBean.payforUid = payforuid;
                BackpackManager.useItem(backpackUseBean, item);
                finish();
                return;
            } else if (TextUtils.equals(method, "mission")) {
                // 任务系统
                int missionId = NumberUtils.parseInt(uri.getQueryParameter("mission_id"), 0);
                // Missing or invalid mission id and type become 0, and a missing "special" becomes
                // an empty string, so each extra always has a value.
                int missionType = NumberUtils.parseInt(uri.getQueryParameter("type"), 0);
                String missionSpecial = uri.getQueryParameter("special");
                if (TextUtils.isEmpty(missionSpecial)) {
                    missionSpecial = "";
                }
                Intent intent = new Intent(this, MyAssignmentActivity.class);
                intent.putExtra("task_mission_id", missionId);
                intent.putExtra("task_type", missionType);
                intent.putExtra("task_special", missionSpecial);
                startActivity(intent);
                finish();
                return;
            } else if (TextUtils.equals(method, "pushmain")) {
                openMainTab("selectSquareTab", "true");
                return;
            } else if (TextUtils.equals(method, "fastPay")) {
                FastPaymentActivity.start(this, uri.getQueryParameter("ts_id"), uri.getQueryParameter("price"), uri.getQueryParameter("from"));
                finish();
                return;
            } else if (TextUtils.equals(method, "club")) {
                String anchorId = uri.getQueryParameter("anchorId");
                // marker is 0 when the anchor id equals the current user's id and 1 otherwise.
                // newPage "0" posts an event for an open screen instead of starting a page.
                // Neither path returns, so startTargetActivity with a null class finishes
                // afterwards.
                int marker = !UserUtilsLite.getUid().equals(anchorId) ? 1 : 0;
                String newPage = uri.getQueryParameter("newPage");
                if (TextUtils.equals(newPage, "0")) {
                    FansGroupEventBus eventBus = new FansGroupEventBus(anchorId);
                    EventBusManager.getInstance().getBus().post(eventBus);
                } else {
                    PersonalFansGroupActivity.start(anchorId, this, marker, 1);
                }
            } else if (TextUtils.equals(method, "login")) {
                String dialog = uri.getQueryParameter("dialog");
                // dialog=false logs in silently as a visitor, and only when there is no token. Any
                // other value opens the login screen.
                if ("false".equals(dialog)) {
                    if (!UserUtilsLite.hasToken()) {
                        YouKeManager.getInstance().visitorLogin(AppEnvLite.getContext());
                    }
                } else {
                    ActivityJumpUtils.jumpLoginActivity(this);
                }
                finish();
                return;
            } else if (TextUtils.equals(method, "hotfeeds")) {
                String tag = uri.getQueryParameter("tag");
                String markid = uri.getQueryParameter("markid");
                Intent intent = new Intent(this, HotFeedsActivity.class);
                // The first test is always true, so the tag is added whenever the query tag is
                // non-empty.
                if (!TextUtils.isEmpty("tag")
                        && !TextUtils.isEmpty(tag)) {
                    intent.putExtra("tag", tag);
                }
                if (!TextUtils.isEmpty(from)) {
                    intent.putExtra("from", from);
                }
                if (!TextUtils.isEmpty(markid)) {
                    intent.putExtra("markid", markid);
                }
                startActivity(intent);
                finish();
                return;
            } else if (TextUtils.equals(method, "channelPage")) {
                String rank_name = uri.getQueryParameter("rank_name");
                String name = uri.getQueryParameter("name");
                String card_name = uri.getQueryParameter("card_name");
                String subJson = uri.getQueryParameter("sub");
                String namesource = uri.getQueryParameter("name_source");
                String type = uri.getQueryParameter("type");
                LivingLog.logInfo(TAG, "channelPage rank_name=" + rank_name + ",name=" + name + ",card_name=" + card_name + ",sub=" + subJson + ",name_source=" + namesource);
                // When rank_name is empty no category is built and nothing opens; the activity
                // still finishes.
                TitleCategoryBean titleCategoryBean = createTitleCategory(rank_name, name, card_name, subJson, type);
                if (titleCategoryBean != null) {
                    ChannelPageActivity.start(this, titleCategoryBean, namesource);
                }
                finish();
                return;
            } else if (TextUtils.equals(method, "trendsDetail")) {
                // 跳转到动态详情
                String relateId = uri.getQueryParameter("relateid");
                String more = uri.getQueryParameter("more");
                if (TextUtils.isEmpty(relateId)) {
                    finish();
                    return;
                }
                DynamicDetailActivity.start(this, relateId, more);
                finish();
                return;
            } else if (TextUtils.equals(method, "virtualdoll")) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "MyImage_EntranceBtn_Click", "from", "2");
                VirtualEditActivity.startEditActivity(this);
                finish();
                return;
            } else if (TextUtils.equals(method, "knightage")) {
                KnightGroupBelongsActivity.start(this);
                finish();
                return;
            } else if (TextUtils.equals(method, "xiehou")) {
                XiehouActivity.start(this);
                finish();
                return;
            } else if (TextUtils.equals(method, "sayhello")) {
                if (!UserUtilsLite.hasToken()) {
                    ActivityJumpUtils.jumpLoginActivity(this);
                    finish();
                    return;
                }
                // This activity finishes first and the dialog is posted 200 ms later, so it
                // attaches to whichever activity is current by then. removeCallbacksAndMessages
                // drops any earlier pending post, so repeated links show one dialog.
                finish();
                final String userId = uri.getQueryParameter("userid");
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseApplication.getInstance().getWeakCurrentActivity() != null) {
                            new SayHelloDialogManager(BaseApplication.getInstance().getWeakCurrentActivity(), userId).showDialog();
                        }
                    }
                }, 200L);
                return;
            } else if (TextUtils.equals(method, "myaccount")) {
                startActivity(new Intent(this, NewAccountActivity.class));
                finish();
                return;
            } else if (TextUtils.equals(method, "otherKnightage")) {
                try {
                    // A missing or non-numeric club_id makes Integer.valueOf throw. That is
                    // swallowed, and control reaches startTargetActivity with a null class, which
                    // finishes.
                    int clubid = Integer.valueOf(uri.getQueryParameter("club_id"));
                    KnightGroupOtherDialogActivity.start(this, clubid);
                    finish();
                    return;
                } catch (Exception e) {
                }
            } else if (TextUtils.equals(method, "addTag")) {
                String uid = uri.getQueryParameter("uid");
                // With no uid in the link, the tag editor opens for the current user. This branch
                // does not return, so the final startTargetActivity call finishes the activity.
                if (TextUtils.isEmpty(uid)) {
                    uid = UserUtilsLite.getUid();
                    LivingLog.logNotice(TAG, "addTag no user id, use my self." + uid);
                }
                SetMakingsTagsActivity.launchWithExtras(this, uid, uri.getQueryParameter("relateid"), from);
            } else if (TextUtils.equals(method, "welcomeVideo")) {
                showWelcomeVideo();
                return;
            } else if (TextUtils.equals(method, "songPublish")) {
                // When the hook reports that its toast was shown, publishing is skipped entirely.
                if (ActivityH5DispatchHook.showDispatchToast()) {
                    finish();
                    return;
                }
                if (!UserUtilsLite.hasToken()) {
                    ActivityJumpUtils.jumpLoginActivity(this);
                    finish();
                    return;
                }
                String song = uri.getQueryParameter("song");
                String songDesc = uri.getQueryParameter("songDesc");
                String title = uri.getQueryParameter("title");
                // goFocus defaults to true when the parameter is absent; the publish screen opens
                // with mode 0 and no media paths.
                boolean goFocus = uri.getBooleanQueryParameter("goFocus", true);
                DynamicPublishActivity.start(this, 0, new ArrayList<String>(), title, song, songDesc, goFocus);
                finish();
                return;
            } else if (TextUtils.equals(method, "songRank")) {
                SongHighActivity.start(this);
                finish();
                return;
            } else if (TextUtils.equals(method, "partyroom_order_receive")) {
                // No return: after the order is received, startTargetActivity with a null class
                // finishes this activity.
                PartyRoomOrderManager.Companion.getInstance().receiveOrder(this);
            } else if (TextUtils.equals(method, "privateSession")) {
                if (!UserUtilsLite.hasToken()) {
                    ActivityJumpUtils.jumpLoginActivity(this);
                    finish();
                    return;
                }
                String uid = uri.getQueryParameter("uid");
                // Only "1" opens the chat in voice mode. The chat opens once the profile request
                // in openPrivateChat returns.
                boolean voice = "1".equals(uri.getQueryParameter("voice"));
                openPrivateChat(uid, voice);
                return;
            } else if (TextUtils.equals(method, "privateList")) {
                if (!UserUtilsLite.hasToken()) {
                    ActivityJumpUtils.jumpLoginActivity(this);
                    finish();
                    return;
                }
                Intent intent = new Intent(this, ChatSessionListActivity.class);
                startActivity(intent);
                finish();
                return;
            } else if (TextUtils.equals(method, "showChat")) {
                EventBusManager.getInstance().getBus().post(new LiveAndWatchShowChatEventBus(uri.getQueryParameter("uid")));
                finish();
                return;
            } else if (TextUtils.equals(method, "showGift")) {
                String type = uri.getQueryParameter("type");
                String bossClubStatus = uri.getQueryParameter("bossclubstatus");
                // giftType defaults to 1 and boss to 0. Both values are parsed in one try block,
                // so a bad type also skips the boss parse. For example, type=3 with
                // bossclubstatus=2 gives 3 and 2 and logs the guide event, but a missing type
                // keeps boss at 0.
                int giftType = 1;
                int boss = 0;
                try {
                    giftType = Integer.parseInt(type);
                    boss = Integer.parseInt(bossClubStatus);
                } catch (Exception e) {

                }
                if (boss == 2) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ChatRoomPage_MsgActivateGuide");
                }
                EventBusManager.getInstance().getBus().post(new GiftViewEventBean(giftType));
                finish();
                return;
            } else if (TextUtils.equals(method, "jd618")) {
                final String scheme = uri.getQueryParameter("scheme");
                final String h5 = uri.getQueryParameter("h5");
                // If the named package is installed, its scheme link is opened in a new task;
                // otherwise the "h5" page opens in-app. A bad scheme only logs. The next branch
                // follows the same pattern with another package.
                if (Utils.isAppInstalled("com.jingdong.app.mall")) {
                    try {
                        Uri u = Uri.parse(scheme);
                        Intent jdIntent = new Intent(Intent.ACTION_VIEW, u);
                        jdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(jdIntent);
                    } catch (Exception e) {
                        LivingLog.logDebug(TAG, e.getMessage());
                    }
                } else {
                    JumpUtils.H5Inner.create(h5).start();
                }
                finish();
                return;
            } else if (TextUtils.equals(method, "pinduoduo")) {
                final String scheme = uri.getQueryParameter("scheme");
                final String h5 = uri.getQueryParameter("h5");
                if (Utils.isAppInstalled("com.xunmeng.pinduoduo")) {
                    try {
                        Uri u = Uri.parse(scheme);
                        Intent jdIntent = new Intent(Intent.ACTION_VIEW, u);
                        jdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(jdIntent);
                    } catch (Exception e) {
                        LivingLog.logDebug(TAG, e.getMessage());
                    }
                } else {
                    JumpUtils.H5Inner.create(h5).start();
                }
                finish();
                return;

            } else if (TextUtils.equals(method, "groupChat")) {
                String gid = uri.getQueryParameter("gid");
                // A non-empty gid starts the join request, whose callback finishes the activity.
                // With no gid the method returns without calling finish.
                if (!TextUtils.isEmpty(gid)) {
                    applyGroupRequest(gid);
                    return;
                }
                return;
            } else if (TextUtils.equals(method, "feeds")) {
                String feedNameName = uri.getQueryParameter("feedName");
                String feedTitle = uri.getQueryParameter("feedTitle");
                // Missing feed name and title fall back to a fixed feed key and a title from
                // resources.
                if (feedNameName == null) {
                    feedNameName = "search_trump_anchor";
                }
                if (feedTitle == null) {
                    feedTitle = StringUtils.getString(com.ixvavan.kuaiya.R.string.cko);
                }
                final Intent fakeIntent = new Intent(this, TwoColumnFeedActivity.class);
                fakeIntent.putExtra("feedName", feedNameName);
                fakeIntent.putExtra("feedTitle", feedTitle);
                Intent intent = MainActivity.createIntent(this, null);
                // As in the inner branch, a MainActivity parent is added only when no other app
                // screen sits beneath this activity.
                if (!isOwnTaskMultiActivity()) {
                    TaskStackBuilder builder = TaskStackBuilder.create(this);
                    builder.addNextIntent(intent);
                    builder.addNextIntent(fakeIntent);
                    builder.startActivities();
                } else {
                    startActivity(fakeIntent);
                }
                finish();
                return;
            } else if (TextUtils.equals(method, "officalMsg")) {
                Intent activityIntent = new Intent(this, OfficalMsgActivity.class);
                activityIntent.putExtra("showType", 2);
                activityIntent.putExtra("isZhubo", 1);
                activityIntent.putExtra("horizonta", 0);
                startActivity(activityIntent);
                // Official unread counts are cleared as soon as the screen is launched, not when
                // it is viewed.
                MessageUtils.clearOfficialUnread();
                finish();
                return;
            } else if (TextUtils.equals(method, "virtualpk")) {
                String actionType = uri.getQueryParameter("actionType");
                Intent it = new Intent(this, MyVirtualPKActivity.class);
                if (!TextUtils.isEmpty(actionType)) {
                    it.putExtra("actionType", actionType);
                }
                startActivity(it);
                finish();
                return;
            } else if (TextUtils.equals(method, "voiceSignature")) {
                VoiceSignatureBean voiceSignatureBean = VoiceSignatureManager.getVoiceSignature();
                if (voiceSignatureBean != null) {
                    // Status 0 opens recording for a new signature. A positive status opens
                    // editing when a timbre exists and playback when it is null. A null bean or a
                    // negative status opens nothing.
                    if (voiceSignatureBean.status == 0) {
                        Intent intent = new Intent(this, UserRecordVoiceSignActivity.class);
                        intent.putExtra("isSchema", true);
                        intent.putExtra("status", voiceSignatureBean.status);
                        intent.putExtra("fromWhere", VoiceSignViewModel.Companion.getFromWhereRecord());
                        intent.putExtra("reportScene", VoiceSignViewModel.Companion.getSceneVoiceSign());
                        startActivity(intent);
                    } else if (voiceSignatureBean.status > 0 && voiceSignatureBean.timbre != null) {
                        Intent intent = new Intent(this, UserRecordVoiceSignActivity.class);
                        intent.putExtra("voiceSignature", voiceSignatureBean);
                        intent.putExtra("isSchema", true);
                        intent.putExtra("status", voiceSignatureBean.status);
                        intent.putExtra("fromWhere", VoiceSignViewModel.Companion.getFromWhereEdit());
                        startActivity(intent);
                    } else if (voiceSignatureBean.status > 0 && voiceSignatureBean.timbre == null) {
                        Intent intent = new Intent(this, UserPlayVoiceSignActvity.class);
                        intent.putExtra("voiceSignature", voiceSignatureBean);
                        intent.putExtra("isSchema", true);
                        intent.putExtra("status", voiceSignatureBean.status);
                        startActivity(intent);
                    }
                }

                finish();
                return;
            } else if (TextUtils.equals(method, "voiceRecognition")) {
                requestAudioAnalyze();
                finish();
                return;
            } else if (TextUtils.equals(method, "bossrank")) {
                EventBusManager.getInstance().getBus().post(BossRankDialogFragment.OpenBossRankDialogFragment.instance);
                finish();
                return;
            } else if (TextUtils.equals(method, "bossclubsetwish")) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ChatRoomPage_SetWish");
                EventBusManager.getInstance().getBus().post(BossClubModifyWishDialogFragment.OpenModifyDialog.instance);
                finish();
                return;
            } else if (TextUtils.equals(method, "privacyUpdate")) {
                ARouter.getInstance().build("/activity/privacyUpdate").navigation();
                finish();
                return;
            }

            // Reached by branches that only chose a class and extra, and by those that set
            // nothing. The request code is not used, because startTargetActivity calls plain
            // startActivity.
            String tag = ActivityH5Dispatch.TAG;
            LivingLog.logInfo(tag, "action = " + action);
            LivingLog.logInfo(tag, "method = " + method);
            LivingLog.logInfo(tag, "value = " + value);
            startTargetActivity(cls, key, value, 0x22);
        } else {
            // Any action other than "goto" is ignored.
            finish();
        }
    }

    /**
     * Posts the uid to the user-info endpoint with living data, parses the result into an
     * AuchorBean and opens the chat with it. The activity stays alive until the request ends and
     * finishes on success or failure. A null uid is sent as the text "null".
     */
    private void openPrivateChat(String uid, final boolean voice) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        ModelAdapterRequest request = new ModelAdapterRequest<>(1,
                HttpConstant.Login.USER_INFO + "?with_living=1");
        request.setParser(new AuchorBeanParser());
        request.setPostParameters(params);
        request.setListener(new ModelRequestListener<AuchorBean>() {

            @Override
            public void onAsyncResponse(AuchorBean response) {

            }

            @Override
            public void onResponse(AuchorBean response) {
                // The parsed bean is passed as-is; a null response still opens the chat with a
                // null anchor extra.
                Intent intent = new Intent(ActivityH5Dispatch.this, ImChatActivity.class);
                intent.putExtra("mAuchorBean", response);
                intent.putExtra("showType", 0);
                intent.putExtra("voice", voice);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, AuchorBean errData) {
                finish();
            }
        });
        HttpClient.addRequest(request);
    }

    /**
     * Fetches the welcome videos for the current version code. The activity stays open until the
     * result arrives and then finishes in every case, including failure, unless it is already
     * finishing.
     */
    private void showWelcomeVideo() {
        new GetWelcomeVideoUseCase().execute(new WelcomeVideoRequestParams(AppEnvLite.getVersionCode()), new Function1<Either<? extends Failure, ? extends List<WelcomeVideo>>, Unit>() {
            @Override
            public Unit invoke(Either<? extends Failure, ? extends List<WelcomeVideo>> either) {
                either.fold(new Function1<Failure, Object>() {
                    @Override
                    public Object invoke(Failure failure) {
                        return null;
                    }
                }, new Function1<List<WelcomeVideo>, Object>() {
                    @Override
                    public Object invoke(List<WelcomeVideo> data) {
                        // The video screen starts only for a non-empty list while this activity is
                        // resumed and not destroyed, and only when the app channel is not in
                        // EmbroideredConstants.CHANNELS. In all other cases the result is dropped
                        // without saving.
                        if (data != null && data.size() != 0 && ActivityH5Dispatch.this.isActivityResumed() && !destroyed) {
                            if (EmbroideredConstants.CHANNELS.contains(AppEnvLite.channel)) {
                                return null;
                            }
                            GetWelcomeVideoUseCase.saveVideos(data);
                            Intent intent = new Intent(AppEnvLite.getContext(), WelcomeVideoActivity.class);
                            ActivityH5Dispatch.this.startActivity(intent);
                        }
                        return null;
                    }
                });

                if (!ActivityH5Dispatch.this.isFinishing()) {
                    ActivityH5Dispatch.this.finish();
                }
                return null;
            }
        });
    }

    /**
     * Logs the request, then asks for base permissions; a refusal finishes the activity. Only
     * "startlive" also needs live permissions, and dispatchUri runs once the needed permissions
     * are granted.
     */
    private void checkPermissionAndDispatch(final String action, final String method, final Uri uri) {
        LogManager.getInstance().log("dispatch", action + " - " + method + " - " + (uri != null ? uri.toString() : "uri is null"));

        if (permissionManager == null) {
            permissionManager = new PermissionManager();
        }
        permissionManager.requestBasePermission(this, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onFail() {
                finish();
            }

            @Override
            public void onSuccess() {
                if (TextUtils.equals(method, "startlive")) {
                    permissionManager.requestLivePermission(ActivityH5Dispatch.this, new PermissionManager.PermissionRequstCallBack() {
                        @Override
                        public void onFail() {
                            // Under strict privacy a refused live permission finishes the
                            // activity. Otherwise the app base is initialized and the success path
                            // runs anyway, so dispatch still happens.
                            if (PrivacyConfig.common.isStrict()) {
                                finish();
                            } else {
                                BaseApplication.getInstance().initBaseApplication();
                                onSuccess();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            dispatchUri(action, method, uri);
                        }
                    });
                } else {
                    dispatchUri(action, method, uri);
                }

            }
        });
    }

    /**
     * A null class only finishes. The key/value extra is added only when both are non-empty, and
     * from is added when set. For example, cls=ReplayActivity, key "replayid", value "" opens the
     * replay screen with just "from".
     */
    private void startTargetActivity(Class<?> cls, String key, String value, int requestCode) {
        if (cls != null) {
            Intent intent = new Intent(this, cls);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                intent.putExtra(key, value);
            }
            if (!TextUtils.isEmpty(from)) {
                intent.putExtra("from", from);
            }
            startActivity(intent);
        }
        finish();
    }

    /**
     * Opens MainActivity with an optional single flag plus the current from value, then finishes;
     * pushmain uses it to select the square tab.
     */
    private void openMainTab(String key, String value) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            bundle.putString(key, value);
        }
        if (!TextUtils.isEmpty(from)) {
            bundle.putString("from", from);
        }
        MainActivity.startWithBundle(this, bundle);
        finish();
    }

    /**
     * Opens local video with permission checks using the given source, labels, music and face ids,
     * label action and focus flag, plus fixed arguments.
     */
    private void openLocalVideo(String from, ArrayList<String> labels, String musicId, String faceuId, int labelAction, boolean gofocus) {
        LocalVideoManager.openLocalVideoWithPermission(this, true, from, labels, musicId, faceuId, labelAction, 2, 1, false, gofocus);
    }

    /**
     * Opens the profile page with an empty third argument and the parsed flag, then finishes.
     */
    private void openPersonalProfile(String userId, int flag) {
        PersonalActivity.start(this, userId, "", flag);

        this.finish();
    }

    /**
     * Shows the not-supported toast; a failure looking up the string is swallowed so that finish
     * still runs.
     */
    private void showVrNotSupported(boolean isBralefenLive, String liveId,
                                    String type, String userId) {
        try {
            ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.bm6));
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Whatever result returns, this activity finishes, so it never stays visible after a launched
     * screen returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    /**
     * 申请加入群聊，无网络时提示并结束页面
     */
    private void applyGroupRequest(String groupId) {
        LivingLog.logInfo(TAG, "applyGroupRequest groupId:" + groupId);
        if (!NetworkDetector.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bes));
            finish();
            return;
        }

        // The callback is created once, with the first group id, and reused by any later call
        // during this activity's life.
        if (null == joinGroupCallback) {
            joinGroupCallback = new JoinGroupCallback(this, groupId);
        }
        // A non-numeric group id is sent as 0.
        QChatKitAgent.asyncRequestJoinGroup(0L, NumberUtils.parseLong(groupId, 0L), joinGroupCallback);
    }

    /**
     * Required by WeakHandler.IHandler; no messages are sent to this handler, only runnables.
     */
    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * When the consent dialog is needed and login is not blocked, a silent visitor login runs and
     * the activity finishes without dispatching. Otherwise the dialog is shown. Agreeing
     * dispatches the link and disagreeing finishes. Each event records the previous consent state
     * before it is overwritten.
     */
    public void handleDeepLinkWithPrivacy(String action, String method, Uri uri) {
        if (privatePolicyManager.needShowDialog()) {
            if (!LoginManager.isLoginBlocked()) {
                YouKeManager.getInstance().visitorLogin(AppEnvLite.getContext());
                finish();
                return;
            }
            final PrivacyCommon privacyCommon = PrivacyConfig.common;
            PrivatePolicyDialogNewWelcome dialog = new PrivatePolicyDialogNewWelcome(this, privacyCommon.getTitle(), privacyCommon.getContent(), privacyCommon.getPolicyUrl());
            dialog.setDismissListener(new PrivatePolicyDialogNewWelcome.DismissListener() {
                @Override
                public void onAgree() {
                    // Consent is saved both in the policy manager and in preferences before
                    // dispatch, so the dialog is not shown again on the next link.
                    privatePolicyManager.agree();
                    EventAgentWrapper.onEvent(getApplicationContext(), "private_dlg_agree", "private_dlg_last_state",
                            String.valueOf(PreferenceManager.getPrivacyAgreeState()));
                    PreferenceManager.setPrivacyAgreeState(true);
                    checkPermissionAndDispatch(action, method, uri);
                }

                @Override
                public void onDismiss(Object object) {
                }

                @Override
                public void onDisagree() {
                    EventAgentWrapper.onEvent(getApplicationContext(), "private_dlg_disagree", "private_dlg_last_state",
                            String.valueOf(PreferenceManager.getPrivacyAgreeState()));
                    PreferenceManager.setPrivacyAgreeState(false);
                    finish();
                }
            });
            dialog.show();
            EventAgentWrapper.onEvent(getApplicationContext(), "private_dlg_show",
                    "private_dlg_last_state", String.valueOf(PreferenceManager.getPrivacyAgreeState()));
        } else {
            checkPermissionAndDispatch(action, method, uri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each create so the flag reflects this instance's lifecycle.
        destroyed = false;
        ConfigFeedsKt.initConfigFeeds();
        // The dispatcher never shows its own window; only the screens and dialogs it launches
        // appear.
        setVisible(false);

        // With child mode on, every link is refused with a toast.
        if (ChildModeDialogHelper.isChildModeOn()) {
            ToastUtils.showToast(this, getString(com.qihoo.qchatkit.R.string.childmode_unsupport_this_tip));
            finish();
            return;
        }
        LivingLog.logDebug("CihperParse", "暗号点击确定---222222");
        try {
            Intent intent = getIntent();
            String data = intent.getDataString();
            LivingLog.logInfo(TAG, "data = " + data);
            // Any failure while reading or parsing the data string is caught below and finishes
            // the activity. Finishing inside onCreate skips onResume, so no dispatch runs with
            // null fields.
            Uri uri = Uri.parse(data);
            if (null == uri) {
                finish();
                return;
            }
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                finish();
                return;
            }
            // A leading slash makes element 0 empty. For example, "/goto/live" splits into "",
            // "goto", "live", giving action "goto" and method "live". "/goto" gives only two
            // elements and finishes.
            String[] pathSegments = path.split("/");
            if (pathSegments.length > 2) {
                firstSegment = pathSegments[1];
                secondSegment = pathSegments[2];
                dataUri = uri;
            } else {
                finish();
                return;
            }
        } catch (Exception e) {
            LivingLog.logInfo(TAG, e.toString());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so asynchronous callbacks see the activity as gone as early
        // as possible.
        destroyed = true;
        super.onDestroy();
        if (null != joinGroupCallback) {
            joinGroupCallback = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dispatch runs on every resume with the fields from onCreate, so returning to this
        // activity while it is still alive triggers the same link again.
        handleDeepLinkWithPrivacy(firstSegment, secondSegment, dataUri);
        resumed = true;
    }

    @Override
    protected void onStop() {
        // Cleared before the superclass stops, so the welcome-video check treats a stopping
        // activity as not resumed.
        resumed = false;
        super.onStop();
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Static, so it holds no implicit reference to the dispatcher; the activity and group id are
     * passed in explicitly. Both result paths finish the activity they were given.
     */
    public static class JoinGroupCallback extends QChatCallback {
        private Activity activity;
        private String groupId;

        public JoinGroupCallback(Activity activity, String groupId) {
            this.activity = activity;
            this.groupId = groupId;
        }

        @Override
        public void onError(int i, String msg) {
            LivingLog.logDebug(TAG, "applyGroupRequest::onFailure error:" + i + ",msg:" + msg);
            // Error code 3105 is handled like a join_check of 2 and opens the group chat. Any
            // other error shows the server message as a toast.
            if (i == 3105) {
                Intent intent = new Intent(activity, PepperGroupChatActivity.class);
                intent.putExtra("chat_id", NumberUtils.parseLong(groupId, 0L));
                intent.putExtra("from", "H5Dispatch");
                activity.startActivity(intent);
            } else {
                ShadowToast.show(ShadowToast.makeText(AppEnvLite.getContext(), msg, Toast.LENGTH_SHORT));
            }
            activity.finish();
        }

        @Override
        public void onSuccess(Object result) {
            LivingLog.logInfo(TAG, "applyGroupRequest::onResponse var1:" + result);
            // join_check starts at -1 and stays there for a null result or unparsable JSON; a
            // missing key reads as 0. A value of 2 opens the chat, 1 shows a fixed notice, and any
            // other value just finishes. For example, {"join_check":2} with group id "42" opens
            // chat 42.
            int joinCheck = -1;
            try {
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    joinCheck = jsonObject.optInt("join_check");
                }
            } catch (JSONException e) {
                LivingLog.logDebug(TAG, "applyGroupRequest::onFailure error:" + e.getMessage());
            }


            if (joinCheck == 2) {
                Intent intent = new Intent(activity, PepperGroupChatActivity.class);
                intent.putExtra("chat_id", NumberUtils.parseLong(groupId, 0L));
                intent.putExtra("from", "H5Dispatch");
                activity.startActivity(intent);
            } else if (joinCheck == 1) {
                ShadowToast.show(ShadowToast.makeText(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.a0n), Toast.LENGTH_SHORT));
            }
            activity.finish();
        }
    }
}
