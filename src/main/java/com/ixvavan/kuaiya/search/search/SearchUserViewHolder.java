/*
 * Binds a user search result into a full-width list row with avatar, name, signature, follower and
 * praise counts, and a follow button whose look reflects the follow state. bindUser stores the
 * user, position and keyword in fields that the row and button click handlers read later. Both
 * handlers act only for a non-null user. After acting, each reports the click to the search-click
 * endpoint with the keyword, type "user", position, name and uid.
 */
package com.ixvavan.kuaiya.search.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.bean.AuchorBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;
import com.bralefen.profile.ta.PersonalActivity;

public class SearchUserViewHolder {
    private View itemView;
    private GoldBorderRoundedView avatarView;
    private TextView nameText;       // 用户名称
    private TextView descText;       // 那自己的话来说 就是个性签名
    private TextView fansText;       // 粉丝数 + 赞数
    private ImageView followButton;  // 是否关注

    /**
     * Last bound user, set on every bind including null; a null value turns both click handlers
     * into no-ops.
     */
    private AuchorBean user;
    private int position;
    /**
     * Search keyword from the last non-null bind, sent as the keyword parameter of the click
     * report.
     */
    private String source;

    public SearchUserViewHolder(View view) {
        itemView = view;

        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(layoutParams);

        avatarView = (GoldBorderRoundedView) view.findViewById(R.id.cmz);
        nameText = (TextView) view.findViewById(R.id.cn1);        // 用户名称
        descText = (TextView) view.findViewById(R.id.cmx);        // 那自己的话来说 就是个性签名
        fansText = (TextView) view.findViewById(R.id.cmy);        // 粉丝数 + 赞数
        followButton = (ImageView) view.findViewById(R.id.aie);   // 是否关注

        // A logged-out user is sent to login, which needs the context to be an Activity. Otherwise
        // the follow or unfollow call is chosen from the bound user's followed flag, and then the
        // click is reported.
        followButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view != null) {
                    Context context = view.getContext();
                    if (context != null) {
                        if (!UserUtilsLite.isLogin()) {
                            ActivityJumpUtils.jumpLoginActivity((Activity) context);
                        } else {
                            if (user != null) {
                                if (user.followed) {
                                    UserNetHelper.unfollow(user.uid);
                                } else {
                                    UserNetHelper.follow(user.uid, "0");
                                }
                                sendSearchClickRequest(source, "user", position, user.getVerifiedName(), user.getUid());
                            }
                        }
                    }
                }
            }
        });

        // Opens the bound user's profile and reports the click; nothing happens before a non-null
        // user is bound.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null) {
                    AuchorBean author = user;
                    PersonalActivity.launch(view.getContext(), author.uid, "", 0);
                    sendSearchClickRequest(source, "user", position, author.getVerifiedName(), author.getUid());
                }
            }
        });

    }

    void bindUser(AuchorBean user, int position, String keyword) {
        if (user == null) {
            itemView.setVisibility(View.GONE);
        } else {
            // Position and source change only for a non-null user; a null bind keeps the old
            // values but clears user, so the handlers never send them.
            this.position = position;
            source = keyword;
            itemView.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(avatarView.getImageView(), user.avatar, "user_avatar");
            avatarView.setAuthor(user, user.avatar, 0, 0);
            nameText.setText(user.getVerifiedName());
            descText.setText(user.getVerifiedDes());
            // Followers and praises fill the two format arguments of string resource by9.
            fansText.setText(StringUtils.getString(R.string.by9, user.followers, user.praises));
            // item增加关注的标示
            if (!user.followed) {
                followButton.setEnabled(true);
                followButton.setImageResource(R.drawable.n5);
            } else {
                followButton.setEnabled(false);
                followButton.setImageResource(R.drawable.buv);
            }
            // The current user's own entry always ends disabled with icon buv, overriding the
            // branch above, so the button cannot be tapped on one's own row.
            if (TextUtils.equals(UserUtilsLite.getUserId(), user.uid)) {
                followButton.setEnabled(false);
                followButton.setImageResource(R.drawable.buv);
            }
        }

        this.user = user;
    }

    // 触发点击行为后就发送客户端统计的请求
    private void sendSearchClickRequest(String keyword, String type, int position, String content, String resid) {
        // Builds the report as a GET request and queues it with HttpClient.addRequest; position is
        // sent as text, e.g. 3 becomes "3".
        HttpRequest request = new ModelRequest(HttpConstant.SEARCH.SEARCH_CLICK, null);
        request.addGetParameter("keyword", keyword);
        request.addGetParameter("type", type);
        request.addGetParameter("position", String.valueOf(position));
        request.addGetParameter("content", content);
        // resid is added only when non-empty, so a user with a null or empty uid is reported
        // without that parameter.
        if (!TextUtils.isEmpty(resid)) {
            request.addGetParameter("resid", resid);
        }
        HttpClient.addRequest(request);
    }

}
