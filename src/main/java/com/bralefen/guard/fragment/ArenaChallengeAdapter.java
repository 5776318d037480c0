/*
 * Lists the players that can be challenged, each row with an avatar frame, level, nickname, score,
 * power and a challenge button. setData takes an ArenaChallengeBean, keeps it for its amount
 * field, copies its user list into the adapter's own list and then redraws all rows. Taps go two
 * ways: the challenge button passes the row's bean to OnChallengeListener, and a tap elsewhere on
 * the row passes the user's uid with a fixed source tag to the shared OnItemClickListener. Both
 * handlers find the bean by the position saved in the last bind.
 */
package com.bralefen.guard.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.bean.AuchorBean;
import com.bralefen.guard.callbacks.OnItemClickListener;
import com.bralefen.guard.model.ArenaChallengeBean;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class ArenaChallengeAdapter extends RecyclerView.Adapter<ArenaChallengeAdapter.ItemHolder> {

    /**
     * Last non-null bean given to setData. bind reads its amount to pick the challenge button
     * background.
     */
    private ArenaChallengeBean challengeBean;
    /**
     * Adapter-owned copy of the user list, so later changes to the bean's list do not reach the
     * rows until setData runs again.
     */
    private List<ArenaChallengeBean.UserInfoListBean> userInfoList = new ArrayList<>();
    private OnChallengeListener onChallengeListener;
    private OnItemClickListener onItemClickListener;

    @Override
    public int getItemCount() {
        if (userInfoList != null && userInfoList.size() > 0) {
            return userInfoList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder itemHolder, int i) {
        itemHolder.bind(i);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        ItemHolder viewHolder = new ItemHolder(View.inflate(viewGroup.getContext(),
                R.layout.yq, null));
        return viewHolder;
    }

    /**
     * A null argument keeps the earlier bean and rows. A bean with a null user list updates
     * challengeBean but keeps the old rows. In every case all rows are redrawn.
     */
    protected void setData(ArenaChallengeBean challengeBean) {
        if (challengeBean != null) {
            this.challengeBean = challengeBean;
        }
        if (userInfoList != null && challengeBean != null && challengeBean.userInfoList != null) {
            userInfoList.clear();
            userInfoList.addAll(challengeBean.userInfoList);
        }
        notifyDataSetChanged();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private int position;
        private GoldBorderRoundedView avatarView;
        private TextView levelText;
        private TextView nicknameText;
        private TextView scoreText;
        private FrameLayout challengeButton;
        private TextView challengeBackground;
        private TextView powerText;

        public ItemHolder(View itemView) {
            super(itemView);
            avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.b1n);
            levelText = (TextView) itemView.findViewById(R.id.brq);
            levelText.setTypeface(GlobalFunctionsLite.getTypeface());
            nicknameText = (TextView) itemView.findViewById(R.id.cg2);
            ImageView genderView = (ImageView) itemView.findViewById(R.id.bdq);
            scoreText = (TextView) itemView.findViewById(R.id.db0);
            powerText = (TextView) itemView.findViewById(R.id.ao0);
            challengeButton = (FrameLayout) itemView.findViewById(R.id.wy);
            challengeBackground = (TextView) itemView.findViewById(R.id.wz);
            challengeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is fetched only when a listener is set, using the index stored by
                    // bind.
                    if (onChallengeListener != null) {
                        ArenaChallengeBean.UserInfoListBean bean = userInfoList.get(position);
                        onChallengeListener.onChallenge(bean);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The tap is dropped for a null entry, so the listener never gets a uid
                        // from a missing bean.
                        ArenaChallengeBean.UserInfoListBean bean = userInfoList.get(position);
                        if (bean != null) {
                            onItemClickListener.onItemClick(bean.uid, "arena_challengewindow_othersinfo");
                        }
                    }
                }
            });
        }

        public void bind(int position) {
            this.position = position;
            ArenaChallengeBean.UserInfoListBean bean = userInfoList.get(position);
            if (bean != null) {
                // Copies only the avatar and equipment fields into an AuchorBean, because
                // setAuthor takes that type. The two zero arguments are passed as they stand.
                AuchorBean auchorBean = new AuchorBean();
                auchorBean.avatar = bean.avatar;
                auchorBean.equipments = bean.equipments;
                avatarView.setAuthor(auchorBean, auchorBean.avatar, 0, 0);
                // The level gets a lv. prefix, so level 12 shows as lv.12.
                levelText.setText("lv." + bean.level);
                nicknameText.setText(bean.nickname);
                scoreText.setText(bean.score);
                powerText.setText("战斗力：" + bean.pow);
                // An amount of exactly -1 selects the btd background for every row. Any other
                // amount, or no bean yet, selects btg.
                if (challengeBean != null && challengeBean.amount == -1) {
                    challengeBackground.setBackgroundResource(R.drawable.btd);
                } else {
                    challengeBackground.setBackgroundResource(R.drawable.btg);
                }
            }
        }
    }

    public void setOnChallengeListener(OnChallengeListener onChallengeListener) {
        this.onChallengeListener = onChallengeListener;
    }

    public interface OnChallengeListener {
        void onChallenge(ArenaChallengeBean.UserInfoListBean bean);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
