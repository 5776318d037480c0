/*
 * Builds one winner row in the past-winners list. The displayMode from the constructor fixes which
 * widget is used: mode 1 shows a chat button and mode 2 shows an average-beans label. bind fills
 * in the avatar and nickname plus the part that belongs to the mode, and forwards chat button taps
 * to the ItemBtnListener. Avatar taps open the personal page only when clickable is set and the
 * bound user is not a mystery user.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;

public class LotteryPastWinnerContentItem extends RelativeLayout {

    private TextView nicknameText;
    private TextView beansText;

    private TextView chatButton;

    private RoundedImageView avatarView;

    /**
     * Last bound user, read by the avatar listener so that a tap follows whatever this reused row
     * currently shows.
     */
    private LotteryUser user;

    private int displayMode;

    private LotteryPastWinnerAdapter.ItemBtnListener itemBtnListener;

    private boolean clickable;

    public LotteryPastWinnerContentItem(Context context, LotteryPastWinnerAdapter.ItemBtnListener listener, int displayMode, boolean clickable) {
        super(context);
        this.itemBtnListener = listener;
        this.displayMode = displayMode;
        this.clickable = clickable;
        this.initViews();
    }

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All three must hold: a bound user, not a mystery user, and a row built as clickable.
            if (user != null && !user.isMystery() && clickable) {
                ActivityJumpUtils.jumpPersonal(getContext(), user.uid);
            }
        }
    };

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.a29, this, true);
        avatarView = (RoundedImageView) findViewById(R.id.dl8);
        avatarView.setOnClickListener(avatarClickListener);
        nicknameText = (TextView) findViewById(R.id.dlf);
        chatButton = (TextView) findViewById(R.id.cpg);
        beansText = (TextView) findViewById(R.id.a3x);
        // Visibility is set once here; any mode other than 1 or 2 keeps the layout's own settings.
        if (displayMode == 1) {
            beansText.setVisibility(View.GONE);
            chatButton.setVisibility(View.VISIBLE);
        } else if (displayMode == 2) {
            beansText.setVisibility(View.VISIBLE);
            chatButton.setVisibility(View.GONE);
        }
    }

    public void bind(final LotteryUser user) {
        this.user = user;
        // Clears text and image and drops the chat listener, so a reused row neither shows nor
        // acts on the previous winner.
        if (user == null) {
            this.nicknameText.setText("");
            this.beansText.setText("");
            this.chatButton.setOnClickListener(null);
            this.avatarView.setImageDrawable(null);
        } else {
            FrescoImageLoader.getInstance()
                    .loadImage(this.avatarView, user.avatar, "user_avatar");
            nicknameText.setText(user.nickname);
            if (displayMode == 1) {//显示聊一聊按钮
                if (user.isMystery()) {
                    // INVISIBLE keeps the button's space so the row layout does not shift; both
                    // branches set visibility because rows are reused.
                    chatButton.setVisibility(View.INVISIBLE);
                } else {
                    chatButton.setVisibility(View.VISIBLE);
                }
            } else if (displayMode == 2) {//显示日均豆豆数的标签
                // Formats average_beans into the R.string.ay8 text.
                beansText.setText(getContext().getString(R.string.ay8, user.average_beans));
            }

            // Set in every mode, but in mode 2 the button is GONE from initViews, so it cannot be
            // tapped.
            chatButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemBtnListener != null) {
                        itemBtnListener.onItemBtnClick(user);
                    }
                }
            });
        }
    }

}
