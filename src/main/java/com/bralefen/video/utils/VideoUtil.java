/*
 * Static helpers for the video feature. They pause the last started player and decide, from cached
 * server flags, whether to show the phone-binding prompt for video links and shooting. They also
 * build HTTP requests for feed, video list, reply and focus data endpoints, start
 * VideoDetailActivity with its extras, and run two view animations. Most openers copy the video
 * entries of a feed list into a VideosPagerManager slot through collectVideoFeedsAndIndex before
 * calling startActivity. They then pass the clicked video's index in that copied list as
 * video_cur_pos, so that slot and the index must describe the same list. The network helpers
 * return the HttpTask from HttpClient, and results reach the given listener, often through a
 * parser set on the request.
 */
package com.bralefen.video.utils;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.engine.logfile.LogManager;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.location.Location;
import com.bralefen.main.exploretag.AdapterFeed;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.user.RegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.NearbySinglePageFragmentHook;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.video.VideoListFeed;
import com.bralefen.video.VideosPagerManager;
import com.bralefen.video.menu.VideoDetailMoreMenu;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.bralefen.video.callback.VideoPlayCallback;
import com.bralefen.video.view.VideoDetailPlayView;

/**
 * Has only static members and no instance fields; the state it touches lives in preferences, the
 * VideosPagerManager singleton and the last started player.
 */
public class VideoUtil {
    /**
     * 记录绑定手机号时间戳
     */
    private static final String COMMON_NEED_BIND_TIME = "common_need_bind_time";
    /**
     * Preference key for the cached flag read by shouldShowBindVideoLink;
     * requestMobileBindSettings is the only method here that writes it.
     */
    private static final String MOBILE_BIND_VIDEO_LINK = "mobile_bind_video_link";
    /**
     * Preference key for the cached flag read by shouldShowBindVideoShoot; like the link key, only
     * requestMobileBindSettings writes it.
     */
    private static final String MOBILE_BIND_VIDEO_SHOOT = "mobile_bind_video_shoot";

    /**
     * Returns false when no player has been started yet, so callers need no null check of their
     * own.
     */
    public static boolean isPlaying() {
        // Only the player most recently started through VideoDetailPlayView is checked; any other
        // player instance is not looked at.
        VideoPlayCallback player = VideoDetailPlayView.getLastStarted();
        return player != null && player.isPlaying();
    }

    /** Holds the video that plays, e.g. before the home screen opens the publish menu. */
    public static void stop() {
        VideoPlayCallback player = VideoDetailPlayView.getLastStarted();
        // With no started player there is nothing to pause, and the call is a no-op.
        if (player != null) {
            player.pause();
        }
    }

    /**
     * All three conditions must hold: no bound number, no exemption, and the cached link flag
     * true. Before requestMobileBindSettings has stored a value the flag reads as false, so the
     * prompt stays hidden.
     */
    public static boolean shouldShowBindVideoLink() {
        return !UserUtils.isMobileBound() && !UserUtils.isBindMobileExempt() && VideoUtil.isMobileBindVideoLink();
    }

    /**
     * Same rule as the link check but with the shooting flag; the two flags are cached
     * independently, so one prompt can show while the other is off.
     */
    public static boolean shouldShowBindVideoShoot() {
        return !UserUtils.isMobileBound() && !UserUtils.isBindMobileExempt() && VideoUtil.isMobileBindVideoShoot();
    }

    private static boolean isMobileBindVideoLink() {
        // Defaults to false when the key was never written.
        return PreferenceCacheManagerLite.getBoolean(MOBILE_BIND_VIDEO_LINK, false);
    }

    private static boolean isMobileBindVideoShoot() {
        return PreferenceCacheManagerLite.getBoolean(MOBILE_BIND_VIDEO_SHOOT, false);
    }

    private static void saveMobileBindVideoLink(boolean link) {
        PreferenceCacheManagerLite.setBoolean(MOBILE_BIND_VIDEO_LINK, link);
    }

    private static void saveMobileBindVideoShoot(boolean shoot) {
        PreferenceCacheManagerLite.setBoolean(MOBILE_BIND_VIDEO_SHOOT, shoot);
    }

    private static void saveCommonBindTime(long timestamp) {
        PreferenceCacheManagerLite.setLong(COMMON_NEED_BIND_TIME, timestamp);
    }

    /**
     * All handling is in onAsyncResponse. onResponse and onFailure are empty, so a failed call
     * leaves the cached flags and timestamp as they were.
     */
    public static void requestMobileBindSettings() {
        ModelRequest request = new ModelRequest(HttpConstant.Other.BIND_MOBILE_SETTINGS, new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean result) {
                // A null result or empty data stores nothing, not even the timestamp.
                if (result == null || TextUtils.isEmpty(result.data)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result.data);
                    // Each key is written only when present. For example, data {"video":true} sets
                    // the shoot flag to true and leaves the link flag at its previous value.
                    if (json.has("link")) {
                        saveMobileBindVideoLink(json.getBoolean("link"));
                    }
                    if (json.has("video")) {
                        saveMobileBindVideoShoot(json.getBoolean("video"));
                    }
                    // Reached only if both present values were read; a value getBoolean cannot
                    // turn into a boolean throws before this line, so the time is not saved then.
                    saveCommonBindTime(result.time);
                } catch (Exception e) {
                }
            }

            @Override
            public void onResponse(BaseBean result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean result) {

            }
        });
        HttpClient.execute(request);
    }

    /**
     * Fetches reward_num and stores it for the current user, then posts an event on the default
     * bus. Nothing is stored or posted when the key is absent or the response is empty.
     */
    public static void requestTaskNumber() {
        ModelRequest request = new ModelRequest(0, HttpConstant.Mission.TASK_NUMBER, new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean result) {
                if (result == null || TextUtils.isEmpty(result.data)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result.data);
                    if (json.has("reward_num")) {
                        int rewardNum = json.getInt("reward_num");
                        // Keyed by the current user id, so each account keeps its own count in
                        // preferences.
                        PreferenceManager.setTaskRewardNum(UserUtilsLite.getUserId(), rewardNum);
                        BasePushMessage bm = new BasePushMessage();
                        bm.mType = 158;
                        // Posted after the store, so a subscriber that reads PreferenceManager on
                        // receipt sees the new count.
                        EventBusManager.getInstance().getDefaultBus().post(bm);
                        LogManager.getInstance().i("TaskNumber", "---调用getTaskNumber获取的数量----rewardNum=" + rewardNum);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onResponse(BaseBean result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean result) {

            }
        });
        HttpClient.execute(request);
    }

    /**
     * Returns a label by feed.type: 4 and 3 have their own strings, and any other type shares
     * R.string.w3 with the null case.
     */
    public static String getFeedTypeText(BaseFeed feed) {
        if (feed == null) {
            return StringUtils.getString(R.string.w3);
        }
        String name;
        switch (feed.type) {
            case 4:
                name = StringUtils.getString(R.string.cct);
                break;
            case 3:
                name = StringUtils.getString(R.string.ccs);
                break;
            default:
                name = StringUtils.getString(R.string.w3);
                break;
        }
        return name;
    }

    /**
     * Null feed gives an empty string; otherwise relateid is returned as is, which may itself be
     * null.
     */
    public static String getFeedRelateId(BaseFeed feed) {
        if (feed == null) {
            return "";
        }
        return feed.relateid;
    }

    /**
     * Only BaseFocusFeed instances yield an image here, via getRealImage; null and every other
     * feed kind give an empty string.
     */
    public static String getFeedImage(BaseFeed feed) {
        if (feed == null) {
            return "";
        }
        if (feed instanceof BaseFocusFeed) {
            return ((BaseFocusFeed) feed).getRealImage();
        }
        return "";
    }

    /**
     * The same id is sent as both relateid and imageid. No listener is given, so the caller has
     * only the returned HttpTask.
     */
    public static HttpTask requestFeedImageInfo(String relateId) {
        ModelRequest request = new ModelRequest(HttpConstant.FEED.IMAGE_INFO,
                null);
        request.addGetParameter("relateid", relateId);
        request.addGetParameter("imageid", relateId);
        return HttpClient.execute(request);
    }

    /**
     * Like requestFeedImageInfo, but the id is repeated as videoid instead of imageid.
     */
    public static HttpTask requestFeedVideoInfo(String relateId) {
        ModelRequest request = new ModelRequest(HttpConstant.FEED.VIDEO_INFO,
                null);
        request.addGetParameter("relateid", relateId);
        request.addGetParameter("videoid", relateId);
        return HttpClient.execute(request);
    }

    public static HttpTask requestFeedRelateInfo(String relateId) {
        ModelRequest request = new ModelRequest(HttpConstant.FEED.RELATE_INFO,
                null);
        request.addGetParameter("relateid", relateId);
        return HttpClient.execute(request);
    }

    /**
     * The FocusFeedParser turns the response into a BaseFocusFeed before the listener gets it.
     */
    public static HttpTask requestFocusFeedDetail(String relateId, ModelRequestListener listener) {
        ModelAdapterRequest request = new ModelAdapterRequest(
                HttpConstant.FEED.FOCUS_FEED_DETAIL, listener);
        request.setParser(new BaseFocusFeed.FocusFeedParser());
        request.addGetParameter("relateid", relateId);
        return HttpClient.execute(request);
    }

    /**
     * relateIds goes out unchanged as one relateids parameter, so any joining of several ids is up
     * to the caller.
     */
    public static HttpTask requestMapFocusData(String relateIds, ModelRequestListener listener) {

        ModelAdapterRequest request = new ModelAdapterRequest(
                0, HttpConstant.MAP.FOCUS_DATA, listener);
        request.setParser(new FocusData.FocusDataParser());
        request.addGetParameter("relateids", relateIds);
        return HttpClient.execute(request);
    }

    /**
     * Loads one page of the topic video list with a VideoFeedData parser. The page is shuffled,
     * limited to the current district and sent with privacy Y.
     */
    public static HttpTask requestHotBannerVideos(String name, String section, String offsetTime, String num, ModelRequestListener listener) {
        LivingLog.log("ActivityVideoDetail", "加载热门banner小视频:name:", name, "offset:", offsetTime);
        ModelAdapterRequest request = new ModelAdapterRequest(
                HttpConstant.TOPIC.VIDEO_LIST);
        request.setParser(new VideoFeedData.VideoFeedDataParser());
        request.addGetParameter("num", String.valueOf(num));
        request.addGetParameter("name", name);
        request.addGetParameter("section", section);
        // An empty offsetTime leaves the offset parameter out entirely rather than sending an
        // empty value; the two other list loaders below do the same.
        if (!TextUtils.isEmpty(offsetTime)) {
            request.addGetParameter("offset", offsetTime);
        }
        request.addGetParameter("shuffle", "1");
        request.addGetParameter("district", Location.getDistrict());
        request.addGetParameter("privacy", "Y");
        request.setListener(listener);
        return HttpClient.execute(request);
    }


    /**
     * The list name is the tag with a "tag_" prefix; for example, tag "dance" sends
     * name=tag_dance. Unlike the banner and rank loaders, no shuffle, district or privacy
     * parameter is added.
     */
    public static HttpTask requestSquareActivityVideos(String tag, int num, String offsetTime, ModelRequestListener listener) {
        LivingLog.log("ActivityVideoDetail", "加载广场活动小视频:tag:", tag, "offset:", offsetTime);
        ModelAdapterRequest request = new ModelAdapterRequest(
                HttpConstant.TOPIC.VIDEO_LIST);
        request.setParser(new VideoFeedData.VideoFeedDataParser());
        request.addGetParameter("num", String.valueOf(num));
        request.addGetParameter("name", "tag_" + tag);
        if (!TextUtils.isEmpty(offsetTime)) {
            request.addGetParameter("offset", offsetTime);
        }
        request.setListener(listener);
        return HttpClient.execute(request);
    }

    /**
     * Sends the same parameters as requestHotBannerVideos except section, with rankName used as
     * the list name.
     */
    public static HttpTask requestRankTabVideos(String rankName, int num, String offsetTime, ModelRequestListener listener) {
        LivingLog.log("ActivityVideoDetail", "加载广场Tab小视频:rankName:", rankName, "offset:", offsetTime);
        ModelAdapterRequest request = new ModelAdapterRequest(
                HttpConstant.TOPIC.VIDEO_LIST);
        request.setParser(new VideoFeedData.VideoFeedDataParser());
        request.addGetParameter("num", String.valueOf(num));
        request.addGetParameter("name", rankName);
        if (!TextUtils.isEmpty(offsetTime)) {
            request.addGetParameter("offset", offsetTime);
        }
        request.addGetParameter("shuffle", "1");
        request.addGetParameter("district", Location.getDistrict());
        request.addGetParameter("privacy", "Y");
        request.setListener(listener);
        return HttpClient.execute(request);
    }

    /** The like of a video: the cover swells and settles back. */
    public static void showPraiseAnimation(android.widget.ImageView view) {
        if (view == null) {
            return;
        }
        // Cancelling first makes a quick second tap restart from scale 1 instead of building on a
        // half-run animation.
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        // Two 120 ms steps, up to 1.08 and back to 1, for 240 ms in all. The shrink runs from the
        // end action, which does not fire if the grow is cancelled; the reset to 1 at the start of
        // the next call covers that case.
        view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(120).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
            }
        }).start();
    }

    /**
     * The three login dialog wrappers differ only in the message string handed to
     * showRegisterDialog.
     */
    public static void showDefaultLoginDialog(Context context) {
        String content = StringUtils.getString(R.string.pm);
        showRegisterDialog(context, content);
    }

    public static void showSquareLoginDialog(Context context) {
        String content = StringUtils.getString(R.string.crs);
        showRegisterDialog(context, content);
    }

    public static void showCsiLoginDialog(Context context) {
        String content = StringUtils.getString(R.string.csi);
        showRegisterDialog(context, content);
    }

    public static void openSquareCategory(Context context, String category) {
        // Does nothing when the context is null or the category is empty. Otherwise the category
        // is appended to the square deep link and sent as an ACTION_VIEW intent, so whichever
        // activity handles that link opens.
        if (context != null && !TextUtils.isEmpty(category)) {
            String url = "appscheme://app.example/goto/square?category=" + category;
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * Shows a cancelable prompt; the OK button opens RegisterActivity and the cancel button does
     * nothing further.
     */
    public static void showRegisterDialog(final Context context, String content) {
        if (context == null) {
            return;
        }
        final CustomDialogNew dialog = new CustomDialogNew(context);
        // Besides the two buttons, an outside tap or back press can also close the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // content is the argument of the i6 format string, so all login wrappers share one frame
        // and vary only in the inserted text.
        String context2 = StringUtils.getString(R.string.i6, content);
        // The title is set to an empty string, so only the formatted content carries the message.
        String title = "";
        String cancel = StringUtils.getString(R.string.axd);
        String ok = StringUtils.getString(R.string.axf);
        dialog.setContent(context2);
        dialog.setTitle(title);
        dialog.setCancelText(cancel);
        dialog.setOkText(ok);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
                // Uses the context captured from the call, so the register screen starts from the
                // same context the dialog was shown in.
                Intent intent = new Intent(context, RegisterActivity.class);
                // The register screen receives type 1 and skip false as extras.
                intent.putExtra("type", 1);
                intent.putExtra("skip", false);
                context.startActivity(intent);
            }

            @Override
            public void Trigger(Object object) {
            }
        });
        dialog.show();
    }

    public static void openVideoDetailByIds(Context context, String ids,
                                            String loopId, boolean isMainRunning) {
        // An empty ids string starts nothing; a non-empty one is passed through unchanged as
        // videos_ids.
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("videos_ids", ids);
        intent.putExtra("videos_from", 6);
        // loopId may be null; it is put as the extra as given.
        intent.putExtra("load_more_video_loop", loopId);
        intent.putExtra("is_main_activity_running", isMainRunning);
        context.startActivity(intent);
    }

    public static void openVideoDetailWithLoop(Context context, String relateId,
                                               String loopId, boolean isMainRunning) {
        // Unlike the feed-based openers, there is no null check on relateId here; a null id still
        // starts the activity.
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", relateId);
        intent.putExtra("load_more_video_loop", loopId);
        intent.putExtra("is_main_activity_running", isMainRunning);
        context.startActivity(intent);
    }

    public static void openVideoDetailById(Context context, String relateId) {
        // Opens with no loop id and with the main activity marked as running.
        openVideoDetailWithLoop(context, relateId, null, true);
    }

    // 进入他人主播视频
    public static void openPersonalVideoDetail(Context context, String from_uid, BaseFocusFeed feed,
                                               List<BaseFeed> feeds, int seek, String offsettime, int type, String from) {
        // Without a relateid the clicked video could not be located in the list, so nothing opens.
        if (feed == null || feed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> videos = new ArrayList<>();
        // videos receives only the type-4 BaseFocusFeed entries, and first is the clicked feed's
        // position among them; see collectVideoFeedsAndIndex.
        int first = collectVideoFeedsAndIndex(videos, feed.relateid, feeds);
        // The list and offset are stored before startActivity, so they are already in place when
        // VideoDetailActivity is created.
        VideosPagerManager.getInstance().setPersonalVideos(offsettime, videos);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        intent.putExtra("video_cur_pos", first);
        intent.putExtra("seek", seek);
        intent.putExtra("videos_from", type);
        // A null from becomes an empty string, so the extra is always a non-null string.
        intent.putExtra("from", from == null ? "" : from);
        intent.putExtra("from_uid", from_uid);
        // True only when the caller's context is a PersonalActivity.
        intent.putExtra("is_from_homepage", context instanceof PersonalActivity);
        context.startActivity(intent);
    }

    /**
     * Opens a video of a user's list (e.g. the me page's dynamics): the list's videos go to the
     * pager slot named by tag, which the detail screen reads for its fromType case. As in the other
     * openers the pager position is that of the feed among the list's videos, not the clicked row.
     */
    public static void openVideo(Context context, String fromUid, BaseFocusFeed feed, List<BaseFeed> feeds,
                                 int position, String tag, int fromType, String from) {
        // Same guard as the other openers: no feed or no relateid means no screen.
        if (feed == null || feed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> videos = new ArrayList<>();
        int first = collectVideoFeedsAndIndex(videos, feed.relateid, feeds);
        // Stored under tag, and the same tag is passed as videos_tag, so the stored list and the
        // extra name the same slot.
        VideosPagerManager.getInstance().setTagVideos(tag, videos);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        intent.putExtra("video_cur_pos", first);
        intent.putExtra("videos_from", fromType);
        intent.putExtra("videos_tag", tag);
        intent.putExtra("from", from == null ? "" : from);
        intent.putExtra("from_uid", fromUid);
        context.startActivity(intent);
    }

    public static void openTagVideoDetail(Context context,
                                          BaseFocusFeed feed, String tag, int fromTag, int index, String offsettime,
                                          List<BaseFeed> feeds, boolean hasMore, String from) {
        // Returns without opening when the feed or its relateid is missing.
        if (feed == null || feed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> videos = new ArrayList<>();
        int first = collectVideoFeedsAndIndex(videos, feed.relateid, feeds);
        // The filtered list goes into the tag slot, as in openVideo.
        VideosPagerManager.getInstance().setTagVideos(tag, videos);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        intent.putExtra("video_cur_pos", first);
        intent.putExtra("videos_offset", offsettime);
        intent.putExtra("videos_from", fromTag);
        intent.putExtra("videos_tag", tag);
        intent.putExtra("video_has_more", hasMore);
        // from is passed as is here, so a null value stays null, unlike the openers that turn null
        // into an empty string.
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void openSelectVideoDetail(Context context, BaseFocusFeed feed, String tag, int fromTag, int index, String offsettime,
                                             List<VideoFeed> feeds, boolean hasMore) {
        // Returns without opening when the feed or its relateid is missing.
        if (feed == null || feed.relateid == null) {
            return;
        }
        // Unlike the other openers, the caller's VideoFeed list is stored without filtering, and
        // the caller's index is used directly as the position. The index must therefore refer to
        // feeds itself.
        VideosPagerManager.getInstance().setSelectVideos(tag, feeds);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        intent.putExtra("video_cur_pos", index);
        intent.putExtra("videos_offset", offsettime);
        intent.putExtra("videos_from", fromTag);
        intent.putExtra("videos_tag", tag);
        intent.putExtra("video_has_more", hasMore);
        intent.putExtra("from", "shenquselect");
        context.startActivity(intent);
    }

    public static void openRankedVideoDetail(Context context, BaseFocusFeed feed, String rankName, String offsettime,
                                             List<BaseFeed> feeds, String from, boolean hasMore) {
        // Returns without opening when the feed or its relateid is missing.
        if (feed == null || feed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> videos = new ArrayList<>();
        int first = collectVideoFeedsAndIndex(videos, feed.relateid, feeds);
        // openTopicVideoDetail also calls setRankVideos, so both openers write the rank slot.
        VideosPagerManager.getInstance().setRankVideos(videos);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        intent.putExtra("video_cur_pos", first);
        intent.putExtra("videos_offset", offsettime);
        intent.putExtra("videos_from", 1);
        intent.putExtra("videos_rank_name", rankName);
        intent.putExtra("video_has_more", hasMore);
        // A null from becomes an empty string.
        intent.putExtra("from", from == null ? "" : from);
        context.startActivity(intent);
    }

    public static void openTopicVideoDetail(Context context, BaseFocusFeed feed, String tag, String offsettime,
                                            List<BaseFeed> feeds) {
        // Returns without opening when the feed or its relateid is missing.
        if (feed == null || feed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> videos = new ArrayList<>();
        int first = collectVideoFeedsAndIndex(videos, feed.relateid, feeds);
        // Writes the same rank slot as openRankedVideoDetail, with the tag passed separately as
        // videos_tag.
        VideosPagerManager.getInstance().setRankVideos(videos);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        intent.putExtra("video_cur_pos", first);
        intent.putExtra("videos_offset", offsettime);
        intent.putExtra("videos_from", 2);
        intent.putExtra("videos_tag", tag);
        intent.putExtra("from", "video_topic");
        context.startActivity(intent);
    }


    public static void openHotFeedDetail(Context context, String rankName, BaseFocusFeed feed,
                                         List<BaseFeed> feeds, int seek, String offset, AdapterFeed mainPageAdapter) {
        // Returns without opening when the feed or its relateid is missing.
        if (feed == null || feed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> videos = new ArrayList<>();
        int first = collectVideoFeedsAndIndex(videos, feed.relateid, feeds);
        // Stored in the hot-new slot before the activity starts.
        VideosPagerManager.getInstance().setHotNewVideos(videos);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        intent.putExtra("video_cur_pos", first);
        intent.putExtra("seek", seek);
        intent.putExtra("videos_from", 16);
        intent.putExtra("videos_rank_name", rankName);
        intent.putExtra("videos_offset", offset);
        intent.putExtra("from", "hotnewfeeds");
        // The viewed extra is always set: a joined tag list when the adapter has selected tags,
        // otherwise an empty string.
        if (mainPageAdapter != null && mainPageAdapter.getSelectedTags() != null && mainPageAdapter.getSelectedTags().size() > 0) {
            StringBuilder viewed = new StringBuilder();
            for (String item : mainPageAdapter.getSelectedTags()) {
                // Empty tags are skipped; for example, selected tags ["a", "", "b"] give "a,b".
                if (!TextUtils.isEmpty(item)) {
                    viewed.append(item).append(",");
                }
            }
            if (viewed.length() > 0) {
                // Removes the trailing comma left by the loop.
                viewed.deleteCharAt(viewed.length() - 1);
            }
            // If every selected tag was empty, the builder is empty and viewed is sent as an empty
            // string.
            if (!TextUtils.isEmpty(viewed)) {
                intent.putExtra("viewed", viewed.toString());
            } else {
                intent.putExtra("viewed", "");
            }
            // Edit mode is turned off only in this branch, when the adapter had selected tags.
            mainPageAdapter.setEditMode(false);
        } else {
            intent.putExtra("viewed", "");
        }
        context.startActivity(intent);
    }

    public static void openHotTabVideoDetail(Context context, String rankName, String tab, BaseFocusFeed feed,
                                             List<BaseFeed> feeds, int seek, String offset) {
        // Returns without opening when the feed or its relateid is missing.
        if (feed == null || feed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> videos = new ArrayList<>();
        int first = collectVideoFeedsAndIndex(videos, feed.relateid, feeds);
        // Stored in the hot-tab slot; this opener adds no from extra, and the tab goes out as
        // videos_tab.
        VideosPagerManager.getInstance().setHotTabVideos(videos);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        intent.putExtra("video_cur_pos", first);
        intent.putExtra("seek", seek);
        intent.putExtra("videos_from", 17);
        intent.putExtra("videos_rank_name", rankName);
        intent.putExtra("videos_tab", tab);
        intent.putExtra("videos_offset", offset);
        context.startActivity(intent);
    }

    public static void openFocusVideoDetail(Context context, BaseFocusFeed feed, List<BaseFeed> feeds) {
        // Opens at seek 0; the list handling is the same as openFocusVideoDetailAt.
        openFocusVideoDetailAt(context, feed, feeds, 0);
    }

    public static void openFocusVideoDetailAt(Context context, BaseFocusFeed feed, List<BaseFeed> feeds, int seek) {
        // Returns without opening when the feed or its relateid is missing.
        if (feed == null || feed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> videos = new ArrayList<>();
        int first = collectVideoFeedsAndIndex(videos, feed.relateid, feeds);
        // The focus slot is shared with openFocusVideoDetailWithOffset, which differs only by
        // adding videos_offset.
        VideosPagerManager.getInstance().setFocusVideos(videos);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        intent.putExtra("video_cur_pos", first);
        intent.putExtra("seek", seek);
        intent.putExtra("videos_from", 5);
        intent.putExtra("from", "focus");
        context.startActivity(intent);
    }

    public static void openFocusVideoDetailWithOffset(Context context, BaseFocusFeed feed, List<BaseFeed> feeds, int seek, String offset) {
        // Returns without opening when the feed or its relateid is missing.
        if (feed == null || feed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> videos = new ArrayList<>();
        int first = collectVideoFeedsAndIndex(videos, feed.relateid, feeds);
        // Writes the same focus slot as openFocusVideoDetailAt.
        VideosPagerManager.getInstance().setFocusVideos(videos);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        intent.putExtra("video_cur_pos", first);
        intent.putExtra("seek", seek);
        intent.putExtra("videos_from", 5);
        intent.putExtra("videos_offset", offset);
        intent.putExtra("from", "focus");
        context.startActivity(intent);
    }

    public static void openNearbyVideoDetail(Context context, BaseFocusFeed feed, List<BaseFeed> feeds, int seek, String offset) {
        // Returns without opening when the feed or its relateid is missing.
        if (feed == null || feed.relateid == null) {
            return;
        }
        ArrayList<Parcelable> videos = new ArrayList<>();
        int first = collectVideoFeedsAndIndex(videos, feed.relateid, feeds);
        // Stored in the nearby slot, with offset passed for loading more.
        VideosPagerManager.getInstance().setNearbyVideos(videos);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        intent.putExtra("video_cur_pos", first);
        intent.putExtra("seek", seek);
        intent.putExtra("videos_from", 9);
        intent.putExtra("videos_offset", offset);
        intent.putExtra("from", "nearby");
        context.startActivity(intent);
    }

    public static void openMomentVideoDetail(Context context, String from, String mlid, String videoId, String offset, ArrayList<MomentItemBean> list) {
        // Keyed by videoid rather than a feed, so an empty id opens nothing.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        ArrayList<MomentItemBean> videos = new ArrayList<>();
        int index = 0;
        // The whole list is copied without filtering. A null list leaves the stored list empty and
        // the position at 0.
        if (list != null) {
            int num = 0;
            for (MomentItemBean item : list) {
                // The position is the last item whose videoid matches, or 0 if none does; for
                // example, "v2" in [v1, v2, v3] gives 1.
                if (TextUtils.equals(item.videoid, videoId)) {
                    index = num;
                }
                videos.add(item);
                num++;
            }
        }
        VideosPagerManager.getInstance().setMomentVideos(videos);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", videoId);
        // from is added only when it is non-empty.
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        intent.putExtra("video_cur_pos", index);
        intent.putExtra("videos_offset", offset);
        intent.putExtra("videos_from", 3);
        intent.putExtra("relateid", videoId);
        intent.putExtra("videos_moments_liveid", mlid);
        context.startActivity(intent);
    }

    public static HttpTask requestViewedFeedVideos(String type,String offset, String name, int num, ModelRequestListener listener, IParser<FocusData> parser, ArrayList<BaseFeed> dataList, String section) {
        // Sends offset, name, num and data_mode as post parameters, plus a viewed list of ids.
        ModelAdapterRequest request = new ModelAdapterRequest(
                1, HttpConstant.FEED.VIEWED_LIST);
        request.addPostParameter("offset", offset);
        request.addPostParameter("name", name);
        request.addPostParameter("num", String.valueOf(num));
        request.addPostParameter("data_mode", type);
        StringBuilder viewed = new StringBuilder();
        if (dataList != null && dataList.size() > 0) {
            for (BaseFeed item : dataList) {
                // Only type-4 items count. For example, items of type 4 id a, type 3 id b and type
                // 4 id c give "a,c".
                if (item == null || item.type != 4) {
                    continue;
                }
                viewed.append(item.relateid).append(",");
            }
            if (viewed.length() > 0) {
                viewed.deleteCharAt(viewed.length() - 1);
            }
            // A non-empty list with no type-4 item sends viewed as an empty string; it does not
            // fall back to the stored ids.
            if (!TextUtils.isEmpty(viewed)) {
                request.addPostParameter("viewed", viewed.toString());
            } else {
                request.addPostParameter("viewed", "");
            }
        } else {
            // The stored viewed ids are used only when dataList is null or empty.
            String viewedString = PreferenceManager.getViewedVideoIds();
            if (!TextUtils.isEmpty(viewedString)) {
                request.addPostParameter("viewed", viewedString);
            } else {
                request.addPostParameter("viewed", "");
            }
        }
        // The caller's parser decodes the response before the listener gets it.
        request.setParser(parser);
        request.setListener(listener);
        return HttpClient.execute(request);
    }

    public static HttpTask requestFeedVideos(String time, String name, int num, ModelRequestListener listener, IParser<FocusData> parser, ArrayList<BaseFeed> dataList) {
        // time goes out as the offset; type, data_mode, privacy and except_his have the same
        // values on every call.
        ModelAdapterRequest request = new ModelAdapterRequest(
                HttpConstant.FEED.FEED_LIST);
        request.addGetParameter("privacy", "N");
        request.addGetParameter("num", String.valueOf(num));
        request.addGetParameter("offset", time);
        request.addGetParameter("except_his", "N");
        request.addGetParameter("type", String.valueOf(4));
        request.addGetParameter("data_mode", "video");
        request.setParser(parser);
        request.setListener(listener);
        return HttpClient.execute(request);
    }

    public static HttpTask requestVideoFeedByRelateId(String relateid, String time, ModelRequestListener listener) {
        // No parser is set here, so the listener gets whatever ModelRequest itself produces.
        ModelRequest request = new ModelRequest(HttpConstant.FEED.VIDEO_LIST_BY_RELATEID);
        request.addGetParameter("relateid", relateid);
        // time is converted with String.valueOf before being sent.
        request.addGetParameter("offset", String.valueOf(time));
        request.setListener(listener);
        return HttpClient.execute(request);
    }

    public static HttpTask requestNearbyVideoFeed(String time, String name, int num, ModelRequestListener listener, IParser<FocusData> parser,
                                                  ArrayList<BaseFeed> dataList) {
        ModelAdapterRequest request = new ModelAdapterRequest(
                HttpConstant.Nearby.VIDEO_FEEDS);
        request.addGetParameter("offset", time);
        request.addGetParameter("num", String.valueOf(num));
        // The gender comes from the stored nearby preference, so changing that setting changes the
        // next page requested.
        request.addGetParameter("gender", String.valueOf(PreferenceManager.getNearbyGender()));
        request.addGetParameter("data_mode", "video");
        request.setParser(parser);
        request.setListener(listener);
        return HttpClient.execute(request);
    }

    public static HttpTask requestNearbySingleVideos(String offset, int num, ModelRequestListener<VideoListFeed> listener) {
        // RequestUtils builds the request with the offset, count and a VideoListFeed parser; only
        // the listener is added here.
        ModelAdapterRequest<VideoListFeed> request = RequestUtils.getImmersiveVideos(new VideoListFeed.VideoListFeedParser(), offset, num);
        request.setListener(listener);
        return HttpClient.execute(request);
    }

    public static HttpTask requestSongHighFeed(String time, int num, ModelRequestListener listener, IParser<FocusData> parser) {
        ModelAdapterRequest request = new ModelAdapterRequest(
                1,
                HttpConstant.SongHigh.FEEDS);
        // Only offset and num are sent, as post parameters; the parser decodes the reply.
        request.addPostParameter("offset", time);
        request.addPostParameter("num", String.valueOf(num));
        request.setParser(parser);
        request.setListener(listener);
        return HttpClient.execute(request);
    }

    // Adds the video feeds to videos and returns the position of the one matching relateid
    private static int collectVideoFeedsAndIndex(ArrayList<Parcelable> videos, String relateid, List<BaseFeed> feeds) {
        // A null list adds nothing and returns 0.
        if (feeds == null) {
            return 0;
        }
        int first = 0;
        int index = 0;
        for (BaseFeed item : feeds) {
            // Only BaseFocusFeed entries whose real type is 4 are kept; everything else is skipped
            // and does not advance the index.
            if (item == null || !(item instanceof BaseFocusFeed)) {
                continue;
            }
            BaseFocusFeed focusFeed = (BaseFocusFeed) item;
            if (focusFeed.getRealType() != 4) {
                continue;
            }
            // Returns the position of the last match, and 0 if none. For example, [type 4 A, type
            // 3 B, type 4 C] with relateid C yields videos [A, C] and returns 1, not 2.
            if (TextUtils.equals(focusFeed.relateid, relateid)) {
                first = index;
            }
            videos.add(focusFeed);
            // index counts only kept entries, so the returned position fits the videos list and
            // not the feeds list.
            index++;
        }
        return first;
    }

    public static boolean isSelfAuthor(BaseFocusFeed feed) {
        // Needs a non-null feed and author. TextUtils.equals treats two nulls as equal, so a null
        // author uid matches a null current user id.
        if (feed != null && feed.author != null && TextUtils.equals(feed.author.getUid(), UserUtilsLite.getUserId())) {
            return true;
        }
        return false;
    }

    public static VideoFeed toVideoFeed(BaseFocusFeed feed) {
        VideoFeed video = null;
        // A forward is unwrapped one level: its origin is returned if it is a VideoFeed, and
        // otherwise the result is null.
        if (feed instanceof ForwardFeed) {
            BaseFocusFeed origin = ((ForwardFeed) feed).origin;
            if (origin instanceof VideoFeed) {
                video = (VideoFeed) origin;
            }
        } else if (feed instanceof VideoFeed) {
            video = (VideoFeed) feed;
        }
        // Null for a null feed and for any feed that is neither a VideoFeed nor a forward of one.
        return video;
    }

    public static HttpTask requestReplyList(String rid, boolean isFirstPage, String offsetId, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest(1,
                HttpConstant.REPLY.LIST, listener);
        request.addPostParameter("pid", rid);
        // The first page, or a later page with no offsetId, sends offset 0 with direct 1.
        // Otherwise it sends the given offsetId with direct 0; for example, offsetId "r42" sends
        // offset=r42, direct=0.
        if (isFirstPage) {
            request.addPostParameter("offset", "0");
            request.addPostParameter("direct", "1");
        } else {
            if (TextUtils.isEmpty(offsetId)) {
                request.addPostParameter("offset", "0");
                request.addPostParameter("direct", "1");
            } else {
                request.addPostParameter("offset", offsetId);
                request.addPostParameter("direct", "0");
            }
        }
        return HttpClient.execute(request);
    }

    /** Deletes the comment rid of the feed relateId (its author, or the feed's owner, may). */
    public static HttpTask deleteReply(String relateId, String rid, ModelRequestListener listener) {
        // The endpoint is built from HttpConstant.HOST with https, not taken from a REPLY path
        // constant.
        ModelRequest request = new ModelRequest(1, "https://" + HttpConstant.HOST + "/reply/delete", listener);
        // pid carries the feed id and rid the comment id, the same parameter names the reply list
        // uses.
        request.addPostParameter("pid", relateId);
        request.addPostParameter("rid", rid);
        return HttpClient.addRequest(request);
    }

    /** A comment refused because the user's phone number isn't bound yet (errno 1200). */
    public static void handleReplyError(Activity activity) {
        // With a null activity no toast is shown.
        if (activity != null) {
            ToastUtils.showToast(activity, StringUtils.getString(R.string.reply_needs_bound_phone));
        }
    }

    public static HttpTask requestReplyByIds(String rid, String cursor, ModelRequestListener listener) {
        HttpRequest request = new ModelRequest(1,
                HttpConstant.REPLY.BY_IDS, listener);
        // The rid argument goes out as pid and cursor goes out as rid.
        request.addPostParameter("pid", rid);
        request.addPostParameter("rid", cursor);
        return HttpClient.execute(request);
    }

    public static VideoDetailMoreMenu createVideoMoreMenu(Activity activity, BaseFocusFeed feed, String fromName, String liveid, VideoDeletePopupMenu.DeleteVideoListener deleteVideoListener) {
        // Returns null for a null feed, so callers must check before showing the menu.
        if (feed == null) {
            return null;
        }
        VideoDetailMoreMenu popupMenu = new VideoDetailMoreMenu();
        popupMenu.setDeleteVideoListener(deleteVideoListener);
        popupMenu.setActivity(activity);
        // The feed's own relateid is passed alongside the feed, with the caller's source name and
        // live id.
        popupMenu.setData(feed.relateid, feed, fromName, liveid);
        return popupMenu;
    }

    public static void animateImageBounce(final ImageView view) {
        if (view == null) {
            return;
        }
        final ViewPropertyAnimator animator = view.animate();
        if (animator == null) {
            return;
        }
        // 600 ms growth to 1.3; the overshoot interpolator with tension 6 swings well past 1.3
        // before settling at it.
        animator.setDuration(600);
        animator.scaleX(1.3F);
        animator.scaleY(1.3F);
        animator.setInterpolator(new OvershootInterpolator(6.0F));
        // The listener stays on the view's animator, so the reset run below passes through it too.
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is shown only while the animation runs.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden at the end, so the bounce shows once and then disappears.
                view.setVisibility(View.GONE);
                // The overshoot interpolator returns exactly 1 at the end, so a finished run
                // leaves the scale at exactly 1.3F. The reset then runs with duration 0: its start
                // shows the view, its end hides it again, and at scale 1.0 this check fails, so no
                // further run follows.
                if (view.getScaleX() == 1.3F) {
                    animator.setDuration(0);
                    animator.scaleX(1.0F);
                    animator.scaleY(1.0F);
                    animator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }
}
