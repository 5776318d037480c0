/*
 * Lists at most three supporters of one PK side as 20dp round avatars on the side's background.
 * Each item shows either the supporter's avatar or an empty image standing for a heart, chosen at
 * bind time from showSupporters and the avatar's URL. A tap reports that choice to the listener,
 * and both setters rebind every item.
 */
package com.prinono.zego.lianmaipk.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.DisplayUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.prinono.zego.bean.LinkPkGetPkInfoBean.ContextBean.PkinfoBean.SupportersBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The top supporters of one PK side, as small round avatars on the side's coloured background.
 * Until the supporter rank shows, the items are plain hearts; a tap on an item reports which of
 * the two it was.
 */
public class LianmaiPkVotersAdapter extends RecyclerView.Adapter<LianmaiPkVotersAdapter.VoterHolder> {

    /** The most supporters one side shows. */
    private static final int MAX_VOTERS = 3;

    public interface PkVotersItemOnclick {
        void onItemClick(boolean isHeart);
    }

    /**
     * Holds no nulls and never more than MAX_VOTERS entries; setData enforces both.
     */
    private final List<SupportersBean> data = new ArrayList<>();
    private int backgroundRes;
    private boolean showSupporters;
    private PkVotersItemOnclick listener;

    public LianmaiPkVotersAdapter(int backgroundRes, boolean showSupporters) {
        this.backgroundRes = backgroundRes;
        this.showSupporters = showSupporters;
    }

    public void setOnItemClickListener(PkVotersItemOnclick listener) {
        this.listener = listener;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        notifyDataSetChanged();
    }

    public void setShowSupporters(boolean showSupporters) {
        this.showSupporters = showSupporters;
        notifyDataSetChanged();
    }

    /**
     * Keeps the first three non-null supporters in list order. For example, [A, null, B, C, D]
     * becomes [A, B, C]; null input gives an empty list.
     */
    public void setData(List<SupportersBean> supporters) {
        data.clear();
        if (supporters != null) {
            for (SupportersBean bean : supporters) {
                if (bean != null && data.size() < MAX_VOTERS) {
                    data.add(bean);
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    @NonNull
    @Override
    public VoterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SimpleDraweeView avatar = new SimpleDraweeView(parent.getContext());
        // dip2px turns 20dp into pixels for a square item; the 2dp side margins space the avatars
        // apart.
        int size = DisplayUtils.dip2px(20.0F);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.leftMargin = params.rightMargin = DisplayUtils.dip2px(2.0F);
        avatar.setLayoutParams(params);
        // Circle rounding clips both the avatar and the background to a circle.
        avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        return new VoterHolder(avatar);
    }

    @Override
    public void onBindViewHolder(@NonNull VoterHolder holder, int position) {
        SupportersBean bean = data.get(position);
        SimpleDraweeView avatar = (SimpleDraweeView) holder.itemView;
        // With 0, no background is set, so a recycled view keeps the one it already had.
        if (backgroundRes != 0) {
            avatar.setBackgroundResource(backgroundRes);
        }
        // bean is non-null because setData drops nulls. The item is a heart while the rank is
        // hidden or when the supporter has no avatar URL.
        boolean heart = !showSupporters || TextUtils.isEmpty(bean.getAvatar());
        // A null URI clears the image, so a recycled view does not keep the previous supporter's
        // avatar.
        avatar.setImageURI(heart ? null : Uri.parse(bean.getAvatar()));
        // The listener field is read at tap time, but heart is fixed at bind time; a change to
        // showSupporters counts only after the rebind it triggers.
        avatar.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(heart);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class VoterHolder extends RecyclerView.ViewHolder {
        VoterHolder(SimpleDraweeView view) {
            super(view);
        }
    }
}
