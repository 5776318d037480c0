/*
 * Shows one user search result in a RecyclerView row with a follow control, and reports clicks to
 * a search click-stat endpoint. The constructor finds the views and wires a follow handler and a
 * whole-row handler, both of which read userBean, position and keyword as set by bind(). The
 * follow handler follows or unfollows through UserNetHelper; the row handler opens the user's live
 * room when they are live and their profile otherwise. Each handler, when a user is bound, then
 * calls sendSearchStat with the same keyword, type, position, name and uid. bind() chooses between
 * a plain avatar and a live-effect avatar and shows badges from the bean's fields.
 */
package com.bralefen.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.search.SearchActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.LivePowerRoundedView;
import com.ixvavan.kuaiya.R;

public class SearchUserViewHolder extends RecyclerView.ViewHolder {

    private GoldBorderRoundedView avatarView;
    private LivePowerRoundedView liveView;
    private TextView nameText;
    private TextView displayUidText;
    private TextView verifyText;
    private TextView followersText;
    private ImageView verifyIcon;
    private RelativeLayout followLayout;
    private TextView followText;
    private TextView typeText;
    private LinearLayout tagLayout;
    private ImageView uidIcon;

    /**
     * Set at the end of every bind(), also to null, in which case both handlers skip navigation,
     * following and the statistic.
     */
    private AuchorBean userBean;

    public SearchUserViewHolder(View view) {
        super(view);

        avatarView = (GoldBorderRoundedView) view.findViewById(R.id.dd7);
        liveView = (LivePowerRoundedView) view.findViewById(R.id.bvd);
        nameText = (TextView)view.findViewById(R.id.dd9);
        displayUidText = (TextView)view.findViewById(R.id.dd_);
        verifyText = (TextView)view.findViewById(R.id.dd5);
        followersText = (TextView)view.findViewById(R.id.dd6);
        verifyIcon = (ImageView)view.findViewById(R.id.dd0);
        followLayout = (RelativeLayout)view.findViewById(R.id.arr);
        followText = (TextView)view.findViewById(R.id.dse);
        typeText = (TextView)view.findViewById(R.id.dt5);
        tagLayout = (LinearLayout) view.findViewById(R.id.bsy);
        uidIcon = (ImageView) view.findViewById(R.id.dd8);

        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the login redirect; the cast requires the row's context to be an
                // Activity.
                if (v == null || v.getContext() == null) {
                    return;
                }
                Context context = v.getContext();
                if (!UserUtilsLite.isLoggedIn()) {
                    ActivityJumpUtils.jumpLoginActivity((Activity)context);
                    return;
                }

                if (userBean != null) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_connect_click", "tab", "user", "type", "focus_user");
                    // Chooses unfollow or follow from the followed flag stored at bind time.
                    if (userBean.followed) {
                        UserNetHelper.unfollow(userBean.uid);
                    } else {
                        UserNetHelper.followUser(userBean.uid, "0");
                    }
                    // Sent after the follow request, using the keyword and position from the
                    // latest bind().
                    sendSearchStat(keyword,"user", position, userBean.getVerifiedName(), userBean.getUid());
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail event is recorded on every row tap, even when no user is bound.
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_detail_click", "tab", "user", "type", "detail_user");
                if(userBean!=null){
                    // Any non-zero living value counts as live and opens the live room; zero opens
                    // the profile page.
                    if (userBean.living != 0) {
                        SearchActivity.openLive(v.getContext(), userBean.uid, "", "search");
                    } else {
                        PersonalActivity.start(v.getContext(), userBean.uid, "search", 0);
                    }
                    sendSearchStat(keyword,"user", position, userBean.getVerifiedName(), userBean.getUid());
                }
            }
        });
    }

    /**
     * Builds a GET request to the click-stat endpoint with keyword, type, position as a decimal
     * string and content; resid is added only when resId is non-empty, so a null or empty id
     * leaves the parameter out.
     */
    private void sendSearchStat(String keyword,String type,int position,String content,String resId){
        HttpRequest request = new ModelRequest<>(HttpConstant.SEARCH.CLICK_STAT, null);
        request.addGetParameter("keyword",keyword);
        request.addGetParameter("type",type);
        request.addGetParameter("position", String.valueOf(position));
        request.addGetParameter("content",content);
        if(!TextUtils.isEmpty(resId)){
            request.addGetParameter("resid", resId);
        }
        HttpClient.send(request);
    }

    /**
     * Both set by bind() for non-null users and read by the click handlers when sending the
     * statistic.
     */
    private int position;
    private String keyword;

    /**
     * A null user hides the row, keeps the previous position and keyword, and clears userBean.
     */
    public void bind(AuchorBean user, int position, String keyword) {
        if(user == null){
            itemView.setVisibility(View.GONE);
        }else {
            this.position = position;
            this.keyword = keyword;
            itemView.setVisibility(View.VISIBLE);
            // Exactly one avatar view is visible: living 0 shows the plain avatar, any other value
            // shows the live view with its effect turned on.
            if (user.living == 0) {
                avatarView.setVisibility(View.VISIBLE);
                liveView.setVisibility(View.GONE);
                FrescoImageLoader.getInstance().loadImage(avatarView.getImageView(), user.avatar, "user_avatar");
                avatarView.setAuthor(user, user.avatar,0,0);
            } else {
                liveView.setVisibility(View.VISIBLE);
                liveView.setAuthorBean(user);
                liveView.showLiveEffect(true, 1.15f);
                avatarView.setVisibility(View.GONE);
            }

            nameText.setText(user.getVerifiedName());

            // Without a display uid the text falls back to a formatted string built from
            // getDisplayUidOrUid(), the uid icon is hidden, and another text color and tag
            // background are used; both branches set all of these so recycled rows stay
            // consistent.
            if (TextUtils.isEmpty(user.getDisplayUid())) {
                displayUidText.setText(StringUtils.getString(com.bralefen.R.string.c88,user.getDisplayUidOrUid()));
                displayUidText.setTextColor(Color.parseColor("#FF2398"));
                uidIcon.setVisibility(View.GONE);
                tagLayout.setBackgroundResource(R.drawable.a8u);
            } else {
                uidIcon.setVisibility(View.VISIBLE);
                displayUidText.setText(user.getDisplayUid());
                displayUidText.setTextColor(Color.parseColor("#FF4C26"));
                tagLayout.setBackgroundResource(R.drawable.a8t);
            }

            // A fixed prefix followed by the follower count as formatted by
            // NumberUtils.formatCount.
            followersText.setText("\u7c89\u4e1d " + NumberUtils.formatCount(user.followers));
            if (TextUtils.isEmpty(user.channel_verify_text)) {
                verifyIcon.setVisibility(View.GONE);
                verifyText.setVisibility(View.GONE);
            } else {
                verifyIcon.setVisibility(View.VISIBLE);
                verifyText.setVisibility(View.VISIBLE);
                verifyText.setText(user.channel_verify_text);
            }

            // typeText is shown only when type is exactly "1"; TextUtils.equals treats a null type
            // as not equal.
            if (TextUtils.equals(user.type, "1")) {
                typeText.setVisibility(View.VISIBLE);
            } else {
                typeText.setVisibility(View.GONE);
            }

            // A followed user gets a disabled, unclickable follow control with another background
            // and no follow text; both branches reset every property for recycled rows.
            if(!user.followed) {
                followLayout.setEnabled(true);
                followLayout.setClickable(true);
                followLayout.setBackgroundResource(R.drawable.a8h);
                followText.setVisibility(View.VISIBLE);
            } else {
                followLayout.setEnabled(false);
                followLayout.setClickable(false);
                followLayout.setBackgroundResource(R.drawable.cdo);
                followText.setVisibility(View.GONE);
            }
            // The current user cannot follow themselves
            if (TextUtils.equals(UserUtilsLite.getUid(), user.uid)) {
                // Placed after the followed check so it overrides it for the user's own row;
                // clickable keeps the value set just above.
                followLayout.setEnabled(false);
                followLayout.setBackgroundResource(R.drawable.cdo);
                followText.setVisibility(View.GONE);
            }
        }
        // Stored last; both handlers read it at tap time.
        userBean = user;
    }
}
