/*
 * Screen that shows one author's replay collection. launch passes a copy of the author through the
 * intent, and onCreate reads it back and closes the screen if it is missing. initViews then sets
 * the title area and attaches a ReplayCollectionFragment for that author's uid.
 */
package com.bralefen.profile.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

public class ReplayCollectionActivity extends BaseFragmentActivity{
    private AuchorBean author;
    public static void launch(Context context,AuchorBean auchorBean) {
        Intent intent = new Intent(context, ReplayCollectionActivity.class);
        // Needed so the activity can be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("author", CreateAuthorBeanHelper.copyFullInfo(auchorBean));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bralefen.R.layout.eo);
        Intent intent = getIntent();
        if (intent != null) {
            // A parcel that cannot be read is treated like a missing author.
            try {
                author = intent.getParcelableExtra("author");
            } catch (Exception e) {
            }
            if (author == null) {
                finish();
                return;
            }
        }
        initViews();
    }

    private void initViews() {
        TopBarView topBarView = (TopBarView)findViewById(R.id.e05);
        topBarView.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
        topBarView.titleView.setText("");

        TextView authorName = (TextView)findViewById(com.qihoo.qchatkit.R.id.auther_name);
        // Keeps the name at least 180 dp narrower than the screen.
        authorName.setMaxWidth(DisplayUtils.getScreenWidth()-DisplayUtils.dip2px(180.0F));
        authorName.setText(author.getVerifiedName());

        FragmentManager fm  = getSupportFragmentManager();
        // A fragment already in the container, such as one restored after the activity is
        // recreated, is reused instead of adding a second one.
        ReplayCollectionFragment fragment = (ReplayCollectionFragment)fm.findFragmentById(R.id.d5h);
        if (fragment == null) {
            Bundle args = new Bundle();
            // The fragment gets only the author's uid, under "uid".
            args.putString("uid",author.getUid());
            fragment = ReplayCollectionFragment.newInstance(args);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.d5h,fragment);
            transaction.commit();
        }
    }
}
