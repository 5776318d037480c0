/*
 * Opens a profile screen for the author passed in the intent under "profile_extra_author".
 * onCreate sets the layout and reads the author, then finishes without building any views when the
 * extra is missing, cannot be read, or has an empty uid. Otherwise setupViews sets the title and
 * hosts UserProfileFragment in the cv3 container.
 */
package com.bralefen.profile.me;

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
    private AuchorBean author;
    private boolean isSelf;

    private void setupViews() {
        TopBarView top_bar_view = (TopBarView) findViewById(R.id.e05);
        top_bar_view.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
        if (isSelf) {
            top_bar_view.titleView.setText(StringUtils.getString(R.string.bw0));
        } else {
            // Viewing someone else picks the title by gender: "F" in any letter case uses one
            // string, and any other value, including null, uses the other.
            if ("F".equalsIgnoreCase(author.gender)) {
                top_bar_view.titleView.setText(StringUtils.getString(R.string.bvi));
            } else {
                top_bar_view.titleView.setText(StringUtils.getString(R.string.bvk));
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        UserProfileFragment fragment = (UserProfileFragment) fm.findFragmentById(R.id.cv3);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the container is empty, which avoids stacking duplicates.
        if (fragment == null) {
            fragment = UserProfileFragment.newInstance(author);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.cv3, fragment);
            transaction.commit();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr);
        Intent it = getIntent();
        if (it != null) {
            // Any failure while reading the extra is swallowed, which leaves author null so the
            // activity finishes below.
            try {
                AuchorBean b = it.getParcelableExtra("profile_extra_author");
                if (b != null && !TextUtils.isEmpty(b.getUid())) {
                    author = b;
                    // The screen counts as the user's own when the author's uid equals the
                    // logged-in uid.
                    isSelf = TextUtils.equals(b.getUid(), UserUtilsLite.getUid());
                }
            } catch (Exception e) {
            }
        }
        if (author == null) {
            finish();
            return;
        }

        setupViews();
    }

}
