/*
 * Feeds PhotoItem entries to a RecyclerView grid in which each cell is a PhotoItemView sized to
 * about a quarter of the screen width. View types follow each item's media type, and binding casts
 * the cell to RecyclerViewController and calls bindItem with the current showType. setItems
 * replaces the contents and posts a full refresh to the UI thread. updateKeyword and
 * refreshVisibleViews walk only the cells now on screen and update them without rebinding. A click
 * listener set after cells are created does not reach those cells.
 */
package com.bralefen.picturecreate.manager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.picturecreate.view.PhotoItemView;
import com.bralefen.picturecreate.view.ViewClickListener;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickAdapter extends RecyclerView.Adapter<PhotoPickAdapter.PhotoPickViewHolder> {

    private final List<PhotoItem> items = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;
    private int itemWidth;
    public String showType = "INTENT_SHOW_BOTH";
    public ViewClickListener clickListener;

    public PhotoPickAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        // Quarter of the screen width minus 2dp on each side; on a 1080px screen where dip2px(2f)
        // returns 6, this gives 270 - 12 = 258px.
        itemWidth = DisplayUtils.getScreenWidth() / 4 - DisplayUtils.dip2px(2f) * 2;
    }

    @Override
    public PhotoPickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoItemView view = null;

        switch (viewType) {
            case PhotoItem.MEDIA_TYPE_PHOTO:
            case PhotoItem.MEDIA_TYPE_VIDEO:
                PhotoItemView photoView = new PhotoItemView(context);
                photoView.setThumbSize(itemWidth);
                // The listener is captured when the cell is created, so a later setClickListener
                // call affects only cells created afterwards.
                photoView.setClickListener(clickListener);
                view = photoView;

                break;
            default:
                view = null;
                break;
        }
        return new PhotoPickViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list still reports the photo type.
        if (items == null || items.size() == 0) {
            return PhotoItem.MEDIA_TYPE_PHOTO;
        } else {
            int type = items.get(position).getMediaType();
            switch (type) {
                case PhotoItem.MEDIA_TYPE_PHOTO:
                case PhotoItem.MEDIA_TYPE_VIDEO:
                    return type;
                default:
                    // Any other media type falls back to the base adapter's default view type.
                    return super.getItemViewType(position);
            }
        }
    }


    @Override
    public void onBindViewHolder(PhotoPickViewHolder holder, int position) {
        if (items == null || items.size() == 0) {
            return;
        } else {
            // The cell built in onCreateViewHolder must be a RecyclerViewController, or this cast
            // throws ClassCastException.
            RecyclerViewController owner = (RecyclerViewController) holder.itemView;
            PhotoItem item = items.get(position);
            // Records the adapter position on the item each time it is bound, so the value follows
            // the most recent binding.
            item.setPosition(position);
            int type = getItemViewType(position);
            switch (type) {
                case PhotoItem.MEDIA_TYPE_PHOTO:
                    owner.bindItem(item, showType);
                    break;
                case PhotoItem.MEDIA_TYPE_VIDEO:
                    owner.bindItem(item, showType);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    /**
     * Copies the given entries into the internal list right away, while the full refresh is posted
     * to the UI thread and runs later.
     */
    public void setItems(List<? extends PhotoItem> items) {
        this.items.clear();
        this.items.addAll(items);
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PhotoPickAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Starts at the first visible position and walks as many positions as there are attached
     * children; positions without a laid-out holder are skipped. This requires a
     * GridLayoutManager.
     */
    public void updateKeyword(String keyword) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int startIndex = layoutManager.findFirstVisibleItemPosition();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            PhotoPickViewHolder holder = (PhotoPickAdapter.PhotoPickViewHolder) recyclerView.findViewHolderForLayoutPosition(startIndex + i);
            if (holder != null) {
                holder.photoView.updatePlayIcon(keyword);
            }
        }
    }

    /**
     * Uses the same visible-cell walk as updateKeyword, but redraws selection state instead of the
     * play icon.
     */
    public void refreshVisibleViews() {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int startIndex = layoutManager.findFirstVisibleItemPosition();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            PhotoPickViewHolder holder = (PhotoPickAdapter.PhotoPickViewHolder) recyclerView.findViewHolderForLayoutPosition(startIndex + i);
            if (holder != null) {
                holder.photoView.refreshSelection();
            }
        }
    }

    public static class PhotoPickViewHolder extends RecyclerView.ViewHolder {
        private PhotoItemView photoView;

        public PhotoPickViewHolder(PhotoItemView itemView) {
            super(itemView);
            photoView = itemView;
        }
    }
}
