package com.bralefen.profile.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.base.BaseFragment;
import com.bralefen.me.MyFollowListView;
import com.bralefen.user.UserUtilsLite;

/**
 * The users that one user follows, as FollowsActivity shows them: the follow list (MyFollowListView)
 * of the given uid, editable when it is the signed-in user's own.
 */
public class FollowsFragment extends BaseFragment {

    public static FollowsFragment newInstance(String uid, String gender) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("gender", gender);
        FollowsFragment fragment = new FollowsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String uid = getArguments() == null ? null : getArguments().getString("uid");
        boolean isSelf = TextUtils.isEmpty(uid) || TextUtils.equals(uid, UserUtilsLite.getUid());
        return new MyFollowListView(getActivity(), isSelf, uid).getContentView();
    }
}
