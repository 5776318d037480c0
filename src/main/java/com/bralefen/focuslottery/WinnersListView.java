/*
 * Lays out lottery winners as centered rows of at most five avatar-and-nickname items inside one
 * vertical container. Item width, avatar size and avatar top margin are chosen from the total
 * winner count before any item is built, so all items from one call share the same sizes.
 * setWinners loads avatars and names at once. setWinnersWithHolders only records a ViewHolder per
 * item, and the caller fills each item later by index with refreshItem.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class WinnersListView extends RelativeLayout {
    private LinearLayout container;
    private LayoutInflater inflater;
    /**
     * users is cleared by both populate methods; holders is cleared only by setWinnersWithHolders.
     */
    private List<LotteryUser> users = new ArrayList<>();
    /**
     * The row being filled; a new one is started at every index that is a multiple of five.
     */
    private LinearLayout currentRow;
    private List<ViewHolder> holders = new ArrayList<>();

    private int itemWidth;
    private int topMargin;
    private int avatarSize;
    /**
     * Vertical gap above every row except the first. It defaults to 12dp and must be set before
     * populating to take effect.
     */
    private int rowSpacing;

    public WinnersListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WinnersListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * Only rows built after this call use the new spacing; existing rows keep their margins.
     */
    public void setRowSpacing(int rowSpacing) {
        this.rowSpacing = rowSpacing;
    }

    private void initLayout(Context context) {
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Centering the container vertically keeps a short list in the middle of this view.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(container, params);
        inflater = LayoutInflater.from(context);
        itemWidth = DisplayUtils.dpToPx(65);
        avatarSize = DisplayUtils.dpToPx(45);
        topMargin = DisplayUtils.dpToPx(3);
        rowSpacing = DisplayUtils.dpToPx(12);
    }

    /**
     * Three size tiers by count: one winner gets 120dp items with 108dp avatars, two to four get
     * 76dp with 68dp, and five or more get 65dp with 45dp. The top margin is 10dp except for six
     * or more winners, where it drops to 3dp. For example, 7 winners give 65dp items, 45dp avatars
     * and a 3dp margin, spread over two rows.
     */
    private void updateSizes(int userSize) {
        if (userSize == 1) {
            itemWidth = DisplayUtils.dpToPx(120);
            avatarSize = DisplayUtils.dpToPx(108);
            topMargin = DisplayUtils.dpToPx(10);
        } else if (userSize < 5 ) {
            itemWidth = DisplayUtils.dpToPx(76);
            avatarSize = DisplayUtils.dpToPx(68);
            topMargin = DisplayUtils.dpToPx(10);
        } else {
            itemWidth = DisplayUtils.dpToPx(65);
            avatarSize = DisplayUtils.dpToPx(45);
            if (userSize == 5) {
                topMargin = DisplayUtils.dpToPx(10);
            } else {
                topMargin = DisplayUtils.dpToPx(3);
            }
        }
    }

    /**
     * Old items are removed first, so an empty or null list leaves the view blank and keeps the
     * previous sizes.
     */
    public void setWinners(List<LotteryUser> winners) {
        users.clear();
        container.removeAllViews();
        if (winners == null || winners.size() <= 0) {
            return;
        }
        users.addAll(winners);
        int size = winners.size();
        updateSizes(size);
        for (int i = 0; i < size; i++) {
            // Groups items into rows of five: 12 winners give rows starting at indexes 0, 5 and
            // 10, holding 5, 5 and 2 items.
            if (i % 5 == 0) {
                currentRow = new LinearLayout(getContext());
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The first row gets no top margin, so the spacing only separates rows.
                if (i > 0) {
                    params.setMargins(0, rowSpacing, 0, 0);
                }
                container.addView(currentRow, params);
            }
            addUserItem(currentRow, users.get(i), false);
        }
    }

    /**
     * Uses the same row layout as setWinners, but leaves items unbound and stores their holders in
     * list order, so a holder's index equals its winner's index.
     */
    public void setWinnersWithHolders(List<LotteryUser> winners) {
        users.clear();
        container.removeAllViews();
        holders.clear();
        if (winners == null || winners.size() <= 0) {
            return;
        }
        users.addAll(winners);
        int size = winners.size();
        updateSizes(size);
        for (int i = 0; i < size; i++) {
            if (i % 5 == 0) {
                currentRow = new LinearLayout(getContext());
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    params.setMargins(0, rowSpacing, 0, 0);
                }
                container.addView(currentRow, params);
            }
            addUserItem(currentRow, users.get(i), true);
        }
    }

    private void addUserItem(LinearLayout parent, LotteryUser user, boolean showHolder) {
        // Inflated with a null parent, so the item's root layout params are replaced by the
        // fixed-width params passed to addView.
        View item = inflater.inflate(R.layout.a8f, null);
        parent.addView(item, new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
        SimpleDraweeView avatarView = (SimpleDraweeView) item.findViewById(R.id.c5s);
        TextView nicknameView = (TextView) item.findViewById(R.id.c5t);
        // The avatar size and top margin are written into the avatar view's layout params.
        LinearLayout.LayoutParams avatarLp = (LinearLayout.LayoutParams) avatarView.getLayoutParams();
        avatarLp.width = avatarSize;
        avatarLp.height = avatarSize;
        avatarLp.topMargin = topMargin;
        if (showHolder) {
            // bound later through refreshItem
            ViewHolder holder = new ViewHolder();
            holder.avatarView = avatarView;
            holder.nicknameView = nicknameView;
            holder.user = user;
            holders.add(holder);
        } else {
            // This is the immediate binding path used by setWinners.
            FrescoImageLoader.getInstance().loadImage(avatarView, user.avatar, "user_avatar");
            nicknameView.setText(user.nickname);
        }
    }

    public void refreshItem(int itemIndex) {
        // Out-of-range indexes, including -1, are ignored instead of throwing. Binding the same
        // index twice just loads it again.
        if (itemIndex > -1 && itemIndex < holders.size()) {
            ViewHolder holder = holders.get(itemIndex);
            if (holder != null) {
                holder.bind();
            }
        }
    }

    /**
     * Holds the views of one unbound item together with its user, so bind can fill them when
     * asked.
     */
    static class ViewHolder {
        SimpleDraweeView avatarView;
        TextView nicknameView;
        LotteryUser user;

        public void bind() {
            FrescoImageLoader.getInstance().loadImage(avatarView, user.avatar, "user_avatar");
            nicknameView.setText(user.nickname);
        }
    }

}
