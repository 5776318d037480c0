package com.bralefen.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

/**
 * A user found, in the users row of the all-results page (SearchAllFragment): the picture and the
 * name, and whether the user is followed; or the row's "more" item.
 */
public class SearchAllUserItemView extends LinearLayout {

    private final SimpleDraweeView avatarView;
    private final TextView nameView;
    private final TextView followedView;
    private AuchorBean user;

    public SearchAllUserItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.search_all_user_item, this);
        avatarView = findViewById(R.id.search_all_user_avatar);
        nameView = findViewById(R.id.search_all_user_name);
        followedView = findViewById(R.id.search_all_user_followed);
    }

    public void setUser(AuchorBean user) {
        this.user = user;
        if (user == null) {
            return;
        }
        FrescoImageLoader.getInstance().loadImage(avatarView, user.getAvatarM(), "user_avatar");
        nameView.setText(user.getVerifiedName());
        followedView.setVisibility(user.followed ? VISIBLE : GONE);
    }

    public AuchorBean getUser() {
        return user;
    }

    /** The item after the first users, that opens the users tab. */
    public void setMoreItem(boolean more) {
        if (more) {
            user = null;
            nameView.setText(R.string.search_all_user_more);
            followedView.setVisibility(GONE);
        }
    }

    /** The user uid was followed (or no longer is) elsewhere. */
    public void updateFollowState(String uid, boolean followed) {
        if (user != null && TextUtils.equals(user.getUid(), uid)) {
            user.followed = followed;
            followedView.setVisibility(followed ? VISIBLE : GONE);
        }
    }
}
