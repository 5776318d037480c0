package com.bralefen.profile.fragments;

import android.os.Bundle;

import com.bralefen.bean.AuchorBean;
import com.bralefen.profile.ta.PersonalProfileFragment;

/**
 * The profile page of one user as UserProfileActivity shows it: the personal profile page
 * (PersonalProfileFragment) of the author's uid.
 */
public class UserProfileFragment extends PersonalProfileFragment {

    public static UserProfileFragment newInstance(AuchorBean author) {
        Bundle args = new Bundle();
        args.putString("uid", author.getUid());
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
