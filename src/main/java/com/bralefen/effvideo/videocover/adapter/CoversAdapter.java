/*
 * Shows the frames a cover can be chosen from as a row of fixed-size thumbnails. Each item is a
 * padded FrameLayout holding the image, and the padding lets the item's background show as a
 * frame. setData replaces the list. selectedPosition records which item gets the coloured
 * background. A tap moves the selection through setSelectedPosition and then passes the tapped
 * frame's info to the listener.
 */
package com.bralefen.effvideo.videocover.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.effvideo.LocalVideoInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The video's frames to choose a cover from, each a thumbnail of the given size; the chosen one
 * is framed. A tap chooses a frame and hands it to the listener.
 */
public class CoversAdapter extends RecyclerView.Adapter<CoversAdapter.CoverHolder> {

    public interface OnCoverSelectListener {
        void onCoverSelected(LocalVideoInfo info);
    }

    private static final int FRAME_COLOR = Color.parseColor("#FFD200");

    private final Context context;
    private final int coverWidth;
    private final int coverHeight;
    private final List<LocalVideoInfo> covers = new ArrayList<>();
    /**
     * -1 matches no position, so every item binds with a transparent background and no frame
     * shows.
     */
    private int selectedPosition = -1;
    private OnCoverSelectListener listener;

    public CoversAdapter(Context context, int coverWidth, int coverHeight) {
        this.context = context;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list do
     * not show; null leaves the list empty. selectedPosition is kept as it is.
     */
    public void setData(ArrayList<LocalVideoInfo> data) {
        covers.clear();
        if (data != null) {
            covers.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnCoverSelectListener(OnCoverSelectListener listener) {
        this.listener = listener;
    }

    /** Frames the cover at position without telling the listener. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full rebind is needed because both the old and the new framed items must redraw.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CoverHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(coverWidth, coverHeight));
        // The border is a thirtieth of the width, with 1 pixel as the least: a width of 90 gives
        // 3, and a width of 20 gives 0, which is raised to 1.
        int border = Math.max(1, coverWidth / 30);
        frame.setPadding(border, border, border, border);
        SimpleDraweeView image = new SimpleDraweeView(context);
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new CoverHolder(frame, image);
    }

    @Override
    public void onBindViewHolder(@NonNull final CoverHolder holder, int position) {
        final LocalVideoInfo info = covers.get(position);
        holder.image.setImageURI(Uri.parse("file://" + info.path));
        holder.itemView.setBackgroundColor(position == selectedPosition ? FRAME_COLOR : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            // The holder's current position is used because the one passed to onBindViewHolder can
            // be stale. It is -1 (NO_POSITION) when the holder is no longer bound, and then no
            // item is framed. The listener still gets the info captured at bind time.
            setSelectedPosition(holder.getAdapterPosition());
            if (listener != null) {
                listener.onCoverSelected(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    static class CoverHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;

        CoverHolder(FrameLayout itemView, SimpleDraweeView image) {
            super(itemView);
            this.image = image;
        }
    }
}
