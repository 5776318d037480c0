package com.bralefen.profile.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.views.GoldBorderRoundedView;

/**
 * The followed-users row of another user's page; FollowUserHorizontalView's adapter binds its
 * cells through this row's cell holder (an avatar with its border and a name).
 */
public class TaFollowUserHorizontalView {

    public static class UserRecyclerAdapter {

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public GoldBorderRoundedView avatarView;
            public TextView nameView;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
