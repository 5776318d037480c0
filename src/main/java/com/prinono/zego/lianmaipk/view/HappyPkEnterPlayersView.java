/*
 * A RelativeLayout that shows the players entering a PK. showPlayers inflates one of two layouts
 * chosen by isSinglePlayerPk, sets a hint line based on whether the gift stage finished, and binds
 * each player's avatar, name and "@"-prefixed uid. adjustLayout then sizes the root and sets the
 * player container's top margin from the current height and orientation. It does nothing until
 * showPlayers has set the container, and at height 0 the margin comes out 0.
 */
package com.prinono.zego.lianmaipk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;

import java.util.List;

public class HappyPkEnterPlayersView extends RelativeLayout {
    private TextView hintText;
    /**
     * Set by showPlayers; adjustLayout returns early while it is null.
     */
    private View playersContainer;
    private SimpleDraweeView leftAvatar;
    private SimpleDraweeView rightAvatar;
    private TextView leftName;
    private TextView leftUid;
    private TextView rightName;
    private TextView rightUid;

    /**
     * Only XML-inflation constructors exist, and children are created later by showPlayers, not
     * here.
     */
    public HappyPkEnterPlayersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HappyPkEnterPlayersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showPlayers(LinkPkGetPkInfoBean infoBean, boolean giftFinished) {
        if (infoBean == null) {
            return;
        }

        boolean isSinglePlayer = LianmaiPkUtil.isSinglePlayerPk(infoBean);
        // Clears any earlier inflation so repeated calls don't stack layouts; every view field is
        // looked up again afterwards.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(
                isSinglePlayer ? R.layout.xw : R.layout.xv, this);

        playersContainer = findViewById(R.id.csu);
        this.leftAvatar = (SimpleDraweeView) findViewById(R.id.d1l);
        this.leftName = (TextView) findViewById(R.id.d1n);
        this.leftUid = (TextView) findViewById(R.id.d1m);
        this.rightAvatar = (SimpleDraweeView) findViewById(R.id.n_);
        this.rightName = (TextView) findViewById(R.id.nb);
        this.rightUid = (TextView) findViewById(R.id.na);
        hintText = findViewById(R.id.aip);
        // The hint is set before the player checks, so it shows even when the player list can't be
        // used.
        hintText.setText(giftFinished ? "请欣赏主播的表演吧～" : "请开始你们的表演吧～");

        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> players = infoBean.getContext().getPkinfo();
        // Exactly two players are required; with any other count the inflated views keep whatever
        // the layout defines.
        if (players == null || players.size() != 2) {
            return;
        }
        LinkPkGetPkInfoBean.ContextBean.PkinfoBean leftPlayer = players.get(0);
        LinkPkGetPkInfoBean.ContextBean.PkinfoBean rightPlayer = players.get(1);
        if (leftPlayer == null || rightPlayer == null) {
            return;
        }

        // When the first entry is numbered 1, entries map straight across; with any other number
        // they swap sides. For example, entries [no 2, no 1] put the second entry's anchor on the
        // left.
        if (leftPlayer.getNo() == 1) {
            // Each side is filled only when its anchor is non-null, so a missing anchor leaves
            // that side as inflated.
            if (leftPlayer.getAuchorBean() != null) {
                FrescoImageLoader.getInstance().displayImage(leftAvatar, leftPlayer.getAuchorBean().avatar, "user_avatar");
                leftName.setText(leftPlayer.getAuchorBean().getVerifiedName());
                leftUid.setText("@" + leftPlayer.getAuchorBean().getDisplayUidOrUid());
            }
            if (rightPlayer.getAuchorBean() != null) {
                FrescoImageLoader.getInstance().displayImage(rightAvatar, rightPlayer.getAuchorBean().avatar, "user_avatar");
                rightName.setText(rightPlayer.getAuchorBean().getVerifiedName());
                rightUid.setText("@" + rightPlayer.getAuchorBean().getDisplayUidOrUid());
            }
        } else {
            if (leftPlayer.getAuchorBean() != null) {
                FrescoImageLoader.getInstance().displayImage(rightAvatar, leftPlayer.getAuchorBean().avatar, "user_avatar");
                rightName.setText(leftPlayer.getAuchorBean().getVerifiedName());
                rightUid.setText("@" + leftPlayer.getAuchorBean().getDisplayUidOrUid());
            }
            if (rightPlayer.getAuchorBean() != null) {
                FrescoImageLoader.getInstance().displayImage(leftAvatar, rightPlayer.getAuchorBean().avatar, "user_avatar");
                leftName.setText(rightPlayer.getAuchorBean().getVerifiedName());
                leftUid.setText("@" + rightPlayer.getAuchorBean().getDisplayUidOrUid());
            }
        }
    }

    public void adjustLayout() {
        if (playersContainer == null) {
            return;
        }

        ViewGroup.MarginLayoutParams containerLp = (ViewGroup.MarginLayoutParams) playersContainer.getLayoutParams();
        LayoutParams rootLp = (LayoutParams) getLayoutParams();
        // The context cast requires this view to live in an Activity.
        if (Utils.isActivityLandscape((Activity) getContext())) {
            rootLp.width = DisplayUtils.getScreenWidth();
            // Landscape puts the container 38% down and portrait 42% down; for example, a height
            // of 1000 px gives a top margin of 380 or 420.
            containerLp.topMargin = (int) (getHeight() * 0.38f);
        } else {
            rootLp.width = LayoutParams.MATCH_PARENT;
            containerLp.topMargin = (int) (getHeight() * 0.42f);
        }
        // Both parameter objects are set back so the changes take effect on the next layout pass.
        playersContainer.setLayoutParams(containerLp);
        setLayoutParams(rootLp);
    }
}
