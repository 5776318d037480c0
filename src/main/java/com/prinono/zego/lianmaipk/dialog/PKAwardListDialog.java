/*
 * Shows PK award score details in a dialog anchored to the bottom of the screen at full width.
 * onCreate inflates the layout and then wires everything: the title is chosen by type, and the
 * back button dismisses. The list wrapper gets the type, a layout manager, the adapter, a data
 * loader for the same type and a divider decoration, then refresh starts the first load. The
 * adapter's load-more requests are routed back into the wrapper. The error-view refresh callback
 * reloads, and the empty-view jump does nothing.
 */
package com.prinono.zego.lianmaipk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.lianmaipk.adapter.PKAwardListAdapter;
import com.prinono.zego.lianmaipk.loader.PKAwardDataLoader;
import com.prinono.zego.lianmaipk.view.PKAwardItemDecoration;
import com.prinono.zego.lianmaipk.view.PKAwardRecyclerViewWrapper;

/**
 * PK奖励分数明细dialog
 */
public class PKAwardListDialog extends Dialog implements RecyclerListViewWrapper.Listener {

    private Context context;
    private PKAwardRecyclerViewWrapper recyclerWrapper;
    private PKAwardListAdapter adapter;
    /**
     * 1 selects the type-one title and any other value the default title; the wrapper and the
     * loader also receive it.
     */
    private int awardType;

    public PKAwardListDialog(@NonNull Context context, int type) {
        super(context, R.style.award_dialog_theme);
        this.context = context;
        this.awardType = type;
    }

    /**
     * Must run after setContentView, because every view is looked up in the inflated layout.
     */
    private void setupViews() {
        TopBarView topBarView = findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        if (awardType == 1) {
            topBarView.titleView.setText(StringUtils.getString(R.string.pk_award_title_type_one));
        } else {
            topBarView.titleView.setText(StringUtils.getString(R.string.pk_award_title_default));
        }
        topBarView.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerWrapper = findViewById(R.id.award_recycler_wrapper);
        // The type is set before initView so the wrapper has it while building its views.
        recyclerWrapper.setAwardType(awardType);
        recyclerWrapper.initView();
        // An inner-class instance bound to recyclerWrapper, so the wrapper must be found first.
        LinearLayoutManager layoutManager = recyclerWrapper.new CleverLoadingLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // createAdapter must come before setup, which reads the adapter field.
        createAdapter();
        recyclerWrapper.setup(layoutManager, adapter, new PKAwardDataLoader(awardType), new PKAwardItemDecoration());
        // Runs last so the first page loads only once everything is wired.
        recyclerWrapper.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pk_award_list);
        setupViews();
    }

    @Override
    public void onErrorViewRefreshClick(View v) {
        // recyclerWrapper stays null until setupViews has run inside onCreate.
        if (recyclerWrapper != null) {
            recyclerWrapper.refresh();
        }
    }

    @Override
    public void onEmptyViewJumpClick(View v) {
    }

    public static void open(Context context, int type) {
        new PKAwardListDialog(context, type).show();
    }

    @Override
    public void show() {
        // Window attributes are changed after super.show(), which runs onCreate on the first show.
        // Gravity goes to bottom, width to match parent and height to wrap content.
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Clearing the decor padding removes the theme's inset, so the dialog reaches both screen
        // edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }


    private void createAdapter() {
        adapter = new PKAwardListAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadMoreRequested(View v, AdapterLoadingView loadingView, boolean onRefresh, boolean hasMoreData) {
                // Reads the recyclerWrapper field at callback time, after setupViews has assigned
                // it.
                recyclerWrapper.handleLoadingView(v, loadingView, onRefresh, hasMoreData);
            }
        }, context);
    }
}
