/*
 * Shows a screen listing past lottery winners for the anchor whose id arrives in the
 * "key_anchor_id" extra. onCreate reads that id, then initViews wires a
 * LotteryPastWinnerDataLoader for it and a LotteryPastWinnerAdapter into the
 * RecyclerListViewWrapper and starts the first refresh. If the signed-in user is that anchor, rows
 * show a chat button that opens ImChatActivity with the winner. Otherwise rows show a beans label
 * and avatar taps may open the winner's profile.
 */
package com.bralefen.focuslottery;

import com.bralefen.focuslottery.LotteryTopBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bralefen.base.BaseActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;
import com.bralefen.newimchat.main.ImChatActivity;

public class LotteryPastWinnerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Puts the anchor id under the same key that onCreate reads back.
     */
    public static void start(Context context, String anchorId) {
        Intent intent = new Intent(context, LotteryPastWinnerActivity.class);
        intent.putExtra("key_anchor_id", anchorId);
        context.startActivity(intent);
    }

    private String anchorId;

    private LinearLayoutManager layoutManager;

    private LotteryPastWinnerDataLoader dataLoader;
    private LotteryPastWinnerAdapter adapter;

    private RecyclerListViewWrapper listWrapper;

    private void scrollToTopAndRefresh() {
        // Jumps to the top before reloading so the refreshed first page is shown from its start.
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
        listWrapper.refresh(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bkm) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2a);
        Intent intent = getIntent();
        if (intent != null) {
            // With no intent, anchorId stays null and is handed to the loader as is.
            anchorId = intent.getStringExtra("key_anchor_id");
        }
        // Must run after anchorId is read, because the loader and the owner check below both use
        // it.
        initViews();
    }

    protected void initViews() {
        LotteryTopBar topBar = findViewById(R.id.blu);
        topBar.setTitle(StringUtils.getString(R.string.b08));
        topBar.setClickListener(this);
        topBar.tipView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(this);
        dataLoader = new LotteryPastWinnerDataLoader(anchorId);
        listWrapper = findViewById(R.id.cct);
        listWrapper.getEmptyView().setEmptyText(StringUtils.getString(R.string.az3));
        listWrapper.getRecyclerView().setBackgroundColor(Color.WHITE);
        boolean clickable;
        // 1: the anchor views own winners (chat button), 2: others view them (beans label)
        int displayMode;
        // The owner gets mode 1 with avatar taps off; any other viewer gets mode 2 with avatar
        // taps on.
        if (UserUtilsLite.getUserId().equals(anchorId)) {
            clickable = false;
            displayMode = 1;

        } else {
            clickable = true;
            displayMode = 2;

        }
        adapter = new LotteryPastWinnerAdapter(listWrapper, this, new LotteryPastWinnerAdapter.ItemBtnListener() {
            @Override
            public void onItemBtnClick(LotteryUser user) {
                // A row without a user does nothing.
                if (user == null) {
                    return;
                }
                // Copies only uid, avatar and nickname into the bean that the chat screen receives
                // as "mAuchorBean", with showType 0.
                AuchorBean authorBean = new AuchorBean();
                authorBean.uid = user.uid;
                authorBean.avatar = user.avatar;
                authorBean.nickname = user.nickname;
                Intent intent = new Intent(LotteryPastWinnerActivity.this, ImChatActivity.class);
                intent.putExtra("mAuchorBean", authorBean);
                intent.putExtra("showType", 0);
                startActivity(intent);
            }
        }, displayMode, clickable);
        // The list must be set up before the refresh, since the refresh pulls data through
        // dataLoader into adapter.
        listWrapper.setupList(layoutManager, adapter, dataLoader, null);

        scrollToTopAndRefresh();
    }

}
