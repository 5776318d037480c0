/*
 * Shows a strip of live-stream avatars for one group, and only when the chat view type is
 * PORTRAIT. init stores the group id and the window width. onResume fetches at once and starts a
 * 60-second countdown; each time it finishes, it fetches again and restarts, until onPause, onStop
 * or onDestroy cancel it. Each result comes back through a callback that holds only a weak
 * reference to the view. An MD5 hash of the response skips repeats, then the response is parsed
 * into iconList and livingCount. Avatars are loaded on a worker thread and drawn as a LiveDrawable
 * background on the main thread, and any failure or empty result hides the view through the main
 * handler.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bralefen.utils.LivingLog;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.MD5Utils;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.manager.GlobalSimpleThreadManager;
import com.qihoo.qchatkit.utils.GlobalUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupLiveListView extends LinearLayout {

    /**
     * Set only by init in portrait mode and handed to LiveDrawable; it stays 0 otherwise.
     */
    private int windowWidth = 0;
    /**
     * Avatar URLs from the most recent parse; each parse clears and refills it, so the worker
     * thread gets its own copy.
     */
    private ArrayList<String> iconList = new ArrayList<>();
    private Context mContext;
    private View mLiveView;

    private long mGroupId;
    private int livingCount;
    /**
     * A null value means the next response is always parsed, never skipped as a repeat.
     */
    private String mLastFeedHash;

    /**
     * Null until init runs, so before that getLiveData and checkLive return at once, as they do
     * for any type other than PORTRAIT.
     */
    private Constant.ChatViewType mChatViewType;

    private MyCountDownTimer myCountDownTimer;

    public GroupLiveListView(Context context) {
        super(context);
        // The application context is kept, so this long-lived field does not hold on to the
        // hosting activity.
        mContext = context.getApplicationContext();
    }

    public GroupLiveListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
    }

    public GroupLiveListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context.getApplicationContext();
    }

    /**
     * Resets count and list first, so a null object leaves count 0 and an empty list. The raw
     * "iconList" array, which may be null, goes to partDataCallback before the count is checked. A
     * missing "count" reads as 0. Each non-null entry of "feeds" adds its "avatar", or "" when
     * that is absent. For example, count 3 with two feeds gives livingCount 3 and iconList size 2.
     */
    private void analyzeLiveData(JSONObject object)
    {

        livingCount = 0;
        iconList.clear();
        if (object == null) {
            return;
        }

        JSONArray arrList = object.optJSONArray("iconList");

        if(partDataCallback != null){
            partDataCallback.onGetDataSuccess(arrList);
        }


        livingCount = object.optInt("count");

        if (livingCount <= 0) {
            return;
        }

        JSONArray list = object.optJSONArray("feeds");
        if(list != null && list.length() != 0) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject vo = list.optJSONObject(i);
                if (vo != null) {
                    iconList.add(vo.optString("avatar"));
                }
            }
        }
    }

    /**
     * The timer is built once, at 60 s with 1 s ticks, and start() restarts it; onFinish calls
     * back here, which gives a repeating 60-second poll.
     */
    private void checkLive(){
        if(Constant.ChatViewType.PORTRAIT != mChatViewType){
            return;
        }

        if(myCountDownTimer == null){
            myCountDownTimer = new MyCountDownTimer(60 * 1000, 1000);
        }
        myCountDownTimer.start();
    }

    /**
     * When offline, the strip is hidden at once, but the request is still made and its result
     * still handled.
     */
    private void getLiveData() {
        if(Constant.ChatViewType.PORTRAIT != mChatViewType){
            return;
        }

        if(!GlobalUtils.getInternetState(mContext)){
            hideLiveRect();
        }

        QChatKitAgent.asyncGetFeedsEnterInGroup(mGroupId, new GetFeedsEnterInGroupCallback(this));
    }

    /**
     * Forgets the last response's hash, so the next one is shown again even if it is unchanged.
     */
    private void hideLiveRect() {
        mLastFeedHash = null;
        setVisibility(View.GONE);
    }

    /**
     * Must run before any view update; the hash check and mLastFeedHash assignment happen on
     * whatever thread delivers the callback.
     */
    private void onGetFeedsEnterInGroupSuccess(JSONObject object){
        if(object==null){
            hideLiveArea();
            return;
        }

        // The hash covers the whole JSON text, so any change in its string form counts as a new
        // response.
        String feedHash = MD5Utils.getMD5(object.toString());
        Logger.i("GroupLiveListView", "feedHash:"+feedHash);
        if(feedHash.equals(mLastFeedHash)) {
            return ;
        }

        // The hash is stored before parsing; hiding the view clears it, so only a response whose
        // strip is still shown makes an unchanged one return early.
        mLastFeedHash = feedHash;
        analyzeLiveData(object);
        if(livingCount <= 0 || iconList.isEmpty()){
            hideLiveArea();
            return ;
        }

        // Avatar loading is blocking network and bitmap work, so it runs off the main thread, on
        // this response's own copy of the avatars and count: a later response refills iconList.
        final ArrayList<String> icons = new ArrayList<>(iconList);
        final int count = livingCount;
        GlobalSimpleThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Avatars that fail to load are skipped, so three URLs with one failure give two
                // drawables.
                final ArrayList<BitmapDrawable> bitmapDrawables = new ArrayList<>();
                for (int i = 0; i < icons.size(); i++) {
                    String url = icons.get(i);
                    BitmapDrawable b = GlobalUtils.getRoundBitmapDrawable(ImageUtils.loadIcon(url));
                    if(b != null){
                        bitmapDrawables.add(b);
                    }


                }

                // If every avatar failed, hideLiveArea posts the hide to the main thread.
                if(bitmapDrawables.isEmpty()){
                    hideLiveArea();
                }else {
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A later response has been shown or hidden meanwhile: it stays.
                            if (!feedHash.equals(mLastFeedHash)) {
                                return;
                            }
                            if (getVisibility() != VISIBLE) {
                                setVisibility(View.VISIBLE);
                            }
                            if (mLiveView == null) {
                                // Looked up once and cached; the layout must contain a child with
                                // this id.
                                mLiveView = findViewById(R.id.chat_live);
                            }
                            // The count drawn is the server's livingCount, which may differ from
                            // the number of avatars loaded.
                            mLiveView.setBackgroundDrawable(new LiveDrawable(mContext, count, bitmapDrawables, windowWidth));
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts to the main handler, so worker threads and callbacks may call it; the hide happens
     * later, not before this returns.
     */
    public void hideLiveArea() {
        GlobalUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                hideLiveRect();
            }
        });
    }

    /**
     * mChatViewType is stored before the check, so for other types the group id and width are
     * never set and later fetches stay off.
     */
    public void init(long groupId, Constant.ChatViewType chatViewType) {
        mChatViewType = chatViewType;
        if(Constant.ChatViewType.PORTRAIT != mChatViewType){
            return;
        }

        mGroupId = groupId;
        windowWidth = GlobalUtils.getWindowWidth(mContext);
    }

    /**
     * Static, holding only a weak reference, so a pending request does not keep the view alive; if
     * the view has been collected, the result is dropped. Any Throwable from handling is caught
     * and printed.
     */
    private static class GetFeedsEnterInGroupCallback extends QChatCallback<JSONObject> {

        private WeakReference<GroupLiveListView> weakParent ;

        GetFeedsEnterInGroupCallback(GroupLiveListView parent){
            weakParent = new WeakReference<>(parent);
        }

        @Override
        public void onError(int errorCode, String message) {
            LivingLog.logDebug("GetFeedsEnterInGroupCallback", "onError " + errorCode + " -- " +" "+message);
            try {
                GroupLiveListView parent = weakParent.get();
                if(parent!=null){
                    parent.hideLiveArea();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(JSONObject data) {
            try {
                GroupLiveListView parent = weakParent.get();
                if(parent!=null){
                    parent.onGetFeedsEnterInGroupSuccess(data);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }



    public void onCreate(){

    }

    /**
     * Fetches at once, then starts the countdown for the next fetch.
     */
    public void onResume(){
        getLiveData();
        checkLive();
    }

    /**
     * Cancelling stops future polls only; a request already sent still reaches the callback.
     */
    public void onPause(){
        if(myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    public void onDestroy(){
        if(myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    public void onStop(){
        if(myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    public void setClickListener(OnClickListener l){
        setOnClickListener(l);
    }

    /**
     * An inner, non-static class, so onFinish can call the outer view's getLiveData and checkLive.
     */
    private class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    总计时长
         * @param countDownInterval 时间间隔
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            //获取数据
            getLiveData();
            checkLive();

        }
    }

    /**
     * Optional; it receives the raw "iconList" array on every parse of a non-null response, even
     * when count is 0.
     */
    private GetPartDataCallback partDataCallback;

    public void setGetPartDataCallback(GetPartDataCallback callback){
        this.partDataCallback = callback;
    }

    /**
     * The argument is the response's "iconList" array, not its "feeds" array.
     */
    public interface GetPartDataCallback{
        void onGetDataSuccess(JSONArray feeds);
    }
}
