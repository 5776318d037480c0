/*
 * Drives one side's strip in a link-mic PK: a horizontal list of supporters fed from a PkinfoBean,
 * styled red or blue, and dimmed on a loss. initView must run before bindPkInfo, updateVoters,
 * showVoterRank or setVoterStyle, because it creates votersAdapter. Tapping a supporter opens the
 * contributors page through LianmaiPkUtil.openPkPage. That call uses the pkUid and sessionId set
 * beforehand, with an owner type worked out from currentPkInfo, currentUid and pkInfoList.
 */
package com.prinono.zego.lianmaipk.view;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.adapter.LianmaiPkVotersAdapter;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.qihoo.qchatkit.R;

import java.util.List;

public class LianmaiPkBarPlayerView extends LianmaiPkBaseViewController implements View.OnClickListener {
    /**
     * Reference uid for the owner check whenever the logged-in user is not one of two listed PK
     * players.
     */
    private String currentUid;
    private String sessionId;
    /**
     * Uid handed to openPkPage; when it is null or empty, the page uses the current user's uid.
     */
    private String pkUid;
    private RecyclerView recyclerView;
    private LianmaiPkVotersAdapter votersAdapter;
    private LinkPkGetPkInfoBean.ContextBean.PkinfoBean currentPkInfo;
    //两个pk成员的列表信息
    private List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfoList;
    /**
     * These three are fixed at construction and applied in initView: reverseLayout flips the list
     * direction, and the other two go to the adapter's constructor.
     */
    private final boolean reverseLayout;
    private final int adapterMode;
    private final boolean showSupporters;

    public LianmaiPkBarPlayerView(boolean reverseLayout,int adapterMode,boolean showSupporters) {
        this.reverseLayout=reverseLayout;
        this.adapterMode=adapterMode;
        this.showSupporters=showSupporters;
    }

    public void release() {

    }

    public LinkPkGetPkInfoBean.ContextBean.PkinfoBean getCurrentPkInfo() {
        return currentPkInfo;
    }

    void onPageChanged(int page) {

    }

    /**
     * An empty adapter only shows a toast. Otherwise the owner type is "owner" when
     * currentPkInfo's uid equals a reference uid, else "other". The reference is the logged-in uid
     * when the list has exactly two entries that include that user, and currentUid in every other
     * case. For example, user a in PK [a, b] tapping side b gets "other". currentPkInfo must be
     * set before a tap.
     */
    private void onVoterItemClick() {
        if(votersAdapter.isEmpty()){
            ToastUtils.showShort(AppEnvLite.getContext(),"还没有贡献的人哦~");
        }else{
            if(pkInfoList != null && Utils.getSize(pkInfoList) == 2) { //双人pk
                boolean inPk = false; //我是否在pk中
                for(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfoBean : pkInfoList) {
                    // This local shadows the field, and openPkPage below still receives the field
                    // pkUid.
                    String pkUid = pkInfoBean.getUid();
                    if(TextUtils.equals(UserUtilsLite.getUid(), pkUid)) {
                        inPk = true;
                    }
                }
                if(inPk) { //我在此PK中,按自己的uid判断是否为owner
                    LianmaiPkUtil.openPkPage(pkUid, sessionId, getContext(),!TextUtils.equals(currentPkInfo.getUid(),UserUtilsLite.getUid())?"other":"owner");
                }else {
                    LianmaiPkUtil.openPkPage(pkUid, sessionId, getContext(),!TextUtils.equals(currentPkInfo.getUid(),currentUid)?"other":"owner");
                }
            }else {
                LianmaiPkUtil.openPkPage(pkUid, sessionId, getContext(), !TextUtils.equals(currentPkInfo.getUid(),currentUid)?"other":"owner");
            }
        }
    }

    /**
     * Sum of two dimension resources, in pixels.
     */
    int getVoterItemsWidth(){
        return DisplayUtils.getDimensionPixelSize(getContext(), com.ixvavan.kuaiya.R.dimen.rl)+ DisplayUtils.getDimensionPixelSize(getContext(), com.ixvavan.kuaiya.R.dimen.rq);
    }

    private void setRedVoterStyle(){
        votersAdapter.setBackgroundRes( R.drawable.rounded_pk_voter_red);
        votersAdapter.setShowSupporters(false);
    }
    //显示贡献榜
    public void showVoterRank(){
        this.votersAdapter.setShowSupporters(true);
    }

    /** This side's PK entry: kept for the voter page and its supporters listed. */
    public void bindPkInfo(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfoBean) {
        setCurrentPkInfo(pkInfoBean);
        updateVoters(pkInfoBean);
    }

    /** This side lost: its strip is dimmed until the next PK binds it again. */
    public void showLose() {
        if (getRootView() != null) {
            // Only alpha changes; LianmaiPkUtil.showView sets it back to 1.
            getRootView().setAlpha(0.5f);
        }
    }

    public void setPkUid(String pkUid) {
        this.pkUid = pkUid;
    }

    //设置贡献榜样式
    void setVoterStyle(int voterStyle) {
        // Style 0, 2 and any unknown value give red, and only 1 gives blue; both styles also turn
        // off the supporters display.
        switch (voterStyle) {
            case 0 : //红方
                setRedVoterStyle();
                break;
            case 1 : //蓝方
                setBlueVoterStyle();
                break;
            case 2 :
                setRedVoterStyle();
                break;
            default:
                setRedVoterStyle();
                break;
        }
    }
    private void setBlueVoterStyle(){
        votersAdapter.setBackgroundRes( R.drawable.rounded_pk_voter_blue);
        votersAdapter.setShowSupporters(false);
    }
    public void setCurrentPkInfo(LinkPkGetPkInfoBean.ContextBean.PkinfoBean currentPkInfo) {
        this.currentPkInfo = currentPkInfo;
    }
    public void setCurrentUid(String currentUid) {
        this.currentUid = currentUid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPkInfoList(List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfoList) {
        this.pkInfoList = pkInfoList;
    }

    @Override
    public void initView() {
        super.initView();
        recyclerView=(RecyclerView) findViewById(com.ixvavan.kuaiya.R.id.d_z);
        // Item changes won't resize the RecyclerView itself, so it can skip its own relayout.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        layoutManager.setReverseLayout(reverseLayout);
        recyclerView.setLayoutManager(layoutManager);
        votersAdapter = new LianmaiPkVotersAdapter(adapterMode,showSupporters);
        recyclerView.setAdapter(votersAdapter);
        // The isHeart flag is ignored, so any item tap runs the same voter-page logic.
        votersAdapter.setOnItemClickListener(new LianmaiPkVotersAdapter.PkVotersItemOnclick() {
            @Override
            public void onItemClick(boolean isHeart) {
                onVoterItemClick();

            }
        });
    }

    public void onShow() {

    }

    /**
     * A null bean leaves the adapter's current data; otherwise the supporters list replaces it.
     */
    public void updateVoters(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfoBean){
        LivingLog.d("LianmaiPkController","updateData:pkInfoBean:"+pkInfoBean);
        if (pkInfoBean==null){
            return;
        }
        LivingLog.d("LianmaiPkController","updateData:pkInfoBean支持者:"+pkInfoBean.getSupporters());
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean.SupportersBean> supporters = pkInfoBean.getSupporters();
        votersAdapter.setData(supporters);
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled, so clicks routed here have no effect.
        switch (v.getId()) {
        }
    }
}
