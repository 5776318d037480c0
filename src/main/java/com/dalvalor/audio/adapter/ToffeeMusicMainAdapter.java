/*
 * Adapter for the music list; each row's play and download state lives on its ToffeeMusicItemBean,
 * so binding only reflects those flags. A row tap goes through togglePlay. It stops whatever
 * plays, marks the row as playing and downloading, and asks the item listener to fetch the music.
 * The listener's answer clears the downloading flag. If the row is still playing and the adapter
 * is not paused, ToffeeMusicControlManager's player then starts. Appended pages skip ids already
 * present, and total keeps the server's count.
 */
package com.dalvalor.audio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeMusicItemBean;
import com.dalvalor.info.ToffeeMusicItemListBean;
import com.dalvalor.manager.ToffeeMusicControlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Music list of the category and search screens (mode 1 search, 2 category, 3 favourites): a tap on
 * a row plays it (downloaded first), a second tap stops it; "use" on the playing row hands the
 * music on. One row plays at a time.
 */
public class ToffeeMusicMainAdapter extends RecyclerView.Adapter<ToffeeMusicMainAdapter.ItemViewHolder> {

    private final Context context;
    /**
     * One rotate animation, shared by the icon of every downloading row.
     */
    private final Animation animation;
    private int mode;
    private boolean localMode;
    /**
     * Set by pause; a download that finishes while it is set leaves the row marked playing without
     * starting the player.
     */
    private boolean paused;
    /**
     * The count the server reported in the last appended page, not the number of rows held here.
     */
    private int total;
    private MusicItemListener itemListener;
    private final ArrayList<ToffeeMusicItemBean> items = new ArrayList<>();

    public interface MusicItemListener {
        void onMusicClick(ToffeeMusicItemBean bean);

        void onMusicStateClick(ToffeeMusicItemBean bean, MusicItemStateListener stateListener);
    }

    public interface MusicItemStateListener {
        void onDownloaded(ToffeeMusicItemBean bean);

        void onDownloadFailed(ToffeeMusicItemBean bean);
    }

    public ToffeeMusicMainAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        animation = AnimationUtils.loadAnimation(context, R.anim.music_loading_rotate);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Started from the local video editor: every row offers "use", not only the playing one. */
    public void setLocalMode() {
        localMode = true;
        notifyDataSetChanged();
    }

    public void setItemListener(MusicItemListener listener) {
        this.itemListener = listener;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int getCount() {
        return items.size();
    }

    public int getTotalCount() {
        return total;
    }

    /**
     * A null bean or list leaves the current rows untouched; otherwise the rows are replaced, and
     * a full refresh follows the range notice.
     */
    public void setMusicList(ToffeeMusicItemListBean bean) {
        if (bean == null || bean.getList() == null) {
            return;
        }
        items.clear();
        appendMusicList(bean);
        notifyDataSetChanged();
    }

    public void appendMusicList(ToffeeMusicItemListBean bean) {
        if (bean == null || bean.getList() == null) {
            return;
        }
        // Example: with rows 0-19 present and a page of 20 that repeats 2 ids, from is 20 and 18
        // rows are inserted at 20-37.
        total = bean.getTotal();
        int from = items.size();
        for (ToffeeMusicItemListBean.ListBean listBean : bean.getList()) {
            if (indexOf(listBean.getMusicid()) < 0) {
                items.add(new ToffeeMusicItemBean(listBean));
            }
        }
        notifyItemRangeInserted(from, items.size() - from);
    }

    public void clearList() {
        // release stops the player and resets the flags before the rows are dropped.
        release();
        items.clear();
        total = 0;
        notifyDataSetChanged();
    }

    public void pause() {
        paused = true;
        // Pauses the shared player but keeps the row flags, so the row still shows as playing.
        ToffeeMusicControlManager.getInstance().pause();
    }

    public void resume() {
        // Does not restart the player; only a later download answer can start it.
        paused = false;
    }

    /** Stops the playing row and the player. */
    public void release() {
        // Every row is reset because only one may play and the playing row is not tracked by
        // index.
        for (ToffeeMusicItemBean bean : items) {
            bean.isPlaying = false;
            bean.isDownloading = false;
        }
        ToffeeMusicControlManager.getInstance().stopMusic();
        notifyDataSetChanged();
    }

    /** Plays the row of this music, as a tap would. */
    public void playPending(ToffeeMusicItemBean bean) {
        // A null bean or an id not in the list does nothing; an already playing row keeps playing
        // instead of being stopped.
        int index = bean == null ? -1 : indexOf(bean.musicid);
        if (index >= 0 && !items.get(index).isPlaying) {
            togglePlay(index);
        }
    }

    private int indexOf(String musicid) {
        for (int i = 0; i < items.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null id matches the first row whose
            // id is null.
            if (TextUtils.equals(items.get(i).musicid, musicid)) {
                return i;
            }
        }
        return -1;
    }

    private void togglePlay(int index) {
        final ToffeeMusicItemBean bean = items.get(index);
        // A second tap on the playing row stops it; release has already reset every row.
        if (bean.isPlaying) {
            release();
            return;
        }
        // release comes before marking, since it clears the flags of all rows, this one included.
        release();
        bean.isPlaying = true;
        bean.isDownloading = true;
        notifyItemChanged(index);
        // Without a listener the row stays marked downloading, as no answer will come.
        if (itemListener == null) {
            return;
        }
        itemListener.onMusicStateClick(bean, new MusicItemStateListener() {
            @Override
            public void onDownloaded(ToffeeMusicItemBean b) {
                bean.isDownloading = false;
                // Another tap or clearList may have stopped this row while it downloaded;
                // isPlaying is then false and the player stays silent.
                if (bean.isPlaying && !paused) {
                    ToffeeMusicControlManager.getInstance().play(bean.musicid, bean.playurl);
                }
                // The position is looked up again because the list may have changed since the tap;
                // a dropped row gives -1 and no refresh.
                int pos = items.indexOf(bean);
                if (pos >= 0) {
                    notifyItemChanged(pos);
                }
            }

            @Override
            public void onDownloadFailed(ToffeeMusicItemBean b) {
                bean.isDownloading = false;
                bean.isPlaying = false;
                int pos = items.indexOf(bean);
                if (pos >= 0) {
                    notifyItemChanged(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.toffee_music_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final ToffeeMusicItemBean bean = items.get(position);
        holder.titleView.setText(bean.title);
        holder.authorView.setText(TextUtils.isEmpty(bean.author) ? "" : context.getString(R.string.music_author_format, bean.author));
        holder.durationView.setText(bean.duration);
        // Cleared first because a recycled holder may still be spinning from a downloading row.
        holder.statusIcon.clearAnimation();
        if (bean.isDownloading) {
            holder.statusIcon.setImageResource(R.drawable.music_item_downloading);
            holder.statusIcon.startAnimation(animation);
        } else {
            holder.statusIcon.setImageResource(bean.isPlaying ? R.drawable.music_item_playing : R.drawable.music_item_play);
        }
        // "use" shows on the playing row, or on every row in local mode.
        holder.useView.setVisibility(bean.isPlaying || localMode ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is taken at click time rather than the bound position, so rows
                // inserted above do not shift it.
                togglePlay(items.indexOf(bean));
            }
        });
        holder.useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onMusicClick(bean);
                }
            }
        });
        FrescoImageLoader.getInstance().loadImage(holder.coverImage, bean.img, "toffee");
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView coverImage;
        final TextView titleView;
        final TextView authorView;
        final TextView durationView;
        final ImageView statusIcon;
        final TextView useView;

        ItemViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.music_cover);
            titleView = itemView.findViewById(R.id.music_title);
            authorView = itemView.findViewById(R.id.music_author);
            durationView = itemView.findViewById(R.id.music_duration);
            statusIcon = itemView.findViewById(R.id.music_status_icon);
            useView = itemView.findViewById(R.id.music_use);
        }
    }
}
