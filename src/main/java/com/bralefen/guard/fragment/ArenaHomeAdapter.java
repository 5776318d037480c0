/*
 * Supplies the data rows of the arena ranking list inside a RecyclerListViewWrapper refresh list,
 * reading them from its own rankList while the base adapter handles the loading view. bindHeader
 * replaces rankList with a response's list, addData appends the next response's list, and
 * addHeadItems puts entries in front with an insert notification. Each row shows a rank badge or
 * number, avatar, level, nickname, score, power and an optional reward, and it tints the signed-in
 * user's own row. Reward and row taps go to the two listeners. getScrollPosition finds the
 * signed-in user in rankList to decide where to scroll.
 */
package com.bralefen.guard.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.bean.AuchorBean;
import com.bralefen.guard.callbacks.OnClickRewardListener;
import com.bralefen.guard.callbacks.OnItemClickListener;
import com.bralefen.guard.model.ArenaHomeBean;
import com.bralefen.guard.model.ArenaRankListBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class ArenaHomeAdapter extends RecyclerListViewWrapper.RefreshAdapter<ArenaHomeBean, ArenaHomeBean> {

    /**
     * bindHeader and addData change this list in place, while addHeadItems swaps in a new list
     * object.
     */
    private List<ArenaRankListBean> rankList = new ArrayList<>();
    private OnClickRewardListener onClickRewardListener;
    private OnItemClickListener onItemClickListener;

    public ArenaHomeAdapter(AdapterLoadingView.Listener loadingViewListener, Context context) {
        super(loadingViewListener, context);
    }

    @Override
    public int getDataViewType(int position) {
        // Every data row uses the same layout, so 0 is the only data view type.
        return 0;
    }

    @Override
    public int getDataCount() {
        if (rankList != null && rankList.size() > 0) {
            return rankList.size();
        } else {
            return 0;
        }
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        ((ItemHolder) holder).bind(position);
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = new ItemHolder(View.inflate(parent.getContext(),
                R.layout.ys, null));
        return holder;
    }

    @Override
    protected void bindHeader(ArenaHomeBean data) {
        // Clears and refills the list, so the rows become a copy of data.list. A null response or
        // null list leaves the old rows but still redraws.
        if (rankList != null && data != null && data.list != null) {
            rankList.clear();
            rankList.addAll(0, data.list);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void addData(ArenaHomeBean data) {
        // Appends in response order. Entries already in rankList are not checked for duplicates.
        if (rankList != null && data != null && data.list != null) {
            rankList.addAll(data.list);
        }
        notifyDataSetChanged();
    }

    /**
     * Null or empty input returns with no change. Otherwise it builds a new list with the new
     * items first and the old ones after. For example, 3 new items before 10 old ones give 13
     * rows, and the old first row moves to index 3. It then reports an insert of list.size() items
     * at 0 instead of a full redraw.
     */
    public void addHeadItems(List<ArenaRankListBean> list) {
        if (list == null || (list.size() == 0)) {
            return;
        }
        List<ArenaRankListBean> rankList = new ArrayList<>();
        int startPosition = this.rankList.size();

        rankList.addAll(list);
        rankList.addAll(this.rankList);
        this.rankList = rankList;
        notifyItemRangeInserted(0, list.size());
    }

    private class ItemHolder extends FeedViewHolder {

        private int position;
        /**
         * Bean from the last bind. The click handlers use it instead of re-reading rankList, so
         * they act on the entry the row is showing.
         */
        private ArenaRankListBean boundBean;
        private TextView rankText;
        private GoldBorderRoundedView avatarView;
        private TextView levelText;
        private TextView nicknameText;
        private TextView scoreText;
        private TextView powerText;
        private SimpleDraweeView rewardIcon;
        private TextView rewardText;
        private LinearLayout rewardLayout;

        public ItemHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(R.id.czu);
            rankText.setTypeface(GlobalFunctionsLite.getTypeface());
            avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.b1n);
            levelText = (TextView) itemView.findViewById(R.id.brq);
            levelText.setTypeface(GlobalFunctionsLite.getTypeface());
            nicknameText = (TextView) itemView.findViewById(R.id.cg2);
            ImageView genderView = (ImageView) itemView.findViewById(R.id.bdq);
            scoreText = (TextView) itemView.findViewById(R.id.db0);
            powerText = (TextView) itemView.findViewById(R.id.ao0);
            rewardIcon = (SimpleDraweeView) itemView.findViewById(R.id.d78);
            rewardText = (TextView) itemView.findViewById(R.id.d7b);
            rewardLayout = (LinearLayout) itemView.findViewById(R.id.d79);
            rewardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickRewardListener != null) {
                        ArenaRankListBean bean = boundBean;
                        onClickRewardListener.onRewardClick(bean);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        ArenaRankListBean bean = boundBean;
                        if (bean != null) {
                            onItemClickListener.onItemClick(bean.uid, "arena_home_othersinfo");
                        }
                    }
                }
            });
        }

        public void bind(int position) {
            this.position = position;
            ArenaRankListBean bean = rankList.get(position);
            this.boundBean = bean;
            if (bean != null) {
                // The signed-in user's row gets a faint white tint. Other rows are reset to
                // transparent because holders are recycled and may still carry the tint.
                if (TextUtils.equals(bean.uid, UserUtilsLite.getUid())) {
                    itemView.setBackgroundColor(Color.parseColor("#0AFFFFFF"));
                } else {
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                }
                // bean.position is the zero-based rank from the data. Ranks 0 to 2 show a badge
                // drawable and the text is cleared. Any other rank clears the background and shows
                // the rank plus one, so position 7 shows 8.
                switch (bean.position) {
                    case 0: {
                        rankText.setBackgroundResource(R.drawable.bsi);
                        rankText.setText("");
                        break;
                    }
                    case 1: {
                        rankText.setBackgroundResource(R.drawable.bsj);
                        rankText.setText("");
                        break;
                    }
                    case 2: {
                        rankText.setBackgroundResource(R.drawable.bsk);
                        rankText.setText("");
                        break;
                    }
                    default: {
                        rankText.setBackground(null);
                        rankText.setText(String.valueOf(bean.position + 1));
                    }
                }
                // Copies only the avatar and equipment fields into an AuchorBean, because
                // setAuthor takes that type.
                AuchorBean auchorBean = new AuchorBean();
                auchorBean.avatar = bean.avatar;
                auchorBean.equipments = bean.equipments;
                avatarView.setAuthor(auchorBean, auchorBean.avatar, 0, 0);
                levelText.setText("lv." + bean.level);
                nicknameText.setText(bean.nickname);
                scoreText.setText(bean.score);
                powerText.setText("战斗力：" + bean.pow);
                // The reward icon is hidden when it is empty or equals the literal placeholder
                // icon. Otherwise it is made visible and loaded through FrescoImageLoader.
                if (TextUtils.isEmpty(bean.rewardIcon) || (TextUtils.equals("icon", bean.rewardIcon))) {
                    rewardIcon.setVisibility(View.GONE);
                } else {
                    rewardIcon.setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadImage(rewardIcon, bean.rewardIcon, "user_avatar");
                }
                // The reward text follows the same rule, using its own literal placeholder string.
                if (TextUtils.isEmpty(bean.rewardText) || (TextUtils.equals("奖励描述", bean.rewardText))) {
                    rewardText.setVisibility(View.GONE);
                } else {
                    rewardText.setVisibility(View.VISIBLE);
                    rewardText.setText(bean.rewardText);
                }
            }
        }

    }

    public void setOnClickRewardListener(OnClickRewardListener onClickRewardListener) {
        this.onClickRewardListener = onClickRewardListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    // Position to scroll to so that the current user's entry is visible; -1 when the list is empty.
    public int getScrollPosition() {
        if (rankList == null || rankList.isEmpty()) {
            return -1;
        }
        int index = -1;
        // The uid is read once and compared with TextUtils.equals, which also counts two nulls as
        // equal.
        String uid = UserUtilsLite.getUid();
        for (int i = 0; i < rankList.size(); i++) {
            ArenaRankListBean bean = rankList.get(i);
            if (bean != null && TextUtils.equals(bean.uid, uid)) {
                index = i;
                break;
            }
        }
        // Indexes below 2 give 0, and this includes -1 when the user is not in the list. An index
        // in the last three rows gives rankList.size(). Any other index gives index - 2, which
        // leaves two rows above the user. With 20 rows, index 10 gives 8, index 17 gives 20, and a
        // missing user gives 0.
        if (index < 2) {
            return 0;
        } else if (index >= (rankList.size() - 3)) {
            return rankList.size();
        } else {
            return index - 2;
        }
    }
}
