/*
 * Loads the data behind the "me" profile page and hands it to one listener. loadData sends the
 * user-info, wallet, club-info, gift-rank and optional requests together through
 * ConcurrentDataLoader. It saves the user and wallet figures into the app's stores, then delivers
 * every part in a single onDataLoaded call. loadAnchorInfo fetches the user alone and delivers it
 * with the other parts null, while star count and local music count load separately through their
 * own callbacks. The uid field is set by the constructor, replaced by each loadData call, and
 * reused by reload and the gift-rank request.
 */
package com.bralefen.profile.me;

import android.text.TextUtils;

import com.bralefen.network.utils.EncryptBean;
import com.bralefen.bean.AchievementMedalListBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.kmusic.bean.mvdb.MVDBBean;
import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo;
import com.bralefen.me.bean.StarNumBean;
import com.bralefen.music.helper.MusicDBHandler;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.bralefen.wallet.bean.PocketBean;
import com.bralefen.wallet.bean.WalletBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeFragmentDataLoader {
    /**
     * Callbacks for every load; each call site checks for a null listener first, so a loader built
     * with null still runs its requests but reports nothing.
     */
    public interface MeFragmentDataLoadListener {

        /**
         * Arguments are null for parts that were not loaded or did not parse; loadAnchorInfo fills
         * only the first.
         */
        void onDataLoaded(AuchorBean image, WalletBean walletBean, RankGiftDataBean rankGiftInfo, KnightGroupMyClubInfo knightGroupMyClubInfo, AchievementMedalListBean achievementMedalListBean);


        void onLoadFailed();

        void onStarNumLoaded(StarNumBean bean);

        void onMusicCountLoaded(String countStr);
    }


    private String uid;
    private MeFragmentDataLoadListener listener;
    public MeFragmentDataLoader(String uid,MeFragmentDataLoadListener listener){
        this.uid = uid;
        this.listener = listener;
    }

    /**
     * User-info request asking for knight data, with living info flagged in the query string;
     * loadData reads its result from results slot 0.
     */
    private ModelRequest buildKnightRequest(){
        ModelRequest request = new ModelRequest<>(1, HttpConstant.Login.GET_USER_INFO + "?with_living=1");
        request.addPostParameter("need", "knight");
        return request;
    }

    /**
     * Wallet account request with the beike and gold coin flags set; loadData reads its result
     * from slot 1.
     */
    private ModelRequest buildWalletRequest(){
        ModelRequest request = new ModelRequest<>(1, HttpConstant.WALLET.GET_ACCOUNT);
        request.addPostParameter("use_beike","1");
        request.addPostParameter("use_gold_coin","1");
        return request;
    }

    /**
     * Gift-rank request for the page's uid. The uid string becomes an int with 0 as fallback, so
     * "1024" sends 1024 and a non-numeric or null uid sends 0. Offset 0 asks for the start of the
     * list, and the JSON result is read from slot 3.
     */
    private JsonRequest buildFeedRequest(){
        Map<String, String> rankmap = new HashMap<>();
        rankmap.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.RANK.GIFT_RANK, rankmap);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url);
        int intValue = NumberUtils.toInt(uid, 0);
        request.addSecurityPostParameter("feed_uid", intValue);
        request.addSecurityPostParameter("uid", intValue);
        request.addSecurityPostParameter("offset",0);
        return  request;
    }

    /**
     * Returns null for the second JSON slot; loadData reads slot 4 as achievement medals only when
     * a JSONObject arrives there.
     */
    private JsonRequest buildOptionalRequest(){
        return null;
    }

    public void loadAnchorInfo(){

        ModelRequestListener<AuchorMeBean> userInfoListener = new ModelRequestListener<AuchorMeBean>() {
            @Override
            public void onAsyncResponse(AuchorMeBean bean) {
            }
            @Override
            public void onResponse(AuchorMeBean bean) {
                // The response is dropped while no token is held, so nothing is saved or
                // delivered.
                if (!UserUtilsLite.hasToken()) {
                    return;
                }
                if (bean != null) {
                    // Saved in both user stores before the listener sees it.
                    UserHttpManager.saveUser(bean);
                    UserUtils.saveUserInfo(bean);
                    if(listener != null){
                        listener.onDataLoaded(bean,null,null,null,null);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AuchorMeBean object) {

                // Every failure reaches the listener, unlike loadStarNum, which ignores failures.
                if(listener != null){
                    listener.onLoadFailed();
                }
            }
        };
        HttpRequest request = new ModelRequest<>(1, HttpConstant.Login.GET_USER_INFO, userInfoListener);
        request.addPostParameter("need", "knight");
        HttpClient.addRequest(request);
    }

    public void loadStarNum(){
        // This local shadows the field, hence the outer-class references below.
        ModelRequestListener<StarNumBean> listener = new ModelRequestListener<StarNumBean>() {

            @Override
            public void onAsyncResponse(StarNumBean response) {

            }

            @Override
            public void onResponse(StarNumBean response) {
                // The response is passed on without a null check.
                if(MeFragmentDataLoader.this.listener != null){
                    MeFragmentDataLoader.this.listener.onStarNumLoaded(response);
                }
            }

            // Failures are ignored and the listener gets no call.
            @Override
            public void onFailure(HttpError error, int errno, String msg, StarNumBean object) {

            }
        };
        HttpRequest request = new ModelRequest<>(HttpConstant.Login.GET_STAR_NUM, listener);
        HttpClient.addRequest(request);
    }

    public void loadMusicCount(){
        JobWorker.submit(new JobWorker.Task<Integer>() {
            @Override
            public Integer doInBackground() {
                // Stays 0 when the query throws or returns null, so the listener always gets a
                // number.
                int count = 0;
                try{
                    // Counts for the logged-in user, not for this loader's uid field.
                    String uid = UserUtilsLite.getUid();
                    List<MVDBBean> list = MusicDBHandler.getInstance().queryMVsByUser(uid);
                    if (list != null) {
                        count = list.size();
                    }
                }catch (Exception e){
                }
                return count;
            }

            @Override
            public void onComplete(Integer count){
                if(count != null && listener != null){
                    listener.onMusicCountLoaded(count.toString());
                }
            }
        });
    }

    /** Loads the page again for the same user. */
    public void reload() {
        // Repeats loadData with the uid last stored, which is either the constructor's or the last
        // loadData argument.
        loadData(uid);
    }

    public void loadData(String uid){
        // Stored before the requests are built, because buildFeedRequest reads the field.
        this.uid = uid;
        //load anchor,wallet,knight group,rank
        final ModelRequest requests[] = new ModelRequest[]{buildKnightRequest(),buildWalletRequest(), NetManagerUtils.buildMyClubInfoRequest()};
        final JsonRequest jsonRequests[] = new JsonRequest[]{buildFeedRequest(),buildOptionalRequest()};
        final Class klasses[] = new Class[]{AuchorMeBean.class,WalletBean.class, KnightGroupMyClubInfo.class};

        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        loader.load(requests, klasses, jsonRequests, new ConcurrentDataLoader.Callbacks() {


            @Override
            public void onLoaded(Object[] results) {
                if (listener == null) {
                    return;
                }
                // A null results array is the only whole-load failure; a missing or wrongly typed
                // slot just leaves that part null.
                if (results == null) {
                    listener.onLoadFailed();
                } else {
                    // index stays 0, so the slots read below are 0 through 4.
                    int index = 0;
                    AuchorMeBean anchor = null;
                    WalletBean wallet = null;
                    RankGiftDataBean rankGift = null;
                    KnightGroupMyClubInfo knightGroup = null;
                    AchievementMedalListBean achievementMedalBean = null;
                    if(results.length > 0 && results[0] instanceof AuchorMeBean){
                        anchor = (AuchorMeBean)results[0];
                        // Without a token the profile is passed on but not saved.
                        if (UserUtilsLite.hasToken()) {
                            // A profile whose uid differs from the logged-in uid ends the load
                            // with onLoadFailed, and none of the other parts are delivered.
                            if(!TextUtils.equals(anchor.uid,UserUtilsLite.getUid())){
                                listener.onLoadFailed();
                                return;
                            }
                            UserHttpManager.saveUser(anchor);
                            UserUtils.saveUserInfo(anchor);
                            UserUtils.setShowLiveGuide(anchor.show_live_guide);
                        }
                    }
                    if(results.length > index + 1 && results[index+1] instanceof WalletBean){
                        wallet = (WalletBean)results[index+1];
                        // A wallet without an account is still delivered, but nothing is stored.
                        if (wallet != null && wallet.account != null) {
                            long balance = wallet.account.balance;
                            long balance_p = wallet.account.balance_p;
                            // Per-user figures are keyed by the account's own uid, not by the
                            // loader's uid.
                            WalletManager.setBalance(wallet.account.uid, balance);
                            WalletManager.setBalanceP(wallet.account.uid, balance_p);
                            WalletManager.setIncome(wallet.account.uid, wallet.account.income);
                            WalletManager.setSunBalance(wallet.account.uid, wallet.account.sun_balance);
                            WalletManager.setSunIncome(wallet.account.uid, wallet.account.sun_income);
                            WalletManager.setBeikeBalance(wallet.account.uid, wallet.account.beike_balance);
                            WalletManager.setShowBeikeCategory(wallet.account.uid, wallet.show_beike_category);
                            // The session cache takes the main, sun and voucher balances without a
                            // uid.
                            MyWalletCache.setBalance(balance);

                            MyWalletCache.setSunBalance(wallet.account.sun_balance);

                            MyWalletCache.setVoucherBalance(wallet.account.voucher_balance);


                        }
                    }
                    if(results.length > index + 2 && results[index+2] instanceof KnightGroupMyClubInfo){
                        knightGroup = (KnightGroupMyClubInfo)results[index + 2];
                    }
                    if(results.length > index + 3 && results[index+3] instanceof JSONObject ){
                        JSONObject feed = (JSONObject)results[index+3];
                        // The gift-rank payload goes through EncryptBean before it becomes a
                        // RankGiftDataBean.
                        rankGift = new EncryptBean<RankGiftDataBean>().parseString(feed,RankGiftDataBean.class);
                    }
                    if(results.length>index+4 && results[index+4] instanceof JSONObject){
                        JSONObject jsonObject = (JSONObject)results[index+4];
                        LivingLog.logInfo("achievement_medal","==MeFragmentDataLoader==loadData--jsonObject:"+jsonObject);

                        // Parsed by turning the JSONObject back into text and handing that to the
                        // model parser.
                        achievementMedalBean = ModelRequest.parseBean(jsonObject.toString(),AchievementMedalListBean.class);
                    }

                    // Called once per load with whatever parts arrived, after all stores have been
                    // updated.
                    listener.onDataLoaded(anchor,wallet,rankGift,knightGroup,achievementMedalBean);
                }
            }

        });
    }
}
