package com.bralefen.knightgroup.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.bean.KnightAuthorBean;
import com.bralefen.knightgroup.bean.KnightBelongBean;
import com.bralefen.knightgroup.bean.KnightGroupClubInfoBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The knight group the user belongs to: a row for the club, one per group task and one per anchor
 * the group loves. A user in no group gets one row that leads to the group list. Each loaded page
 * is passed to the host (bottom bar, sign dialog).
 */
public class KnightGroupBelongsAdapter extends RecyclerListViewWrapper.RefreshAdapter<KnightBelongBean, KnightBelongBean> {

    /** What the host does with a loaded page, and how it leaves for the group list. */
    public interface BottomViewListener {
        void onDataLoaded(KnightBelongBean data);

        void onJumpToGroupList();
    }

    private final List<Object> rows = new ArrayList<>();
    private final BottomViewListener bottomViewListener;
    private final Context context;
    private int belongType;
    private String belongId;

    public KnightGroupBelongsAdapter(AdapterLoadingView.Listener listener, Context context, BottomViewListener bottomViewListener) {
        super(listener, context);
        this.context = context;
        this.bottomViewListener = bottomViewListener;
        loadable = false;
    }

    public void setBelongType(int belongType) {
        this.belongType = belongType;
    }

    public void setBelongId(String belongId) {
        this.belongId = belongId;
    }

    /** The group chat changed; the club row, which leads to the chat, is drawn again. */
    public void onConversationChanged() {
        if (!rows.isEmpty()) {
            notifyItemChanged(0);
        }
    }

    @Override
    protected void bindHeader(KnightBelongBean header) {
        rows.clear();
        if (header != null) {
            rows.add(header.clubInfo != null ? header.clubInfo : NO_GROUP);
            if (header.befallTaskList != null) {
                rows.addAll(header.befallTaskList);
            }
            if (header.lovedAuthorList != null) {
                rows.addAll(header.lovedAuthorList);
            }
        }
        notifyDataSetChanged();
        if (bottomViewListener != null) {
            bottomViewListener.onDataLoaded(header);
        }
    }

    @Override
    protected void addData(KnightBelongBean more) {
        bindHeader(more);
    }

    private static final Object NO_GROUP = new Object();

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        Object row = rows.get(position);
        view.setOnClickListener(null);
        if (row instanceof KnightGroupClubInfoBean) {
            KnightGroupClubInfoBean club = (KnightGroupClubInfoBean) row;
            view.setText(context.getString(R.string.knight_belong_club, club.clubName, club.clubLevel, club.clubMembers));
        } else if (row instanceof KnightBelongBean.BelongTask) {
            KnightBelongBean.BelongTask task = (KnightBelongBean.BelongTask) row;
            view.setText(task.awardText == null ? task.text : task.text + "  " + task.awardText);
        } else if (row instanceof KnightAuthorBean) {
            view.setText(((KnightAuthorBean) row).getVerifiedName());
        } else {
            view.setText(R.string.knight_belong_none);
            view.setOnClickListener(v -> {
                if (bottomViewListener != null) {
                    bottomViewListener.onJumpToGroupList();
                }
            });
        }
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        return new FeedViewHolder(text);
    }

    @Override
    public int getDataCount() {
        return rows.size();
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }
}
