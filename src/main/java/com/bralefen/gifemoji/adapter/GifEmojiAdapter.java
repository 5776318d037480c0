/*
 * Binds a list of GIF entries to square Fresco views that play each entry's thumb animation and
 * report taps through ItemClickCallback. The list is kept as passed, with no copy, so changes to
 * it show once the adapter is notified.
 */
package com.bralefen.gifemoji.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.gifemoji.model.HotGifListBean;
import com.bralefen.utils.DisplayUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The strip of GIFs over the chat input: each shows its animated preview; a tap hands the GIF to
 * the callback. type tells what the list holds (0: search results, 1: a hot package).
 */
public class GifEmojiAdapter extends RecyclerView.Adapter<GifEmojiAdapter.GifHolder> {

    public interface ItemClickCallback {
        void onClickGif(HotGifListBean.EmojiBean emoji);
    }

    private final List<HotGifListBean.EmojiBean> gifs;
    private final ItemClickCallback callback;
    /**
     * Only stored and read back through getType; binding does not use it.
     */
    private int type;

    public GifEmojiAdapter(List<HotGifListBean.EmojiBean> gifs, ItemClickCallback callback) {
        this.gifs = gifs;
        this.callback = callback;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public GifHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleDraweeView view = new SimpleDraweeView(parent.getContext());
        // Each cell is a 64 dp square with a 4 dp gap on its right.
        int size = DisplayUtils.dip2px(64f);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.rightMargin = DisplayUtils.dip2px(4f);
        view.setLayoutParams(lp);
        return new GifHolder(view);
    }

    @Override
    public void onBindViewHolder(GifHolder holder, int position) {
        HotGifListBean.EmojiBean emoji = gifs.get(position);
        HotGifListBean.GifBean thumb = emoji.getThumb();
        SimpleDraweeView view = (SimpleDraweeView) holder.itemView;
        // The thumb's gif URL is the image source; an entry without a thumb gets a null URI.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(thumb == null ? null : thumb.getGif())
                .setAutoPlayAnimations(true)
                .build());
        // Set again on every bind so that a recycled view reports the entry now shown in it.
        view.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClickGif(emoji);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return gifs == null ? 0 : gifs.size();
    }

    static class GifHolder extends RecyclerView.ViewHolder {
        GifHolder(SimpleDraweeView view) {
            super(view);
        }
    }
}
