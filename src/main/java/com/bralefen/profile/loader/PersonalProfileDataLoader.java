/*
 * Loads a user's profile page by sending three model requests and one extra JSON request slot
 * through ConcurrentDataLoader, then merges the results into a PersonalProfileBean for a
 * LoadPersonalProfileDataListener. Results are read by position: slot 0 is user info, 1 the gift
 * ranking, 2 the mini profile, and the slot right after the model requests holds the JSON medal
 * list. Only the user info decides success; the other three parts are left null when absent. The
 * parsed AuchorBean is kept in the anchor field, which outlives a single load call.
 */
package com.bralefen.profile.loader;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AchievementMedalListBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.ConcurrentFailedResult;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonPostRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.SecurityPostModelAdapterRequest;
import com.bralefen.profile.ta.MiniProfileData;
import com.bralefen.profile.ta.PersonalProfileBean;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalProfileDataLoader {
    private LoadPersonalProfileDataListener listener;
    private String userId;

    /**
     * Set only when slot 0 returns an AuchorBean and never cleared, so a later load whose slot 0
     * lacks an AuchorBean still succeeds with the anchor from an earlier load.
     */
    private AuchorBean anchor;

    public PersonalProfileDataLoader(String userId, LoadPersonalProfileDataListener listener) {
        this.userId = userId;
        this.listener = listener;
    }

    /**
     * Sent as a security-post request to the gift ranking URL with query f=wuye_android; feed_uid
     * is the profiled user and uid the signed-in user, each parsed as a number with 0 given as the
     * fallback, and offset is fixed at 0.
     */
    private ModelAdapterRequest<RankGiftDataBean> buildRankGiftRequest() {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.RANK.GIFT_RANK, queryParams);
        SecurityPostModelAdapterRequest<RankGiftDataBean> request = new SecurityPostModelAdapterRequest<>(url);
        request.setParser(new RankGiftDataBean.RankGiftDataBeanParser());
        request.addSecurityPostParameter("feed_uid", NumberUtils.parseNumber(userId, 0));
        request.addSecurityPostParameter("uid", NumberUtils.parseNumber(UserUtilsLite.getUid(), 0));
        request.addSecurityPostParameter("offset", 0);
        return request;
    }

    /**
     * Here userid carries the signed-in user and uid the profiled user, while the ranking request
     * uses uid for the signed-in user.
     */
    private ModelAdapterRequest<MiniProfileData> buildMiniProfileRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", UserUtilsLite.getUid());
        params.put("uid", userId);
        ModelAdapterRequest<MiniProfileData> request
                = new ModelAdapterRequest<>(1, HttpConstant.AreaController.MINI_PROFILE);
        request.setParser(new MiniProfileData.MiniProfileDataParser());
        request.setPostParameters(params);
        return request;
    }

    /**
     * Same request as the header loader builds, so slot 0 parses into an AuchorBean.
     */
    private ModelAdapterRequest<AuchorBean> buildAnchorRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(userId));
        ModelAdapterRequest<AuchorBean> request = new ModelAdapterRequest<>(1, HttpConstant.Login.USER_INFO + "?with_living=1");
        request.setParser(new AuchorBeanParser());
        request.setPostParameters(params);
        return request;
    }

    /**
     * Checks only request 0's failure; errno 1105 toasts the R.string.cnc text, 1103 toasts the
     * helper's message, and anything else is silent.
     */
    private void showErrorToast(ConcurrentDataLoader loader) {
        int i = 0;
        ConcurrentFailedResult failedResult = loader.getFailedResult(i);
        if (failedResult != null) {
            String msgToToast = UserNetHelper.getErrorMessage(failedResult.errno, failedResult.msg);

            if (failedResult.errno == 1103 || failedResult.errno == 1105) {
                String msg = failedResult.errno == 1105 ? StringUtils.getString(R.string.cnc) : msgToToast;
                ToastUtils.showToast(BaseApplication.getContext(), msg);
            }
        }
    }

    public void load() {
        ModelAdapterRequest[] requests = new ModelAdapterRequest[]{
                buildAnchorRequest(),
                buildRankGiftRequest(),
                buildMiniProfileRequest()
        };
        Class[] types = new Class[]{
                AuchorBean.class, RankGiftDataBean.class,
                MiniProfileData.class};
        // One element holding whatever createExtraRequest returns; its result is read back at
        // index requests.length of the completed array.
        JsonRequest[] extra = new JsonRequest[]{
                createExtraRequest()
        };
        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        loader.loadWithJsonRequests(requests, types, extra, new ConcurrentDataLoader.Callbacks() {

            @Override
            public void onComplete(Object[] datas) {
                if (listener == null) {
                    return;
                }

                // Unlike the header loader, a failure of request 0 only shows a toast here and
                // processing goes on; success is decided further down by the anchor check.
                ConcurrentFailedResult failed = loader.getFailedResult(0);
                if (failed != null) {
                    int errorType = failed.errno;
                    String msgToToast = UserNetHelper.getErrorMessage(errorType, failed.msg);

                    if (failed.errno == 1103 || failed.errno == 1105) {
                        String msg = failed.errno == 1105 ? StringUtils.getString(R.string.cnc) : msgToToast;
                        ToastUtils.showToast(BaseApplication.getContext(), msg);
                    }
                }

                // An empty result runs the errno toast check through showErrorToast, so a
                // request-0 failure with errno 1103 or 1105 can toast twice, then the load reports
                // failure.
                if (datas == null || ConcurrentDataLoader.isEmpty(datas)) {
                    if (loader != null) {
                        showErrorToast(loader);
                    }
                    if (listener != null) {
                        listener.onProfileLoadFailed();
                    }
                    return;
                } else {
                    int index = 0;

                    Object object = null;

                    index = 0;
                    // Slot 0 is copied into the field only when it is an AuchorBean.
                    if (datas.length > index && datas[index] instanceof AuchorBean) {
                        object = datas[index];
                        AuchorBean anchor = (AuchorBean) object;
                        if (anchor != null) {
                            PersonalProfileDataLoader.this.anchor = anchor;
                        } else {
                            if (loader != null) {
                                showErrorToast(loader);
                            }
                        }
                    }

                    // The check reads the field, not this response's slot 0, so a stored anchor
                    // from an earlier load lets this one pass.
                    if(PersonalProfileDataLoader.this.anchor == null){
                        if (listener != null) {
                            listener.onProfileLoadFailed();
                        }
                        return;
                    }

                    index = 1;
                    RankGiftDataBean rankGiftDataBean = null;
                    if (datas.length > index && datas[index] instanceof RankGiftDataBean) {
                        object = datas[index];
                        rankGiftDataBean = (RankGiftDataBean) object;
                    }

                    index = 2;
                    MiniProfileData miniProfileData = null;

                    if (datas.length > index && datas[index] instanceof MiniProfileData) {
                        object = datas[index];
                        miniProfileData = (MiniProfileData) object;
                    }

                    // With three model requests the JSON result sits at index 3; the JSONObject is
                    // turned back into text and parsed into AchievementMedalListBean.
                    index = requests.length;
                    AchievementMedalListBean achievementMedalListBean = null;
                    if (datas.length > index && datas[index] instanceof JSONObject) {
                        object = datas[index];

                        JSONObject jsonObject = (JSONObject) object;
                        LivingLog.logInfo("achievement_medal","==PersonalProfileDataLoader==loadData--jsonObject:"+jsonObject);
                        achievementMedalListBean = ModelRequest.parseBean(jsonObject.toString(),
                                AchievementMedalListBean.class);
                    }


                    PersonalProfileBean bean = new PersonalProfileBean();
                    // The local from the slot 0 check is out of scope here, so this is the anchor
                    // field.
                    bean.auchorBean = anchor;
                    bean.rankGiftDataBean = rankGiftDataBean;
                    bean.miniProfileData = miniProfileData;
                    bean.achievementMedalListBean = achievementMedalListBean;

                    if (listener != null) {
                        listener.onProfileLoaded(bean);
                    }
                }
            }
        });
    }

    /**
     * Extra JSON request; none is sent, so this returns null.
     */
    private JsonPostRequest createExtraRequest() {
        return null;
    }

    public interface LoadPersonalProfileDataListener {
        void onProfileLoaded(PersonalProfileBean bean);

        void onProfileLoadFailed();
    }
}
