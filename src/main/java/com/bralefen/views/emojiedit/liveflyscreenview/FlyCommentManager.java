/*
 * Keeps the fly-screen pick for the current user in one process-wide instance backed by per-user
 * preference keys, and fetches the list of available entries. The saved pick in mCheckBean drives
 * the price, color, icon, level, id and type getters, while the first entry of the last fetched
 * list is kept apart in mFlyBean and returned by getSelectedFly. requestFlyList sends a secured
 * POST, sums the free counts of the returned entries, then inside a Runnable given to
 * ThreadUtils.post stores that sum and tells the listener. The static helpers read and write flags
 * in preferences without touching the instance.
 */
package com.bralefen.views.emojiedit.liveflyscreenview;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;

import java.util.ArrayList;
import java.util.HashMap;

public class FlyCommentManager {


	/**
	 * Listener for the next list result; it is read when the result arrives, so whichever listener
	 * is set at that moment gets the callback.
	 */
	private FlyCommentListener mListener = null;

    /**
     * First entry of the last non-empty fly list; set only through setFlyBean, which
     * requestFlyList calls, and never saved to preferences.
     */
    private FlyBean mFlyBean;
    /**
     * Current pick, restored from preferences when the instance is built; null when nothing was
     * saved for this user.
     */
    private FlyScreenCheckBean mCheckBean;

    private FlyCommentManager(){
        mCheckBean = loadCheckBean();
    }

    /**
     * Per-user value keyed by uid plus "check_panel"; 200 when never set.
     */
    public static int getCheckPanel(){
        return PreferenceManagerLite.getInt(UserUtilsLite.getUid() + "check_panel", 200);
    }

    /**
     * Unlike the panel value, this flag and the balance flag below use fixed keys shared by all
     * users on the device; first open defaults to true, auto balance to false.
     */
    public static boolean isFirstOpen(){
        return PreferenceManagerLite.getBoolean(
                "first_open_flyscreen", true);
    }

    public static boolean isAutoUseBalance(){
        return PreferenceManagerLite.getBoolean(
                "flyscreen_dialog_check", false);
    }

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile FlyCommentManager sInstance = null;

    /**
     * The first call builds the instance, which loads the saved pick for whichever uid is current
     * then; a later user change is not picked up unless clear is called.
     */
    public static FlyCommentManager getInstance() {
        if (sInstance == null) {
            synchronized (FlyCommentManager.class) {
                if (sInstance == null)
                    sInstance = new FlyCommentManager();
            }
        }
        return sInstance;
    }

    public static void setCheckPanel(int checkPanel){
        PreferenceManagerLite.setInt(UserUtilsLite.getUid() + "check_panel", checkPanel);
    }

    public static void setFirstOpen(boolean isFirstOpen){
        PreferenceManagerLite.setBoolean("first_open_flyscreen", isFirstOpen);
    }

    public static void setUseBalance(boolean isDialogChecked){
        PreferenceManagerLite.setBoolean("flyscreen_dialog_check", isDialogChecked);
    }

    /**
     * Drops the listener and reloads the pick for the current uid; the empty bean assigned first
     * is replaced at once, so mCheckBean ends as whatever loadCheckBean returns, null when nothing
     * is saved. mFlyBean is left as it was.
     */
    public void clear(){
        mListener = null;
        mCheckBean = new FlyScreenCheckBean();
        mCheckBean = loadCheckBean();
    }

    public FlyBean getSelectedFly(){
        return mFlyBean;
    }

    /**
     * This and the following getters read the saved pick, not getSelectedFly; with no pick, or no
     * bean inside it, they return 0, an empty string or, for color, black, while a pick whose
     * field is null returns that null.
     */
    public int getPrice() {
        int amount = 0;
        if(mCheckBean != null && mCheckBean.mFlyBean != null){
            amount = mCheckBean.mFlyBean.amount;
        }
        return amount;
    }

    public int getCardCost() {
        int amount = 0;
        if(mCheckBean != null && mCheckBean.mFlyBean != null){
            amount = mCheckBean.mFlyBean.card_amount;
        }
        return amount;
    }

    public String getFlyColor() {
        String color = "#000000";
        if(mCheckBean != null && mCheckBean.mFlyBean != null){
            color = mCheckBean.mFlyBean.color;
        }
        return color;
    }

    public String getHeight() {
        String height = "";
        if(mCheckBean != null && mCheckBean.mFlyBean != null){
            height = mCheckBean.mFlyBean.height;
        }
        return height;
    }

    public String getFlyIcon() {
        String i = "";
        if(mCheckBean != null && mCheckBean.mFlyBean != null){
            i = mCheckBean.mFlyBean.icon;
        }
        return i;
    }

    public int getFlyLevel() {
        int l = 0;
        if(mCheckBean != null && mCheckBean.mFlyBean != null){
            l = mCheckBean.mFlyBean.level;
        }
        return l;
    }

    public FlyScreenCheckBean getCheckBean(){
        return mCheckBean;
    }

    public String getFlyType() {
        String type = "";
        if(mCheckBean != null && mCheckBean.mFlyBean != null){
            type = mCheckBean.mFlyBean.type;
        }
        return type;
    }

    public int getFlyId() {
        int l = 0;
        if(mCheckBean != null && mCheckBean.mFlyBean != null){
            l = mCheckBean.mFlyBean.flyid;
        }
        return l;
    }

    public static interface FlyCommentListener{
		public void onFailure6();
		public void onSuccess();
	}

    /** The listener told about the next fly list; clear drops it. */
    public void setListener(FlyCommentListener listener) {
        mListener = listener;
    }

    /** The fly-screen pick in use (the one saved last, or restored at start). */
    public FlyScreenCheckBean getFlyScreenCheckBean() {
        return mCheckBean;
    }

    /** Changes the pick in use without saving it; saveCheckBean keeps it. */
    public void setFlyScreenCheckBean(FlyScreenCheckBean bean) {
        mCheckBean = bean;
    }

    /**
     * Reads the pick saved under uid plus "flyscreen_flybean_sub"; a missing or empty value,
     * including the empty string saveCheckBean writes for null, gives null. It does not assign
     * mCheckBean itself.
     */
    public FlyScreenCheckBean loadCheckBean() {
        String key = UserUtilsLite.getUid() + "flyscreen_flybean_sub";
        String json = PreferenceManagerLite.getString(key, "");
        FlyScreenCheckBean result = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            result = gson.fromJson(json, FlyScreenCheckBean.class);
        }
        return result;
    }

    public void setFlyBean(FlyBean flyBean){
        mFlyBean = flyBean;
    }

    public void setCheckBean(FlyScreenCheckBean checkBean){
        mCheckBean = checkBean;
    }

    /**
     * Sets the pick in use and stores it as JSON under the same per-user key loadCheckBean reads,
     * so the two keys must stay equal. A null bean writes an empty string, which loadCheckBean
     * turns back into null.
     */
    public void saveCheckBean(FlyScreenCheckBean bean){
        mCheckBean = bean;
        String key = UserUtilsLite.getUid() + "flyscreen_flybean_sub";
        if(bean != null){
            Gson gson = new Gson();
            String json = gson.toJson(bean);
            if(!TextUtils.isEmpty(json)){
                PreferenceManagerLite.setString(key, json);
            }
        }else{
            PreferenceManagerLite.setString(key, "");
        }
    }

	/**
	 * A null listener keeps the previous one. With no network the method returns before building a
	 * request, and no callback fires. The request asks for entries from start 0 with length 100
	 * and is queued on HttpClient.
	 */
	public void requestFlyList(FlyCommentListener listener){
        if(listener != null){
            mListener = listener;
        }
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            return;
        }
        ModelRequestListener<FlyBeanListBean> modelRequestListener = new ModelRequestListener<FlyBeanListBean>() {
            @Override
            public void onResponse(FlyBeanListBean response) {
            }

            @Override
            public void onAsyncResponse(final FlyBeanListBean response) {
                if (null != response){
                    // A null or empty list ends here with neither callback, and mFlyBean keeps its
                    // old value.
                    if ((null == response.flyscreen_list) || (0 == response.flyscreen_list.size())) return;
                    int freeNum = 0;
                    final int finalFreeNum;
                    // One pass both sums free_num and stores entry 0 as the selected fly. Example:
                    // free counts 2, 0 and 3 give 5, and the first entry becomes getSelectedFly.
                    for(int i=0;i<response.flyscreen_list.size();i++) {
                        FlyBean fb = response.flyscreen_list.get(i);
                        freeNum = freeNum + fb.free_num;
                        if (i == 0) {
                            setFlyBean(fb);
                        }
                    }
                    finalFreeNum = freeNum;
                    // The free count is stored even when it is 0, but onSuccess fires only when it
                    // is above 0 and a listener is set when the Runnable runs.
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            UserUtils.setFlyFreeNum(finalFreeNum);
                            if(finalFreeNum > 0 && mListener != null){
                                mListener.onSuccess();
                            }
                        }
                    });
                }
            }

            // Failure calls onFailure6 directly, not through ThreadUtils.post, and leaves the
            // stored free count untouched.
            @Override
            public void onFailure(HttpError error, int errno, String msg,FlyBeanListBean response) {
                if (null != mListener){
                    mListener.onFailure6();
                }
            }
        };
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("f", "wuye_android");
        String api = HttpUtils.buildUrl(HttpConstant.WALLET.FLYSCREEN_LIST, map);
        HttpRequest request = new SecurityPostModelRequest(api, modelRequestListener);
        request.addSecurityPostParameter("platform", "3");
        request.addSecurityPostParameter("start", "0");
        request.addSecurityPostParameter("length", "100");
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }
}
