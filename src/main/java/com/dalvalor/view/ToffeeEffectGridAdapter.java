/*
 * Binds one ToffeeFaceItemBean per grid cell and reuses cells through a holder kept in each view's
 * tag. The selection is a single bean reference compared by identity, not an index. It therefore
 * survives replaceItems only when the same object is passed in again. The setters change state
 * without notifying the grid, so the caller must refresh it, for example with
 * notifyDataSetChanged, before the marks update.
 */
package com.dalvalor.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvalor.R;
import com.dalvalor.info.ToffeeFaceItemBean;
import com.dalvalor.info.ToffeeTabCategory;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Cells of the sticker grid (ToffeeLocalVideoChooseFaceLayout): each face's preview, a mark on the
 * selected face while the grid is checkable, and a spinner while the face downloads. The cancel
 * item, which opens the delete screen, shows its word in place of a preview.
 */
public class ToffeeEffectGridAdapter extends ToffeeBaseAdapter<ToffeeFaceItemBean> {

    private ToffeeTabCategory tabCategory;

    private ToffeeFaceItemBean selectedItem;

    /**
     * Starts true; setting it false hides the mark on every cell without clearing selectedItem.
     */
    private boolean checkable = true;

    public void setTabCategory(ToffeeTabCategory tabCategory) {
        this.tabCategory = tabCategory;
    }

    public ToffeeFaceItemBean getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(ToffeeFaceItemBean selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Narrows the return type so getView gets the bean without a cast.
     */
    @Override
    public ToffeeFaceItemBean getItem(int position) {
        return items.get(position);
    }

    public class ViewHolder {
        public SimpleDraweeView photoView;
        public View manageText;
        public View checkMask;
        public View loadingView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new cell: it is inflated and its children are cached in the
        // tag. Otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.toffee_item_effect_grid, parent, false);
            holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.effect_item_image);
            holder.manageText = convertView.findViewById(R.id.effect_item_manage);
            holder.checkMask = convertView.findViewById(R.id.effect_item_check);
            holder.loadingView = convertView.findViewById(R.id.effect_item_loading);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ToffeeFaceItemBean item = getItem(position);
        // The cancel item's preview is INVISIBLE rather than GONE, so the cell keeps its size
        // while the text shows; regular faces remove the text with GONE.
        if (item.isCancelBean()) {
            holder.photoView.setVisibility(View.INVISIBLE);
            holder.manageText.setVisibility(View.VISIBLE);
        } else {
            holder.photoView.setVisibility(View.VISIBLE);
            holder.manageText.setVisibility(View.GONE);
            FrescoImageLoader.getInstance().displayImage(holder.photoView, item.img, "toffee");
        }
        // Identity comparison means a different bean with the same content stays unmarked. Every
        // branch sets each view's visibility, so a reused cell carries nothing over from its last
        // item.
        holder.checkMask.setVisibility(checkable && item == selectedItem ? View.VISIBLE : View.INVISIBLE);
        holder.loadingView.setVisibility(item.isDownloading ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
