/*
 * Lists arena battle records, each row with a score change, the other player's avatar, level,
 * nickname, time, a hit marker and a revenge button, and can end the list with a plain text footer
 * row. setData copies a bean's records into the adapter's list and appends the shared footerItem
 * when the list is long enough. getItemViewType then reads each entry's type, so type 0 rows get
 * an ItemHolder and the footer gets a bare BaseHolder. The revenge button checks season state, the
 * daily amount and the revenge flags in order before calling OnFuChouListener. Row taps pass the
 * record's uid to OnItemClickListener.
 */
package com.bralefen.guard.fragment;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.guard.callbacks.OnItemClickListener;
import com.bralefen.guard.model.ArenaRecordBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class ArenaRecordAdapter extends RecyclerView.Adapter<ArenaRecordAdapter.BaseHolder> {

    private List<ArenaRecordBean.UserInfoListBean> records = new ArrayList<>();
    /**
     * Last non-null bean from setData. Its offSeason and amount fields decide how the revenge
     * button looks and what a tap on it does.
     */
    private ArenaRecordBean recordBean;
    private OnFuChouListener onFuChouListener;
    private OnItemClickListener onItemClickListener;

    /**
     * Reference time passed to TimeUtils.formatTime for every row. It stays 0 until setNowTime is
     * called, and changing it does not redraw any rows.
     */
    private long nowTime;

    @Override
    public int getItemCount() {
        if (records != null && records.size() > 0) {
            return records.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the entry itself, so a data entry needs type 0 to get the
        // record layout. Any other value gets the footer view.
        return records.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder baseHolder, int i) {
        baseHolder.bind(i);
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Only type 0 inflates the record layout. Every other type builds a centered 60dp text row
        // with fixed text, and its BaseHolder.bind does nothing.
        if (type == 0) {
            ItemHolder itemHolder = new ItemHolder(View.inflate(viewGroup.getContext(),
                    R.layout.yr, null));
            return itemHolder;
        } else {
            TextView footerText = new TextView(viewGroup.getContext());
            footerText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(60.0F)));
            footerText.setGravity(Gravity.CENTER);
            footerText.setText("仅显示本赛季最近50条记录");
            footerText.setTextColor(AppEnvLite.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_ffffff_alpha50));
            footerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            return new BaseHolder(footerText);
        }
    }

    // Footer row (view type 1) shown when the record list is full.
    ArenaRecordBean.UserInfoListBean footerItem;

    public ArenaRecordAdapter() {
        // A single footer instance is made here and reused by every later setData call.
        footerItem = new ArenaRecordBean.UserInfoListBean();
        footerItem.type = 1;
    }

    protected void setData(ArenaRecordBean recordBean) {
        if (recordBean != null) {
            this.recordBean = recordBean;
        }
        // A null bean, or a null user list, skips the copy and keeps the old rows, but the redraw
        // below still happens.
        if (records != null && recordBean != null && recordBean.userInfoList != null) {
            records.clear();
            records.addAll(recordBean.userInfoList);
            // Adds the footer once the copied list holds 49 or more records. So 49 records become
            // 50 rows, while 48 records stay at 48 rows with no footer.
            if (records.size() >= (50 - 1)) {
                records.add(footerItem);
            }
        }
        notifyDataSetChanged();
    }

    class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Left empty because the footer row shows fixed text and needs no data.
         */
        public void bind(int position) {

        }
    }

    class ItemHolder extends BaseHolder {

        private int position;
        private TextView scoreText;
        private GoldBorderRoundedView avatarView;
        private TextView levelText;
        private TextView nicknameText;
        private ImageView beHitIcon;
        private TextView timeText;
        private TextView revengeButton;

        public ItemHolder(View itemView) {
            super(itemView);
            scoreText = itemView.findViewById(R.id.bdq);
            avatarView = itemView.findViewById(R.id.b1n);
            levelText = itemView.findViewById(R.id.brq);
            levelText.setTypeface(GlobalFunctionsLite.getTypeface());
            nicknameText = itemView.findViewById(R.id.cg2);
            beHitIcon = itemView.findViewById(R.id.x0);
            timeText = itemView.findViewById(R.id.dvw);
            revengeButton = itemView.findViewById(R.id.at9);
            revengeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in this order: off-season comes before the daily limit
                    // (amount exactly -1), and the limit comes before the already-revenged case.
                    // The bean reaches onFuChou only when none of them applies. The off-season
                    // toast gets its countdown text from the listener.
                    if (onFuChouListener != null) {
                        ArenaRecordBean.UserInfoListBean bean = records.get(position);
                        if (recordBean != null && recordBean.offSeason) {
                            ToastUtils.showToast(AppEnvLite.getContext(), "当前赛季已结束\n "
                                    + "距离下一赛季开启还有：" + onFuChouListener.getCountdownText(), false);
                        } else if (recordBean != null && recordBean.amount == -1) {
                            ToastUtils.showToast(AppEnvLite.getContext(), "已达今日上限，请明日再来", false);
                        } else if (bean.canRevenge && bean.revenge) {
                            ToastUtils.showToast(AppEnvLite.getContext(), "已复仇", false);
                        } else {
                            onFuChouListener.onFuChou(bean);
                        }
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        ArenaRecordBean.UserInfoListBean bean = records.get(position);
                        if (bean != null) {
                            onItemClickListener
                                    .onItemClick(bean.uid, "arena_recordwindow_othersinfo");
                        }
                    }
                }
            });
        }

        @Override
        public void bind(int position) {
            this.position = position;
            ArenaRecordBean.UserInfoListBean bean = records.get(position);
            if (bean != null) {
                // A win shows a plus sign in green. A loss shows the value as given in red, with a
                // minus added only when it is zero, so a zero loss shows as -0.
                if (bean.win) {
                    scoreText.setText("+" + bean.score);
                    scoreText.setTextColor(AppEnvLite.getContext().getResources()
                            .getColor(com.qihoo.qchat.R.color.color_green_1ed66c));
                } else {
                    String score = String.valueOf(bean.score);
                    if (bean.score == 0) {
                        score = "-" + score;
                    }
                    scoreText.setText(score);
                    scoreText.setTextColor(AppEnvLite.getContext().getResources()
                            .getColor(com.qihoo.qchat.R.color.color_red_ff5959));
                }
                // Copies only the avatar and equipment fields into an AuchorBean, because
                // setAuthor takes that type.
                AuchorBean auchorBean = new AuchorBean();
                auchorBean.avatar = bean.avatar;
                auchorBean.equipments = bean.equipments;
                avatarView.setAuthor(auchorBean, auchorBean.avatar, 0, 0);
                levelText.setText("lv." + bean.level);
                nicknameText.setText(bean.nickname);
                timeText.setText(TimeUtils.formatTime(bean.addTime, nowTime));
                if (bean.beHit) {
                    beHitIcon.setVisibility(View.VISIBLE);
                } else {
                    beHitIcon.setVisibility(View.GONE);
                }
                // canRevenge decides whether the button is visible, while the styling below
                // decides whether it looks usable.
                if (bean.canRevenge) {
                    revengeButton.setVisibility(View.VISIBLE);
                } else {
                    revengeButton.setVisibility(View.GONE);
                }
                // The button is dimmed when this record was already revenged, the amount is any
                // negative value, or the season is off. Otherwise it gets the btg background with
                // black text.
                if (bean.revenge || (recordBean != null
                        && recordBean.amount < 0)
                        || (recordBean != null && recordBean.offSeason)) {
                    revengeButton.setBackgroundResource(R.drawable.btd);
                    revengeButton.setTextColor(AppEnvLite.getContext().getResources()
                            .getColor(com.qihoo.qchat.R.color.color_ffffff_alpha75));
                } else {
                    revengeButton.setBackgroundResource(R.drawable.btg);
                    revengeButton.setTextColor(Color.BLACK);
                }
            }
        }
    }

    public void setOnFuChouListener(OnFuChouListener onFuChouListener) {
        this.onFuChouListener = onFuChouListener;
    }

    public interface OnFuChouListener {
        void onFuChou(ArenaRecordBean.UserInfoListBean bean);

        String getCountdownText();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Call this before setData or a redraw, so that rows format their times against this value.
     */
    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }
}
