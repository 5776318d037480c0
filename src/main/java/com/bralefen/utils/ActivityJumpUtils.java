/*
 * Holds static helpers that build Intents and open screens for feed items, live rooms, replays,
 * videos, dynamics, topics, login, payment, a browser and other installed apps. Feed clicks go
 * through jumpFocuse, which picks a target by feed.type. Every jumpLiveActivity overload ends in
 * the eight-argument one, which drops null feeds, shows a toast for VR feeds, logs a click event
 * and then calls gotoWatchesListActivity. That method posts a MinisizeWatchInfo on the event bus
 * before starting WatchesListActivity. The public-room helpers first fetch the feed over HTTP and
 * take the same live path from the response callback.
 */
package com.bralefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.dynamic.DynamicDetailActivity;
import com.ixvavan.kuaiya.finish.LiveFinishActivity;
import com.bralefen.main.exploretag.video.feed.VideoFeedActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.picturecreate.util.PictureUtil;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.topic.ui.TopicListCategoryActivity;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.RegisterActivity;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.video.utils.VideoUtil;
import com.ixvavan.kuaiya.R;

/**
 * activity页面跳转类
 *
 */
public class ActivityJumpUtils {


    /**
     * Passed as hot_audience_tag by the overloads whose callers supply none.
     */
    public static final String DEFAULT_TRANSFER_TYPE = "";

    /**
     * Reuses RegisterActivity and sets the int extra "type" to 1; RegisterActivity reads that
     * extra to choose its behaviour.
     */
    public static  void gotoBindMobile(Context context){
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("type",1);
        context.startActivity(intent);
    }

    public static void gotoPaymentActivity(final Activity activity) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Returns at once on a null or empty uid. Otherwise it sends a FEED_DETAIL GET with
     * relateid=uid and privacy=Y, and the room opens only from the listener. Only a LiveFeed
     * response opens a room, and any other feed type is ignored without a message. The from label
     * is "SearchActivity", the where label is "PublicRoom", positon is handed on as the onlineCnt
     * argument, and subtag is null, so no "subtag" extra is added.
     */
    public static void gotoPublicLivingRoom(final Activity activity, String uid,final int positon
    ) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ModelRequestListener<BaseFocusFeed> listener =new ModelRequestListener<BaseFocusFeed>() {
            @Override
            public void onResponse(BaseFocusFeed element) {
                if (element != null && element instanceof LiveFeed) {
                    LiveFeed feedK = (LiveFeed) element;
                    if (feedK.isVR()) {
                        ToastUtils.showToast(activity, "暂不支持");
                        return;
                    }
                    // This is the six-argument overload, which fills in needAnim=true and
                    // DEFAULT_TRANSFER_TYPE.
                    jumpLiveActivity(activity, feedK, "SearchActivity", "PublicRoom", positon,null);
                }
            }

            @Override
            public void onAsyncResponse(BaseFocusFeed baseFocusFeed) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseFocusFeed element) {
                // Only errno 1099 shows the server message to the user; every other failure gives
                // no feedback.
                if (errno == 1099) {
                    ToastUtils.showToast(activity, msg);
                }
            }
        };

        ModelAdapterRequest<BaseFocusFeed> request = new ModelAdapterRequest<>(0, HttpConstant.FEED.FEED_DETAIL, listener );

        // The FocusFeedParser decides which BaseFocusFeed subtype onResponse receives, and the
        // instanceof LiveFeed check depends on that.
        request.setParser(new BaseFocusFeed.FocusFeedParser());
        request.addGetParameter("relateid", uid);
        request.addGetParameter("privacy", "Y");
        HttpClient.addRequest(request);
    }
    /**
     * Same request and callback as gotoPublicLivingRoom; the only difference is the from label
     * "null_搜索".
     */
    public static void gotoPublicLivingRoomFromSearch(final Activity activity, String uid,final int positon
    ) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        ModelRequestListener<BaseFocusFeed> listener =new ModelRequestListener<BaseFocusFeed>() {
            @Override
            public void onResponse(BaseFocusFeed element) {
                if (element != null && element instanceof LiveFeed) {
                    LiveFeed feedK = (LiveFeed) element;
                    if (feedK.isVR()) {
                        ToastUtils.showToast(activity, "暂不支持");
                        return;
                    }
                    jumpLiveActivity(activity, feedK, "null_搜索", "PublicRoom", positon,null);
                }
            }

            @Override
            public void onAsyncResponse(BaseFocusFeed baseFocusFeed) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseFocusFeed element) {
                if (errno == 1099) {
                    ToastUtils.showToast(activity, msg);
                }

            }
        };

        ModelAdapterRequest<BaseFocusFeed> request = new ModelAdapterRequest<>(0, HttpConstant.FEED.FEED_DETAIL, listener );

        request.setParser(new BaseFocusFeed.FocusFeedParser());
        request.addGetParameter("relateid", uid);
        request.addGetParameter("privacy", "Y");
        HttpClient.addRequest(request);

    }
    /**
     * Used by every jumpLiveActivity overload. The feed must be non-null because
     * feed.positionInList is read. The "subtag" extra is added only when subtag is non-empty, so
     * the receiver sees no key at all for null or "".
     */
    private static void gotoWatchesListActivity(Context context, LiveFeed feed, String from, String where, int onlineCnt, boolean needAnim, String subtag,String hot_audience_tag) {
        MinisizeWatchInfo msgMinisizeWatchInfo = new MinisizeWatchInfo();
        msgMinisizeWatchInfo.setState(0);
        // The event is posted before startActivity, so subscribers get the state-0 message before
        // the watch screen opens.
        EventBusManager.getInstance().getBus().post(msgMinisizeWatchInfo);

        Intent intent = WatchesListActivity.WatchIntent.createIntentWithWhere(context, feed, from, feed.positionInList, where, onlineCnt, needAnim,hot_audience_tag);
        if (!TextUtils.isEmpty(subtag)) {
            intent.putExtra("subtag", subtag);
        }
        context.startActivity(intent);
    }

    /**
     * Same steps as the private overload, plus the optional Bundle stored under "key_extra"; a
     * null Bundle adds no key.
     */
    public static void gotoWatchesListActivity(Context context, LiveFeed feed, String from, String where, int onlineCnt, boolean needAnim, String subtag,String hot_audience_tag, Bundle extra) {
        MinisizeWatchInfo msgMinisizeWatchInfo = new MinisizeWatchInfo();
        msgMinisizeWatchInfo.setState(0);
        EventBusManager.getInstance().getBus().post(msgMinisizeWatchInfo);

        Intent intent = WatchesListActivity.WatchIntent.createIntentWithWhere(context, feed, from, feed.positionInList, where, onlineCnt, needAnim,hot_audience_tag);
        if (!TextUtils.isEmpty(subtag)) {
            intent.putExtra("subtag", subtag);
        }
        if (extra != null) {
            intent.putExtra("key_extra", extra);
        }
        context.startActivity(intent);
    }

    public static void jumpFocuse(BaseFeed feed, Context context, String from,String where, int position,String subtag) {
        jumpFocuse(feed, context, from,where, position,  subtag, DEFAULT_TRANSFER_TYPE);
    }

    /**
     * Dispatches on feed.type: 1 opens a live room, 2 a replay, 3 an image, 4 a video at seek 0,
     * and 6 opens ActivityInfo.url in an in-app H5 page. Other types, including 5, do nothing.
     * Each cast assumes type matches the subclass; a mismatch throws ClassCastException.
     */
    public static void jumpFocuse(BaseFeed feed, Context context, String from, String where, int position,String subtag,String hot_audience_tag) {
        if (feed == null) {
            return;
        }
        switch (feed.type) {
            case 1:
                // position goes into the onlineCnt slot, and needAnim defaults to true.
                jumpLiveActivity(context, (LiveFeed) feed, from, where,position,subtag,hot_audience_tag);
                break;
            case 2:
                jumpReplay((ReplayFeed) feed, context, from);
                break;
            case 3:
                jumpImage(context, (ImageFeed) feed, 0);
                break;
            case 4:
                jumpVideo(context, (VideoFeed) feed);
                break;
            case 6:
                final ActivityInfo info = (ActivityInfo) feed;
                JumpUtils.H5Inner.create(info.url).start(context);
                break;
            default:
                break;
        }
    }

    public static void jumpImage(Context context, ImageFeed feed, int index) {
        if (feed == null) {
            return;
        }
        // Only feed.relateid is passed on; the picture is looked up by id.
        PictureUtil.openPicture(context, feed.relateid);

    }

    public static void jumpReplay(ReplayFeed feed, Context context, String from) {
        if (feed == null) {
            return;
        }
        ReplayActivity.start(context, feed, from);

    }

    public static void jumpVideo(Context context, VideoFeed feed) {
        jumpVideo(context, feed, 0);
    }

    /**
     * VideoDetailActivity gets the id as "relateid" and the start offset as "seek".
     */
    public static void jumpVideo(Context context, VideoFeed feed, int seek) {
        if (feed == null) {
            return;
        }
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        intent.putExtra("seek", seek);
        context.startActivity(intent);
    }

    /**
     * Id-only variant; an empty or null id opens nothing.
     */
    public static void jumpVideo(Context context, String relateId) {
        if (TextUtils.isEmpty(relateId)) {
            return;
        }
        VideoUtil.openVideoDetailById(context, relateId);
    }

    /**
     * 根据动态类型，跳转到相应页面
     * @param context
     * @param type
     * @param relateId
     */
    public static boolean toDynamicDetailActivity(Context context, int type, String relateId){
    	return toDynamicDetailActivity(context, type, relateId, false);
    }

    /**
     * 根据动态类型，跳转到相应页面
     * @param context
     * @param type
     * @param relateId
     * @param isProfile 是否在私人空间页
     */
    public static boolean toDynamicDetailActivity(Context context, int type, String relateId, boolean isProfile){
    	// The return value tells the caller whether a screen was opened. It is false for a null
    	// context, an empty id or an unrecognised type, and true after any handled case.
    	if(context == null || TextUtils.isEmpty(relateId)){
    		return false;
    	}

		// Each target reads the id under a different key: "playtid" for ActivityJumpCenter,
		// "replayid" for ReplayActivity and "relateid" for VideoDetailActivity.
		// DynamicDetailActivity.start takes the id directly.
		switch (type) {
			case 1:{ // 直播
				Intent intent = new Intent(context, ActivityJumpCenter.class);
                intent.putExtra("playtid", relateId);
                context.startActivity(intent);
				break;
			}
			case 2:{ // 回看
				Intent replayIntemt = new Intent(context, ReplayActivity.class);
                replayIntemt.putExtra("replayid", relateId);
                context.startActivity(replayIntemt);
				break;
			}
			case 3: // 图片
			case 5:
			case 16:
			case 17:
			case 20:
			case 25:
			case 26: {
				DynamicDetailActivity.start(context, relateId, "");
				break;
			}
			case 4: { // 视频
				// Type 4 with isProfile=true opens DynamicDetailActivity like the image types;
				// with false it opens the standalone VideoDetailActivity.
				if(isProfile) {
					DynamicDetailActivity.start(context, relateId, "");
				}else{
					Intent videoIntent = new Intent(context, VideoDetailActivity.class);
                    videoIntent.putExtra("relateid", relateId);
					context.startActivity(videoIntent);
				}
				break;
			}
			default:
				return false;
		}
    	return true;
    }


    /**
     * Defaults needAnim to true and hot_audience_tag to DEFAULT_TRANSFER_TYPE, through the
     * seven-argument overload.
     */
    public static void jumpLiveActivity(Context context, LiveFeed feed, String from,String where, int onlineCnt, String subtag) {
        jumpLiveActivity(context, feed, from,where, onlineCnt,true, subtag);
    }

    public static void jumpLiveActivity(Context context, LiveFeed feed, String from,String where, int onlineCnt, boolean needAnim, String subtag) {

        jumpLiveActivity(context, feed, from,where, onlineCnt, needAnim,  subtag, DEFAULT_TRANSFER_TYPE);

    }


    /**
     * Defaults needAnim to true.
     */
    public static void jumpLiveActivity(Context context, LiveFeed feed, String from,String where, int onlineCnt, String subtag, String hot_audience_tag) {
        jumpLiveActivity(context, feed, from,where,onlineCnt,true,subtag,hot_audience_tag);
    }

    /**
     * Every live jump ends here. The "cover_pic_clicked" event is logged only for non-null, non-VR
     * feeds, just before the screen is started.
     */
    public static void jumpLiveActivity(Context context, LiveFeed feed, String from,String where, int onlineCnt, boolean needAnim, String subtag, String hot_audience_tag) {
        if (feed == null) {
            return;
        }

        //VR直播不进入直播间，只提示
        if (feed.isVR()) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.vr_live_unsupported));
            return;
        }
        EventAgentWrapper.onEvent(context, "cover_pic_clicked");
        gotoWatchesListActivity(context, feed, from, where,onlineCnt, needAnim,  subtag,hot_audience_tag);
    }


    public static void jumpLoginActivity(Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("dialog",true);
        // The Intent carries "dialog"=true and is passed with request code 2001 to
        // startWithThrottle instead of being started directly.
        LoginAndRegisterActivity.startWithThrottle(activity, intent, 2001);
    }

    public static void jumpLiveFinishActivity(Context context, ReplayFeed replayInfo, long income, boolean isSecretLive, int fromtype,String livelabel) {
        // Short form: reason is null and warning is false.
        jumpLiveFinishActivity(context, null, false, replayInfo, income, isSecretLive, fromtype,livelabel);
    }

    public static void jumpLiveFinishActivity(Context context, String reason, boolean warningClause, ReplayFeed replayInfo,
                                              long income, boolean isSecretLive, int fromtype,String livelabel) {
        Intent intent = new Intent(context, LiveFinishActivity.class);
        intent.putExtra("reason", reason);
        intent.putExtra("warning", warningClause);
        intent.putExtra("info", replayInfo);
        intent.putExtra("income", income);
        intent.putExtra("isSecretLive", isSecretLive);
        // fromtype is stored under the key "rank", not under a key matching its own name.
        intent.putExtra("rank", fromtype);
        intent.putExtra("livelabel", livelabel);
        context.startActivity(intent);
    }



    public static void jumpTopicListCategoryActivity(Context context, String tag, String categoryId, String topicIcon, boolean isEmoji,boolean issuperStar) {
        // Passes "" as topicstarPortraitt, so the "title" extra is left out.
        jumpTopicListCategoryActivityWithTitle(context,tag,categoryId,topicIcon,"",isEmoji,issuperStar);
    }


    public static void jumpTopicListCategoryActivityWithTitle(Context context, String tag, String categoryId, String topicIcon, String topicstarPortraitt, boolean isEmoji,boolean issuperStar) {
        Intent intent = new Intent(context, TopicListCategoryActivity.class);
        // Key mapping: tag goes to "tagname", categoryId to "tag_", topicIcon to "banner" and
        // isEmoji to "isCategory". "titlet" is always "#", and "title" is added only when
        // non-empty.
        intent.putExtra("tagname", tag);
        intent.putExtra("tag_", categoryId);
        intent.putExtra("titlet", "#");
        intent.putExtra("banner", topicIcon);
        intent.putExtra("isCategory", isEmoji);
        intent.putExtra("isSuper", issuperStar);
        if (!TextUtils.isEmpty(topicstarPortraitt)) {
            intent.putExtra("title", topicstarPortraitt);
        }
        context.startActivity(intent);
    }


    /**
     * Uses the application context, not a caller's. Any exception from the lookup or the start,
     * including a package with no launch intent (for which getLaunchIntentForPackage returns
     * null), ends in the failure toast.
     */
    public static void openBralefenGame(String packageName) {
        try {
            PackageManager manager = BaseApplication.getContext().getPackageManager();
            Intent openApk = manager.getLaunchIntentForPackage(packageName);
            BaseApplication.getContext().startActivity(openApk);
        }catch (Exception e){
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.open_game_failed));
        }
    }

    public static void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from the application context, not an Activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }

    public static void jumpPersonal(Context context, String uid) {
        // Only null is rejected here; an empty uid is still passed to PersonalActivity.
        if(uid == null){
            return;
        }
        PersonalActivity.start(context, uid, "", 0);
    }

    public static void jumpVideoFeedActivity(Context context, String tag) {
        Intent intent = new Intent(context, VideoFeedActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }
}
