/*
 * One page of the backpack pager: setItems shows the item list when there are items and an
 * empty-state image otherwise.
 */
package com.bralefen.giftnew.manager.center.backpack.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.ixvavan.kuaiya.R;

import java.util.List;

public class BackpackPagerItemView extends FrameLayout {

    SimpleDraweeView emptyView;
    BackpackRecyclerView recyclerView;

    public BackpackPagerItemView(@NonNull Context context) {
        this(context, null);
    }

    public BackpackPagerItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackpackPagerItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout.inflate(context, R.layout.a1f, this);
        emptyView = (SimpleDraweeView) findViewById(R.id.kb);

        recyclerView = (BackpackRecyclerView) findViewById(R.id.kr);
    }

    public BackpackRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Null and empty lists both show the empty image; in that case setData is not called, so the
     * recycler keeps its previous data.
     */
    public void setItems(List<BackpackItem> items) {
        if (items != null && !items.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setData(items);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
