/*
 * Opens the profile page of the author passed in the intent extra "profile_extra_author". It
 * finishes at once when that author is missing, has an empty uid or cannot be read. It sets the
 * top bar title depending on whether the author is the logged-in user and, if not, on the author's
 * gender, then hosts a UserProfileFragment for that author.
 */
package com.ixvavan.kuaiya.profile.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.profile.fragments.UserProfileFragment;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

public class UserProfileActivity extends BaseFragmentActivity {

    private boolean isSelf;
    private AuchorBean author;

    private void setupTopBar() {
        TopBarView topBar = findViewById(R.id.d6n);
        topBar.setBackgroundColor(getResources().getColor(R.color.a2z));
        if (isSelf) {
            topBar.titleView.setText(StringUtils.getString(R.string.bn5));
        } else {
            // Gender "F" in any letter case selects one title, and any other value, including
            // null, selects the other.
            if ("F".equalsIgnoreCase(author.gender)) {
                topBar.titleView.setText(StringUtils.getString(R.string.bmn));
            } else {
                topBar.titleView.setText(StringUtils.getString(R.string.bmp));
            }
        }

        FragmentManager manager = getSupportFragmentManager();
        UserProfileFragment fragment = (UserProfileFragment) manager.findFragmentById(R.id.c80);
        // After the activity is recreated, the fragment manager restores the fragment, so a new
        // one is added only when none is found in the container.
        if (fragment == null) {
            fragment = UserProfileFragment.newInstance(author);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.c80, fragment);
            transaction.commit();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2);
        Intent intent = getIntent();
        if (intent != null) {
            // An exception while reading the parcelable is swallowed and leaves author null, which
            // then ends the activity below.
            try {
                AuchorBean bean = intent.getParcelableExtra("profile_extra_author");
                if (bean != null && !TextUtils.isEmpty(bean.getUid())) {
                    author = bean;
                    isSelf = TextUtils.equals(author.getUid(), UserUtilsLite.getUserId());
                }
            } catch (Exception e) {

            }
        }
        // Requires an author with a non-empty uid, because setupTopBar reads author's gender
        // whenever the author is not the logged-in user.
        if (author == null) {
            finish();
            return;
        }
        setupTopBar();
    }
}
