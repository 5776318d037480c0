/*
 * A page for the gift pager that stacks a gift grid, a loading view and a load-error view in one
 * inflated layout. Most calls are passed straight on to the GiftRecycleView; only the loading and
 * error views are shown or hidden here. updateLongClickTags reads the recycler's views back
 * through their tags to show a one-time long-click hint.
 */
package com.bralefen.giftnew.manager.center.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.view.LoadErrorView;
import com.bralefen.detail.view.LoadingView;
import com.ixvavan.kuaiya.R;

import java.util.List;

public class GiftPagerItemView extends FrameLayout {

    private GiftRecycleView recycleView;
    private LoadingView loadingView;
    private LoadErrorView loadErrorView;

    public GiftPagerItemView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * The constructor calls this, so every other method can use the three view fields directly;
     * each id must be present in gift_pager_item_view or its field stays null.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gift_pager_item_view, this);
        recycleView = findViewById(R.id.gift_recycle_view);
        loadingView = findViewById(R.id.gift_loading_view);
        loadErrorView = findViewById(R.id.gift_load_error_view);
    }

    public void clearList() {
        recycleView.clearList();
    }

    public void selectCategory(String categoryId) {
        recycleView.selectCategory(categoryId);
    }

    /**
     * Walks every adapter position but acts only on views the layout manager has laid out, because
     * findViewByPosition gives null for positions that are off screen.
     */
    public void updateLongClickTags() {
        if (recycleView != null && recycleView.getLayoutManager() != null) {
            int count = recycleView.getLayoutManager().getItemCount();
            for (int i = 0; i < count; i++) {
                View child = recycleView.getLayoutManager().findViewByPosition(i);
                if (child instanceof GiftBaseItemView) {
                    // Each gift item view carries its ViewHolder as its tag, which is how the
                    // bound GiftModel is found.
                    GiftRecycleView.ViewHolder viewHolder = (GiftRecycleView.ViewHolder) child.getTag();
                    if (viewHolder != null && viewHolder.giftModel != null) {
                        // getRealGiftModel gives the model the hint check is made on, rather than
                        // the bound wrapper.
                        GiftModel giftModel = viewHolder.giftModel.getRealGiftModel();
                        // the long-click hint is shown only once per gift
                        if (giftModel != null && giftModel.isShowLongClickTag() && !GiftManagerCache.getInstance().isFlagged(giftModel.giftid)) {
                            (((GiftBaseItemView) child)).showLongClickTip();
                            // Setting the flag right after the tip is shown means a later call
                            // skips this gift, even for a different child view.
                            GiftManagerCache.getInstance().setFlag(giftModel.giftid, true);
                        }
                    }
                }
            }
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        recycleView.setLoadMoreEnabled(enabled);
    }

    public void setRefreshEnabled(boolean enabled) {
        recycleView.setRefreshEnabled(enabled);
    }

    public void setSpanCount(int spanCount) {
        recycleView.setSpanCount(spanCount);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden error view takes no space in the frame.
     */
    public void setLoadErrorVisible(boolean visible) {
        loadErrorView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnGiftItemViewListener(GiftViewPager.OnGiftItemViewListener onGiftItemViewListener) {
        recycleView.setOnGiftItemViewListener(onGiftItemViewListener);
    }

    public void setGiftSelectListener(GiftPanelView.GiftSelectListener listener) {
        recycleView.setGiftSelectListener(listener);
    }

    public void setHeaderVisible(boolean visible) {
        recycleView.setHeaderVisible(visible);
    }

    public void setGiftList(List<GiftModel> giftList) {
        recycleView.setGiftList(giftList);
    }

    public void setAnchor(AuchorBean anchor) {
        recycleView.setAnchor(anchor);
    }

    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPlatform(int platform) {
        recycleView.setPlatform(platform);
    }

    public void reset() {
        recycleView.reset();
    }


    /**
     * The tag is put on the recycler instead of on this frame, so getTag on this view does not
     * return it.
     */
    @Override
    public void setTag(Object tag) {
        recycleView.setTag(tag);
    }
}
