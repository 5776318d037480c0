/*
 * Shows the replay collection of one author passed in the intent. start wraps the author with
 * CreateAuthorBeanHelper into the "author" extra. onCreate reads it back and finishes at once if
 * no author can be obtained. Otherwise it sets the author's verified name as the title and adds
 * the collection fragment for that author's uid, if one is not already attached.
 */
package com.ixvavan.kuaiya.profile.me;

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

public class ReplayCollectionActivity extends BaseFragmentActivity {

    public static void start(Context context, AuchorBean author) {
        Intent intent = new Intent(context, ReplayCollectionActivity.class);
        // NEW_TASK lets callers start this screen from a non-activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("author", CreateAuthorBeanHelper.create(author));
        context.startActivity(intent);
    }

    private AuchorBean author;

    private void initViews() {
        TopBarView topBarView = findViewById(R.id.d6n);
        topBarView.setBackgroundColor(getResources().getColor(R.color.a2z));

        topBarView.titleView.setText("");

        TextView textView = findViewById(R.id.g9);

        // Leaves 180dp of the screen width for the bar's other items. For example, on a 1080px
        // screen at density 3, 180dp is 540px, so the name may use at most 540px.
        textView.setMaxWidth(DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(180.0F));

        textView.setText(author.getVerifiedName());

        FragmentManager fm = getSupportFragmentManager();
        ReplayCollectionFragment fragment = (ReplayCollectionFragment) fm.findFragmentById(R.id.cgj);

        // Reuses a restored fragment after recreation; a new one is created only on the first
        // launch, keyed by the author's uid.
        if (fragment == null) {
            Bundle args = new Bundle();
            args.putString("uid", author.getUid());

            fragment = ReplayCollectionFragment.newInstance(args);
            FragmentTransaction fTrans = fm.beginTransaction();
            fTrans.add(R.id.cgj, fragment);
            fTrans.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e5);
        Intent intent = getIntent();
        if (intent != null) {
            // A failure while reading the parcel is swallowed and leaves author null, which the
            // check below then handles.
            try {
                author = intent.getParcelableExtra("author");
            } catch (Exception e) {
            }

            // Finishes before initViews, because initViews reads the author's name and uid
            // directly.
            if (author == null) {
                finish();
                return;
            }
        }
        initViews();
    }
}
