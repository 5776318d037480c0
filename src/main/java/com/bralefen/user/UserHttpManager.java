/*
 * Sends the app's account HTTP requests through HttpClient: sign-in, third-party activation,
 * fetching the signed-in user or another user, binding and unbinding accounts, profile and
 * nickname edits, verified info, live notices, a room's audience list, app config and invalid-link
 * reports. When a caller passes no listener, a built-in one parses the answer, writes what it
 * needs into preferences or UserUtils, and posts a UserBean whose type tells subscribers which
 * request finished. Most built-in failure handlers first pass errno to handleErrno. The sign-in
 * and fetch-me paths share saveUser, which stores the uid, re-registers the push id when the uid
 * changes and signals noble-id changes. logout undoes the signed-in state by clearing user info,
 * caches and WebView cookies.
 */
package com.bralefen.user;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.MessageAuthorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatAudiences;
import com.bralefen.bean.chat.ChatStatus;
import com.bralefen.bean.chat.KnightGroupBusBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.detail.equipment.SyncMeCallBack;
import com.bralefen.env.AppEnvLite;
import com.bralefen.firstcharge.dialog.UrgentActivityManager;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.live.LiveChannelManager;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.location.Location;
import com.bralefen.main.exploretag.manager.ExploreTagManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.TreasureBoxManager;
import com.bralefen.me.bean.VerifiedInfoData;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.sentrylibrary.SentryManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.bean.BindBean;
import com.bralefen.user.bean.BindsData;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestActiveParams;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.webview.SonicHelper;
import com.lidroid.xutils.BaseBean;
import com.qihoo.qpush.report.StatAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A lazily created singleton that holds no state of its own besides that instance, so every
 * request method can run from any thread and the built-in listeners only reach shared state
 * through static managers.
 */
public class UserHttpManager {
    static final String TAG = UserHttpManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UserHttpManager instance;

    /**
     * Synchronized so two threads arriving before the first creation cannot each build and return
     * a different instance.
     */
    public static synchronized UserHttpManager getInstance() {
        if (null == instance) {
            instance = new UserHttpManager();
        }
        return instance;
    }

    public static void updateUserData2(boolean isLogin) {
        BaseApplication.getInstance().updateUserData(isLogin);
    }

    /**
     * Flushes pending cookies, removes every WebView cookie and flushes again so the removal is
     * persisted. Accepting cookies stays on afterwards. Any Throwable is swallowed, so a cookie
     * failure cannot stop logout, its only caller here.
     */
    private void clearCookies() {
        try {
            CookieSyncManager.createInstance(BaseApplication.getContext()).sync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Throwable e) {
        }
    }

    /**
     * Asks the server for the audience list of room url (MaixuManager polls it by the room's id):
     * getAudiences hands it to the room as its 1401 message, so the listener may be null.
     * isLiveMaixuRequest (a refresh the room's push asked for) asks past the server's cache.
     */
    public HttpTask requestMaixuList(String url, boolean isLiveMaixuRequest, JsonRequestListener listener) {
        // The null listener makes getAudiences use its own parser, which posts the result on the
        // event bus. Like getAudiences, this returns null and sends nothing when url is empty.
        LivingLog.i(TAG, "requestMaixuList live=" + isLiveMaixuRequest + " url=" + url);
        return getAudiences(url, isLiveMaixuRequest, null);
    }

    /**
     * Fire-and-forget GET built without a listener: it sends the page the link was found on as
     * referrer, the rejected link as invalid_url, and the fixed key link_Illegal.
     */
    public static void reportH5InvalidUrl(String h5Url, String url) {
        ModelRequest request = new ModelRequest(HttpConstant.Other.REPORT_INVALID_URL);

        request.addGetParameter("referrer", h5Url);
        request.addGetParameter("invalid_url", url);
        request.addGetParameter("key", "link_Illegal");

        LogManagerLite.getInstance().i("reportH5InvalidUrl", "h5Url:" + h5Url + ",url:" + url);
        HttpClient.addRequest(request);
    }


    /**
     * Fetches the app config and applies up to three settings from its data object: the register
     * switch, the stream schedule host and the HEVC flag. Failures are ignored, so every stored
     * value stays as it was.
     */
    public static void requestServerConfig() {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                if(json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if(data != null) {


                        if(data.has("register")){
                            JSONObject register = data.optJSONObject("register");
                            // Registration counts as open only when open equals 1. Any other
                            // number, for example 0 or 2, stores false, and a missing open key
                            // leaves the stored value alone.
                            if(register.has("open")){
                                int clickable = register.optInt("open");
                                PreferenceManagerLite.setRegisterOpen(clickable == 1);

                            }

                        }

                        JSONObject stream = data.optJSONObject("stream");
                        if(stream != null) {
                            String scheduleUrl = stream.optString("host");
                            // An empty or missing host keeps the schedule URL already in place.
                            if(!TextUtils.isEmpty(scheduleUrl)) {
                                // Ends the host with a slash so paths can be appended directly,
                                // for example "stream-host" becomes "stream-host/", while
                                // "stream-host/" is left as it is.
                                if(!scheduleUrl.endsWith("/")) {
                                    scheduleUrl += "/";
                                }
                                // The test and production hosts live in separate fields, so a
                                // config fetched in one environment never replaces the other's
                                // host.
                                if(HttpConstant.isTestEnv) {
                                    VideoRenderSurfaceViewPlugin.scheduleUrlTest = scheduleUrl;
                                } else {
                                    VideoRenderSurfaceViewPlugin.scheduleUrl = scheduleUrl;
                                }
                            }
                        }

                        // Logged-out clients keep whatever HEVC setting is stored. Only a client
                        // holding a token applies the server's value.
                        if (!UserUtilsLite.hasToken()) {
                            LivingLog.logInfo("H265", "no login. ignore server.isHEVC");
                        } else {
                            // optBoolean returns false when isHEVC is absent, so a logged-in
                            // config without the key turns HEVC off.
                            boolean isHEVC = data.optBoolean("isHEVC");
                            LivingLog.logInfo("H265", "server.isHEVC=" + isHEVC);
                            PreferenceManager.setHevcEnabled(isHEVC);
                            if (isHEVC) {
                                BaseApplication.getInstance().startMediaAutoTest();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject jo) {
            }
        };
        HttpClient.addRequest(new JsonRequest(HttpConstant.Other.APP_CONFIG, listener));
    }

    /**
     * Fetches the signed-in user with need=knight and, on success, saves and announces it like
     * getUser before running the callback. On failure only the type 31 error event is posted and
     * callback.onSync is never called, so a caller must not block waiting for it.
     */
    public HttpTask getMeWithCallback(final int syncId, final SyncMeCallBack callback){
        ModelRequestListener<AuchorMeBean> l = new ModelRequestListener<AuchorMeBean>() {
            @Override
            public void onAsyncResponse(AuchorMeBean bean) {
                if (null != bean) {
                    saveUser(bean);
                    UserUtils.saveUserInfo(bean);
                    UserBean otherBean = new UserBean();
                    otherBean.type = 31;
                    otherBean.anchorBean = bean;
                    otherBean.errno = bean.errno;
                    EventBusManager.getInstance().getDefaultBus().post(otherBean);

                    // Queued only after saveUser and saveUserInfo have run, so the callback sees
                    // the freshly stored user. A null callback is tolerated.
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.onSync(syncId);
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(AuchorMeBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AuchorMeBean response) {
                // Failures reuse type 31 with errno and errmsg set and no anchorBean, so type 31
                // subscribers must check errno to tell failure from success.
                handleErrno(errno);
                UserBean otherBean = new UserBean();
                otherBean.type = 31;
                otherBean.errno = errno;
                otherBean.errmsg = msg;
                EventBusManager.getInstance().getDefaultBus().post(otherBean);
                LivingLog.logInfo(TAG , "getUser msg = " + msg);
            }
        };
        HttpRequest request = new ModelRequest(1, HttpConstant.Login.GET_ME , l);
        request.addPostParameter("need" , "knight");
        return HttpClient.addRequest(request);
    }



    /**
     * Single hook through which the built-in failure handlers hand every error code to
     * UserNetHelper.handleTokenInvalid.
     */
    static void handleErrno(int errno){
        UserNetHelper.handleTokenInvalid(errno);
    }

    /**
     * Stores the uid, re-registers the push id when the account changed, refreshes urgent
     * activities, signals a noble-id change and stores the knight club level. Callers in this
     * class run it before UserUtils.saveUserInfo.
     */
    public static void saveUser(AuchorMeBean anchorBean) {
        boolean bUserIdChanged = false;
        String oldId = PreferenceManagerLite.getString("uid");
        boolean hasOldUid = !TextUtils.isEmpty(oldId);
        // A null new uid never counts as a change. Traces: stored "" with new "123" deletes the
        // push id and marks a change; stored "123" with new "123" does nothing; stored "123" with
        // new null does nothing; stored "" with new null still deletes and later resyncs the push
        // id.
        boolean uidChanged = anchorBean.uid != null && !anchorBean.uid.equals(oldId);
        // 没有旧的userId或userId变化时，先删除旧的pushid
        if (!hasOldUid || uidChanged) {
            LivingLog.logInfo("OppoInitPushAgent", "need delete old pushid beacause userId changed");
            PushInitManager.getInstance().deletePushId();
            bUserIdChanged = true;
        }
        // An empty or null uid is not stored, so the previous uid and Sonic account stay in place.
        if (!TextUtils.isEmpty(anchorBean.uid)) {
            PreferenceManagerLite.putString("uid", anchorBean.uid);
            SonicHelper.getInstance(AppEnvLite.getContext()).setUserAccount(anchorBean.uid);
            // The urgent-activity refresh runs on a worker thread so the response callback is not
            // held up.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    UrgentActivityManager.getInstance().refresh(true);
                }
            });
        }
        // The resync runs only after the old push id was deleted and, for a non-empty uid, after
        // the new uid was written.
        if (bUserIdChanged) {
            LivingLog.logInfo("OppoInitPushAgent", "need sync pushid and userId to server");
            PushInitManager.getInstance().syncPushId();
        }else {
            LivingLog.logInfo("OppoInitPushAgent", "saveUser don't sync pushid");
        }

        // A missing noble becomes "" before the comparison. TextUtils.equals treats null and "" as
        // different, so a stored null noble id and an empty new one still trigger the
        // notification.
        String nobleId;
        if(anchorBean.noble != null) {
            nobleId = anchorBean.noble.id;
        } else {
            nobleId = "";
        }
        LogManagerLite.getInstance().d("UserUtils-saveUser-notifyNobleIdChange--oldNobleId=" + UserUtils.getNobleId() + ",newNobleId=" + nobleId);
        if(!TextUtils.equals(UserUtils.getNobleId(), nobleId)) {
            // 贵族身份变化了
            ThreadHelper.execute(new Runnable() {
                @Override
                public void run() {
                    NobleIdGlobalState.notifyStateChanged();
                }
            });
        }

        // The level is written only when both knight and clubInfo are present. Otherwise the
        // previously stored level stays.
        if (anchorBean.knight != null && anchorBean.knight.clubInfo != null) {
            LivingLog.logInfo("Kngiht", String.format("clubLevel level:%d", anchorBean.knight.clubInfo.clubLevel));
            PreferenceManagerLite.putInt("knight_clubinfo_level", anchorBean.knight.clubInfo.clubLevel);
        }
    }


    /**
     * Posts rid and source to BIND_RID. Without a listener, both outcomes post a type 22 UserBean
     * carrying the source. On failure it also carries errno and the message passed through
     * UserNetHelper.getErrorMessage, and on success the response's errno.
     */
    public HttpTask bindRid(String rid , final String source , ModelRequestListener lis) {
        if (lis == null){
            lis = new ModelRequestListener<BaseBean>() {

                @Override
                public void onResponse(BaseBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno,
                                      String msg, BaseBean response) {
                    handleErrno(errno);
                    msg = UserNetHelper.getErrorMessage(errno, msg);
                    UserBean bbBean = new UserBean(22);
                    bbBean.errno = errno;
                    bbBean.errmsg = msg;
                    bbBean.source = source;
                    EventBusManager.getInstance().getDefaultBus().post(bbBean);
                }

                @Override
                public void onAsyncResponse(BaseBean response) {
                    // A null response posts nothing, so subscribers then get no type 22 event at
                    // all.
                    if (null != response) {

                        UserBean bean = new UserBean(22);
                        bean.errno = response.errno;
                        bean.source = source;

                        EventBusManager.getInstance().getDefaultBus().post(bean);
                    }
                }
            };
        }
        ModelRequest req = new ModelRequest(1, HttpConstant.Login.BIND_RID, lis);
        req.addPostParameter("rid", rid);
        req.addPostParameter("source", source);
        return HttpClient.addRequest(req);
    }

    /**
     * Binds rid as relateid, sending origin_relateid only when it is non-empty. Without a
     * listener, both outcomes post a type 12 UserBean with mRelateId set. The success event is
     * posted even for a null response and never carries the response's errno.
     */
    public HttpTask bindRelateId(final String rid , String originRelateId , ModelRequestListener<BaseBean> lis) {
        if (lis == null){
            lis = new ModelRequestListener<BaseBean>() {

                @Override
                public void onResponse(BaseBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno,
                                      String msg, BaseBean response) {
                    handleErrno(errno);
                    UserBean bbBean = new UserBean(12);
                    bbBean.mRelateId = rid;
                    bbBean.errno = errno;
                    EventBusManager.getInstance().getDefaultBus().post(bbBean);
                }

                @Override
                public void onAsyncResponse(BaseBean response) {
                    UserBean bean = new UserBean(12);
                    bean.mRelateId = rid;

                    EventBusManager.getInstance().getDefaultBus().post(bean);
                }
            };
        }
        ModelRequest req = new ModelRequest(1, HttpConstant.Login.BIND_RELATE_ID, lis);
        req.addPostParameter("relateid", rid);
        if (!TextUtils.isEmpty(originRelateId)) {
            req.addPostParameter("origin_relateid", originRelateId);
        }
        return HttpClient.addRequest(req);
    }

    /**
     * Binds a mobile or other account using a verification code, sending password, weak, mbregion
     * and mbcode only when non-empty. Without a listener, a type 20 event reports the result, and
     * on success some local user flags are updated first.
     */
    public HttpTask bindMobile(String rid , final String source , String code , final String passwd , final String weak, final String mbRegion, final String mbCode, ModelRequestListener<BaseBean> lis) {
        if (lis == null){
            lis = new ModelRequestListener<BaseBean>() {

                @Override
                public void onResponse(BaseBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno,
                                      String msg, BaseBean response) {
                    handleErrno(errno);
                    msg = UserNetHelper.getErrorMessage(errno, msg);
                    LivingLog.logInfo("tester01"  , "errMsg=" + msg);
                    UserBean bbBean = new UserBean(20);
                    bbBean.errno = errno;
                    bbBean.errmsg = msg;
                    bbBean.source = source;
                    EventBusManager.getInstance().getDefaultBus().post(bbBean);
                }

                @Override
                public void onAsyncResponse(BaseBean response) {
                    if (null != response) {
                        // Only a "mobile" bind touches local flags: hasPass follows whether a
                        // password was sent, even when errno is non-zero, while hasMb is set only
                        // when errno is 0.
                        if("mobile".equals(source)){
                            UserUtils.setHasPass(!TextUtils.isEmpty(passwd));
                            if(response.errno == 0){
                                UserUtils.setHasMb(true);
                            }
                        }
                        // An empty region or code leaves the stored value unchanged, matching the
                        // request, which also omits them when empty.
                        if(!TextUtils.isEmpty(mbRegion)){
                            UserUtils.getInstance().setMbRegion(mbRegion);
                        }
                        if(!TextUtils.isEmpty(mbCode)){
                            UserUtils.getInstance().setMbCode(mbCode);
                        }

                        // The success event carries a one-item binds list with the rid and source
                        // just sent, so subscribers can update their view without calling
                        // getBinds.
                        UserBean bean = new UserBean(20);
                        bean.binds = new ArrayList<BindBean>();
                        BindBean bindBean = new BindBean();
                        bindBean.rid = rid;
                        bindBean.source = source;
                        bean.binds.add(bindBean);
                        bean.errno = response.errno;
                        bean.source = source;

                        EventBusManager.getInstance().getDefaultBus().post(bean);
                    }
                }
            };
        }
        ModelRequest req = new ModelRequest(1, HttpConstant.Login.BIND_MOBILE, lis);
        req.addPostParameter("rid", rid);
        req.addPostParameter("source", source);
        req.addPostParameter("code", code);
        if (!TextUtils.isEmpty(passwd)) {
            req.addPostParameter("password", passwd);
        }
        if (!TextUtils.isEmpty(weak)) {
            req.addPostParameter("weak", weak);
        }
        if(!TextUtils.isEmpty(mbRegion)){
            req.addPostParameter("mbregion", mbRegion);
        }
        if(!TextUtils.isEmpty(mbCode)){
            req.addPostParameter("mbcode", mbCode);
        }
        return HttpClient.addRequest(req);
    }


    /**
     * Convenience form whose result arrives only as the type 12 bus event. The HttpTask is
     * dropped, so the request cannot be cancelled from here.
     */
    public void bindRelateIdDefault(String rid , String originRelateId) {
        bindRelateId(rid, originRelateId , null);
    }

    /**
     * Mirror of bindRelateId against UNBIND_RELATE_ID. The built-in events use type 46 instead of
     * 12, with the same null-response and errno behaviour.
     */
    public HttpTask unbindRelateId(final String rid , String originRelateId , ModelRequestListener<BaseBean> lis) {
        if (lis == null){
            lis = new ModelRequestListener<BaseBean>() {

                @Override
                public void onResponse(BaseBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno,
                                      String msg, BaseBean response) {
                    handleErrno(errno);
                    UserBean bbBean = new UserBean(46);
                    bbBean.mRelateId = rid;
                    bbBean.errno = errno;
                    EventBusManager.getInstance().getDefaultBus().post(bbBean);
                }

                @Override
                public void onAsyncResponse(BaseBean response) {
                    UserBean bean = new UserBean(46);
                    bean.mRelateId = rid;

                    EventBusManager.getInstance().getDefaultBus().post(bean);
                }
            };
        }
        ModelRequest req = new ModelRequest(1, HttpConstant.Login.UNBIND_RELATE_ID, lis);
        req.addPostParameter("relateid", rid);
        if (!TextUtils.isEmpty(originRelateId)) {
            req.addPostParameter("origin_relateid", originRelateId);
        }
        return HttpClient.addRequest(req);
    }

    /**
     * Convenience form reporting only through the type 46 bus event. The returned task is
     * discarded.
     */
    public void unbindRelateIdDefault(String rid , String originRelateId) {
        unbindRelateId(rid, originRelateId , null);
    }

    /**
     * Sends the followed user's id as fid together with the notice value. Without a listener, both
     * outcomes post a type 32 UserBean with mUserId. Failure adds errno and the raw server message
     * without getErrorMessage, and success adds the notice that was sent.
     */
    public HttpTask setLiveNotice(String userId, String notice, ModelRequestListener<BaseBean> lis) {

        if (lis == null) {
            lis = new ModelRequestListener<BaseBean>() {
                @Override
                public void onResponse(BaseBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                    handleErrno(errno);
                    UserBean bean = new UserBean(32);
                    bean.mUserId = userId;
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.getInstance().getDefaultBus().post(bean);

                    LivingLog.logDebug("tester02", "设置开播提醒失败");
                }

                @Override
                public void onAsyncResponse(BaseBean response) {
                    UserBean bean = new UserBean(32);
                    bean.mUserId = userId;
                    bean.notice = notice;
                    EventBusManager.getInstance().getDefaultBus().post(bean);

                    LivingLog.logDebug("tester02", "设置开播提醒成功");
                }
            };
        }

        ModelRequest request = new ModelRequest(1, HttpConstant.Login.SET_LIVE_NOTICE, lis);

        request.addPostParameter("fid", userId);
        request.addPostParameter("notice", notice);
        return HttpClient.addRequest(request);
    }

    /**
     * Requests the account's bindings. Without a listener, a type 21 UserBean carries either errno
     * and the converted message, or the response's errno and binds list. A null response posts
     * nothing.
     */
    public HttpTask getBinds(ModelRequestListener lis) {
        if (null == lis) {
            lis = new ModelRequestListener<BindsData>() {

                @Override
                public void onResponse(BindsData response) {

                }

                @Override
                public void onFailure(HttpError error, int errno,
                                      String msg, BindsData response) {
                    handleErrno(errno);
                    msg = UserNetHelper.getErrorMessage(errno, msg);
                    UserBean bbBean = new UserBean(21);
                    bbBean.errno = errno;
                    bbBean.errmsg = msg;
                    EventBusManager.getInstance().getDefaultBus().post(bbBean);
                }

                @Override
                public void onAsyncResponse(BindsData response) {
                    if (null != response) {
                        UserBean bean = new UserBean(21);
                        bean.errno = response.errno;
                        bean.binds = response.binds;
                        EventBusManager.getInstance().getDefaultBus().post(bean);
                    }
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.GET_BINDS, lis);
        return HttpClient.addRequest(request);
    }

    /**
     * Signs in with the stored session, sending longitude, latitude and agreement version. The
     * built-in listener saves the user, posts a type 13 event and hands the uid to the statistics,
     * Sentry and IM clients. Its failure handler does nothing: no handleErrno, no event.
     */
    public HttpTask autoLogin(ModelRequestListener l) {
        if (l == null) {
            l = new ModelRequestListener<AuchorMeBean>() {

                @Override
                public void onAsyncResponse(AuchorMeBean bean) {
                    if (bean != null) {
                        // The event is built first but posted only after the user, newbie flag and
                        // mobile flag are stored, so subscribers read the new state.
                        UserBean loginBean = new UserBean(13);
                        saveUser(bean);
                        UserUtils.saveUserInfo(bean);
                        UserUtils.setNewbie(bean.newbiew);
                        UserUtils.setHasMb(bean.hasmb);
                        UserNetHelper.setNearbyDefaultTab();
                        loginBean.errno = bean.errno;
                        loginBean.anchorBean = bean;
                        EventBusManager.getInstance().getDefaultBus().post(loginBean);
                        StatAgent.setUserId(BaseApplication.getContext(), bean.uid);
                        EventAgentWrapper.setUid(bean.uid);
                        SentryManager.setUser(bean.uid, bean.nickname);
                        ImApi.getInstance().setServerTime(bean.time);
                    }
                }

                @Override
                public void onResponse(AuchorMeBean bean) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AuchorMeBean bean) {

                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.LOGIN, l);
        request.addPostParameter("lng", String.valueOf(Location.getLongitude()));
        request.addPostParameter("lat", String.valueOf(Location.getLatitude()));
        request.addPostParameter("agreement_version", String.valueOf(PrivatePolicyManager.getAgreementVersion()));
        return HttpClient.addRequest(request);
    }

    /**
     * Signs in with a third-party account (source "wx", "qq", ...): the platform's user id and
     * token go to the activation endpoint, with the mobile region and code and the tourist
     * nickname and live user id an activation may carry. Without a listener a signed-in answer is
     * saved and announced like any sign-in.
     */
    public HttpTask thirdLogin(String rid, String source, String token, String mbregion, String mbcode,
                               String touristNickName, String liveUserId, ModelRequestListener l) {
        // The platform token travels in the code field of the activation parameters.
        UserRequestActiveParams params = new UserRequestActiveParams();
        params.rid = rid;
        params.source = source;
        params.code = token;
        params.mbregion = mbregion;
        params.mbcode = mbcode;
        params.touristNickName = touristNickName;
        params.liveUserId = liveUserId;
        // Lighter than fastLogin: it stores the user and posts type 13 but does not set newbie or
        // hasMb flags or pass the uid to the analytics clients, and failures post nothing.
        if (l == null) {
            l = new ModelRequestListener<AuchorMeBean>() {
                @Override
                public void onAsyncResponse(AuchorMeBean bean) {
                    if (bean != null) {
                        saveUser(bean);
                        UserUtils.saveUserInfo(bean);
                        UserBean loginBean = new UserBean(13);
                        loginBean.errno = bean.errno;
                        loginBean.anchorBean = bean;
                        EventBusManager.getInstance().getDefaultBus().post(loginBean);
                    }
                }

                @Override
                public void onResponse(AuchorMeBean bean) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AuchorMeBean bean) {
                }
            };
        }
        return UserNetHelper.activeUser(params, l);
    }

    /**
     * Same LOGIN request as autoLogin, plus request, success and failure analytics events tagged
     * from=auto. The built-in failure path also calls handleErrno and posts a type 13 event
     * carrying errno.
     */
    public HttpTask fastLogin(ModelRequestListener l) {
        if (l == null) {
            l = new ModelRequestListener<AuchorMeBean>() {

                @Override
                public void onAsyncResponse(AuchorMeBean bean) {
                    // Counted as a success as soon as the callback runs, even when bean is null
                    // and nothing else happens.
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "success_log_in_new_bralefen", "from", "auto");
                    if (bean != null) {
                        UserBean loginBean = new UserBean(13);
                        // Read before saveUser and saveUserInfo run, so needAuth is set only when
                        // no token existed before this sign-in. Moving it after those calls could
                        // change what it reads.
                        String oldToken = UserUtils.getToken();
                        if(TextUtils.isEmpty(oldToken)){
                            UserBean.needAuth = true;
                        }
                        saveUser(bean);
                        UserUtils.saveUserInfo(bean);
                        UserUtils.setNewbie(bean.newbiew);
                        UserUtils.setHasMb(bean.hasmb);
                        UserNetHelper.setNearbyDefaultTab();
                        loginBean.errno = bean.errno;
                        loginBean.anchorBean = bean;
                        EventBusManager.getInstance().getDefaultBus().post(loginBean);
                        StatAgent.setUserId(BaseApplication.getContext(), bean.uid);
                        EventAgentWrapper.setUid(bean.uid);
                        SentryManager.setUser(bean.uid, bean.nickname);
                        ImApi.getInstance().setServerTime(bean.time);
                        // The treasure box data is fetched only after the user, uid and server
                        // time are in place.
                        TreasureBoxManager.getInstance().getTreasureBoxData();
                    }
                }

                @Override
                public void onResponse(AuchorMeBean bean) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AuchorMeBean bean) {
                    handleErrno(errno);
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "fail_log_in_new_bralefen", "from", "auto");
                    LivingLog.logInfo(TAG  , "fastLogin msg = " + msg);
                    msg = UserNetHelper.getErrorMessage(errno, msg);
                    UserBean otherBean = new UserBean(13);
                    otherBean.errno = errno;
                    // Only errno 1105 copies the response's data onto the event. Every other code
                    // posts just the errno.
                    if(errno == 1105) {
                        otherBean.data = bean.data;
                    }
                    EventBusManager.getInstance().getDefaultBus().post(otherBean);
                }
            };
        }
        // Logged before sending, so request counts include attempts that later fail or never
        // answer.
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "request_log_in_new_bralefen", "from", "auto");
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.LOGIN, l);
        request.addPostParameter("lng", String.valueOf(Location.getLongitude()));
        request.addPostParameter("lat", String.valueOf(Location.getLatitude()));
        request.addPostParameter("agreement_version", String.valueOf(PrivatePolicyManager.getAgreementVersion()));
        return HttpClient.addRequest(request);
    }

    /**
     * Sends the new nickname. Without a listener, a type 26 UserBean reports errno and the
     * converted message on failure, or the response's errno on success. A null response posts
     * nothing.
     */
    public HttpTask updateNickname(String nickname,
                                   ModelRequestListener<BaseBean> lis) {
        if (lis == null) {
            lis = new ModelRequestListener<BaseBean>() {

                @Override
                public void onResponse(BaseBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                    handleErrno(errno);
                    msg = UserNetHelper.getErrorMessage(errno, msg);
                    UserBean bbBean = new UserBean(26);
                    bbBean.errno = errno;
                    bbBean.errmsg = msg;
                    EventBusManager.getInstance().getDefaultBus().post(bbBean);
                }

                @Override
                public void onAsyncResponse(BaseBean response) {
                    if (null != response) {
                        UserBean bean = new UserBean(26);
                        bean.errno = response.errno;
                        EventBusManager.getInstance().getDefaultBus().post(bean);
                    }
                }
            };
        }
        ModelRequest req = new ModelRequest(1, HttpConstant.Login.UPDATE_NICKNAME, lis);
        req.addPostParameter("nickname", nickname);
        return HttpClient.addRequest(req);
    }

    /**
     * Fetches a room's audience list for the given room id, returning null without sending
     * anything when the id is empty. The built-in parser posts a ChatStatus when the hot level
     * changes and then a ChatAudiences with the list, the highlighted viewers and the knight
     * group.
     */
    public HttpTask getAudiences(final String userId, boolean noCache, ModelRequestListener<BaseBean> l) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        if (null == l) {
            l = new ModelRequestListener<BaseBean>() {

                @Override
                public void onResponse(BaseBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno,
                                      String msg, BaseBean response) {
                }


                @Override
                public void onAsyncResponse(BaseBean response) {
                    if (null != response) {
                        try {
                            LivingLog.logInfo("KnightGroupTag", String.format("麦序数据:%s", response.data));
                            JSONObject jo = new JSONObject(response.data);
                            // The 1402 event fires only when ishot differs from the value stored
                            // for this room. For example, stored 0 and received 2 stores 2 and
                            // posts the event, while a repeated 2 posts nothing.
                            if (jo.has("ishot")){
                                int hotDegree = jo.optInt("ishot");
                                if(PreferenceManager.getRoomHot(userId)!= hotDegree){
                                    PreferenceManager.setRoomHot(userId,hotDegree);
                                    BaseChat chat = new ChatStatus();
                                    chat.type = 1402;
                                    chat.roomId = userId;
                                    EventBusManager.getInstance().getDefaultBus().post(chat);
                                }
                            }else{
                                LogManager.getInstance().d(String.format("room %s ishot unknown",userId));
                            }
                            JSONArray array = jo.optJSONArray("audiences");

                            // Without an audiences array no ChatAudiences is posted, although a
                            // hot-level change above has already been announced.
                            if (array == null) {
                                return;
                            }
                            List<AuchorBean> list = new ArrayList<AuchorBean>();
                            MessageAuthorBean bean;
                            final int len = array.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject audienceJsonObject = array.optJSONObject(i);
                                // Entries that are not objects, or that fail to map to
                                // MessageAuthorBean, are skipped, not counted as errors.
                                if (audienceJsonObject == null) {
                                    continue;
                                }
                                bean = JSONUtils.fromJson(MessageAuthorBean.class, audienceJsonObject.toString());
                                if (bean == null)
                                    continue;
                                // rank and contribute_score are read from the raw object with
                                // optLong, so a missing value becomes 0.
                                long rank = audienceJsonObject.optLong("rank");
                                bean.rank = rank;
                                //判断观众id是否合法。20位及以上的不是花椒id
                                if (bean.uid != null) {
                                    // Only the length is checked: a uid of 20 or more characters
                                    // is flagged isYouke, and a 19-character one is not.
                                    if (bean.uid.length() >= 20) {
                                        bean.isYouke = true;
                                    }
                                }
                                // Copies the nested student-verification fields onto the bean's
                                // own fields, so renderers need not look into verify_student.
                                if (bean.verify_student != null) {
                                    bean.vs_status = bean.verify_student.vs_status;
                                    bean.option_student = bean.verify_student.option_student;
                                    bean.vs_realname = bean.verify_student.vs_realname;
                                    bean.vs_school = bean.verify_student.vs_school;
                                }

                                //获取守护积分
                                long contribute_score = audienceJsonObject.optLong("contribute_score");
                                bean.contribute_score = contribute_score;

                                // Duplicates, as judged by MessageAuthorBean.equals, are dropped,
                                // and the first occurrence keeps its place in server order.
                                if (!list.contains(bean)) {
                                    list.add(bean);
                                }
                            }
                            AuchorBean seven_day_first = null;
                            JSONObject seven_day_first_json = jo.optJSONObject("seven_day_first");
                            if (seven_day_first_json != null) {
                                seven_day_first = JSONUtils.fromJson(AuchorBean.class, seven_day_first_json.toString());
                            }
                            AuchorBean guard = null;
                            JSONObject guard_json = jo.optJSONObject("guard");
                            if (guard_json != null) {
                                guard = JSONUtils.fromJson(AuchorBean.class, guard_json.toString());
                            }
                            AuchorBean guard2 = null;
                            JSONObject guard2_json = jo.optJSONObject("guard2");
                            if (guard2_json != null) {
                                guard2 = JSONUtils.fromJson(AuchorBean.class, guard2_json.toString());
                                if (guard2 != null) {
                                    // Only the exact string "Y" marks guard2 as in the room. "y",
                                    // "N" or a missing key all give false.
                                    guard2.isAtRoom = TextUtils.equals(guard2_json.optString("isInRoom"), "Y");
                                }
                            }

                            KnightGroupBusBean knightGroup = null;
                            JSONObject knightGroupBusObject = jo.optJSONObject("knight");
                            if (knightGroupBusObject != null) {
                                knightGroup = JSONUtils.fromJson(KnightGroupBusBean.class, knightGroupBusObject.toString());
                                if (knightGroup != null) {
                                    // The knight group is stamped with the response's time so its
                                    // data can be aged from when the list arrived.
                                    knightGroup.time = response.time;
                                }
                            } else {
                                LivingLog.logDebug("KnightGroupTag", "麦序knightGroupBusObject == null");
                            }

                            // waittime falls back to 300 when absent, while watches, list_cap and
                            // version fall back to 0.
                            long waittime = jo.optLong("waittime", 300);
                            int watches = jo.optInt("watches");
                            int listCap = jo.optInt("list_cap");
                            ChatAudiences audiences = ChatAudiences.createAudiences(userId, list, waittime, watches, listCap);
                            audiences.version = jo.optLong("version");
                            audiences.seven_day_first = seven_day_first;
                            audiences.guard = guard;
                            audiences.guard2 = guard2;
                            audiences.knightGroupBusBean = knightGroup;
                            if (audiences != null) {
                                EventBusManager.getInstance().getDefaultBus().post(audiences);
                            }

                        } catch (Exception e) {
                            Log.e(TAG, " exception ",e);
                        }
                    }
                }
            };
        }
        // Sent with GET parameters. noCache=1 is added only when asked, to bypass the server's
        // cached list.
        ModelRequest request = new ModelRequest(HttpConstant.USER.GET_AUDIENCES, l);
        request.addGetParameter("rid", userId);
        if (noCache){
            request.addGetParameter("noCache","1");
        }
        // Signed-in clients identify with their uid and others with the tourist id, so the server
        // always receives a userid.
        request.addGetParameter("userid", UserUtilsLite.hasToken() ? UserUtilsLite.getUid() : YoukeHelper.getYoukeId());
        return HttpClient.addRequest(request);
    }

    /**
     * Fetches the user's real-name verification. Without a listener, a type 24 event reports the
     * result, and on success the two hide flags are stored first.
     */
    public HttpTask getVerifiedInfo(ModelRequestListener<VerifiedInfoData> lis) {
        if (null == lis) {
            lis = new ModelRequestListener<VerifiedInfoData>() {

                @Override
                public void onResponse(VerifiedInfoData response) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, VerifiedInfoData response) {
                    handleErrno(errno);
                    msg = UserNetHelper.getErrorMessage(errno, msg);
                    UserBean bbBean = new UserBean(24);
                    bbBean.errno = errno;
                    bbBean.errmsg = msg;
                    EventBusManager.getInstance().getDefaultBus().post(bbBean);
                }

                @Override
                public void onAsyncResponse(VerifiedInfoData response) {
                    if (null != response) {
                        UserBean bean = new UserBean(24);
                        bean.errno = response.errno;
                        bean.verifiedInfo = response.verifiedinfo;
                        if (bean.verifiedInfo != null) {
                            // The comparison ignores case, so "y" and "Y" hide the field and any
                            // other value shows it. Both flags are left alone when verifiedinfo is
                            // absent.
                            if ("Y".equals(bean.verifiedInfo.hide_realname.toUpperCase())) {
                                UserUtils.setHideRealname(true);
                            } else {
                                UserUtils.setHideRealname(false);
                            }
                            if ("Y".equals(bean.verifiedInfo.hide_credentials.toUpperCase())) {
                                UserUtils.setHideCredentials(true);
                            } else {
                                UserUtils.setHideCredentials(false);
                            }
                        }
                        EventBusManager.getInstance().getDefaultBus().post(bean);
                    }
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.GET_VERIFIED_INFO, lis);
        return HttpClient.addRequest(request);
    }

    /**
     * Clears the signed-in state in order: delete the push id, clear the analytics uid, clear user
     * info with the errno that caused the logout, clear live channels and resync the push id. It
     * then posts a type 2 event with that errno before dropping blacklists, tags, wallet, charm
     * list and WebView cookies.
     */
    public void logout(int errno) {
        // remove push id.
        PushInitManager.getInstance().deletePushId();
        StatAgent.setUserId(BaseApplication.getContext(), null);
        EventAgentWrapper.setUid(null);
        UserUtils.clearUserInfo(errno);
        LiveChannelManager.getInstance().clear();
        PushInitManager.getInstance().syncPushId();
        {
            UserBean otherBean = new UserBean(2);
            otherBean.errno = errno;
            EventBusManager.getInstance().getDefaultBus().post(otherBean);

            Utils.onLogout();
            BlackManager.getInstance().clear();
            ExploreTagManager.clearCache();
            MyWalletCache.getInstance().clear();
            FaceuListManager.clearCharmList();

            clearCookies();
        }
    }


    /**
     * Each field is sent only when non-null, so null means keep the current value while an empty
     * string is still sent. Without a listener, a type 25 event reports errno, with the converted
     * message on failure.
     */
    public HttpTask updateProfile(final String nickname,final String signature,final String realname,final String hideRealname,final String credentials,final String hideCredentials,final String mobile,final String code,final boolean verifyStatusChanged,
                                  ModelRequestListener<BaseBean> lis) {
        if (lis == null) {
            lis = new ModelRequestListener<BaseBean>() {

                @Override
                public void onResponse(BaseBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                    handleErrno(errno);
                    msg = UserNetHelper.getErrorMessage(errno, msg);
                    UserBean bbBean = new UserBean(25);
                    bbBean.errno = errno;
                    bbBean.errmsg = msg;
                    EventBusManager.getInstance().getDefaultBus().post(bbBean);
                }

                @Override
                public void onAsyncResponse(BaseBean response) {
                    if (null != response) {
                        // The verified type is set to 5 for any non-null response, whatever its
                        // errno.
                        if(verifyStatusChanged){
                            UserUtils.setVerifiedType(5);
                        }

                        UserBean bean = new UserBean(25);
                        bean.errno = response.errno;
                        EventBusManager.getInstance().getDefaultBus().post(bean);
                    }
                }
            };
        }
        ModelRequest req = new ModelRequest(1, HttpConstant.Login.UPDATE_PROFILE, lis);

        if (nickname != null){
            req.addPostParameter("nickname", nickname);
        }
        if (signature != null){
            req.addPostParameter("signature", signature);
        }
        if (realname != null){
            req.addPostParameter("realname", realname);
        }
        if (hideRealname != null){
            req.addPostParameter("hide_realname", hideRealname);
        }
        if (credentials != null){
            req.addPostParameter("credentials", credentials);
        }
        if (hideCredentials != null){
            req.addPostParameter("hide_credentials", hideCredentials);
        }
        if (mobile != null){
            req.addPostParameter("mobile", mobile);
        }
        if (code != null){
            req.addPostParameter("code", code);
        }
        return HttpClient.addRequest(req);
    }

    /**
     * Fetches the signed-in user with need=knight. Without a listener, success saves and stores
     * the user and posts type 31 with anchorBean, and failure runs handleErrno and posts type 31
     * with errno and errmsg.
     */
    public HttpTask getUser(ModelRequestListener<AuchorMeBean> l , boolean withKnight) {
        if (l == null) {
            l = new ModelRequestListener<AuchorMeBean>() {

                @Override
                public void onAsyncResponse(AuchorMeBean bean) {
                    if (null != bean) {
                        saveUser(bean);
                        UserUtils.saveUserInfo(bean);
                        UserBean otherBean = new UserBean();
                        otherBean.type = 31;
                        otherBean.anchorBean = bean;
                        otherBean.errno = bean.errno;
                        EventBusManager.getInstance().getDefaultBus().post(otherBean);
                    }
                }

                @Override
                public void onResponse(AuchorMeBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AuchorMeBean response) {
                    handleErrno(errno);
                    UserBean otherBean = new UserBean();
                    otherBean.type = 31;
                    otherBean.errno = errno;
                    otherBean.errmsg = msg;
                    EventBusManager.getInstance().getDefaultBus().post(otherBean);
                    LivingLog.logInfo(TAG  , "getUser msg = " + msg);
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.GET_ME , l);
        request.addPostParameter("need" , "knight");
        return HttpClient.addRequest(request);
    }
    /**
     * Sends the same GET_ME request with need=knight, and its built-in listener matches getUser's.
     */
    public HttpTask getUserWithKnight(ModelRequestListener<AuchorMeBean> l) {
        if (l == null) {
            l = new ModelRequestListener<AuchorMeBean>() {

                @Override
                public void onAsyncResponse(AuchorMeBean bean) {
                    if (null != bean) {
                        saveUser(bean);
                        UserUtils.saveUserInfo(bean);
                        UserBean otherBean = new UserBean();
                        otherBean.type = 31;
                        otherBean.anchorBean = bean;
                        otherBean.errno = bean.errno;
                        EventBusManager.getInstance().getDefaultBus().post(otherBean);
                    }
                }

                @Override
                public void onResponse(AuchorMeBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AuchorMeBean response) {
                    handleErrno(errno);
                    UserBean otherBean = new UserBean();
                    otherBean.type = 31;
                    otherBean.errno = errno;
                    otherBean.errmsg = msg;
                    EventBusManager.getInstance().getDefaultBus().post(otherBean);
                    LivingLog.logInfo(TAG  , "getUser msg = " + msg);
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.GET_ME , l);
        request.addPostParameter("need" , "knight");
        return HttpClient.addRequest(request);
    }

    /**
     * Fetches another user's profile, with author_card 1 for a card request and 0 otherwise. The
     * built-in listener never calls saveUser, so the signed-in user's stored data is untouched,
     * but it posts the same type 31 events as the self-profile requests, so type 31 subscribers
     * receive both.
     */
    public HttpTask getUserById(String uid, boolean isCardReq, ModelRequestListener l){
        if (l == null) {
            l = new ModelRequestListener<AuchorMeBean>() {

                @Override
                public void onAsyncResponse(AuchorMeBean bean) {
                    if (null != bean) {
                        UserBean otherBean = new UserBean();
                        otherBean.type = 31;
                        otherBean.anchorBean = bean;
                        otherBean.errno = bean.errno;
                        EventBusManager.getInstance().getDefaultBus().post(otherBean);
                    }
                }

                @Override
                public void onResponse(AuchorMeBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AuchorMeBean response) {
                    handleErrno(errno);
                    UserBean otherBean = new UserBean();
                    otherBean.type = 31;
                    otherBean.errno = errno;
                    otherBean.errmsg = msg;
                    EventBusManager.getInstance().getDefaultBus().post(otherBean);
                    LivingLog.logInfo(TAG  , "getUser msg = " + msg);
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.GET_USER , l);
        request.addPostParameter("uid" , uid);
        request.addPostParameter("author_card", String.valueOf(isCardReq ?  1 : 0));
        return HttpClient.addRequest(request);
    }
}
