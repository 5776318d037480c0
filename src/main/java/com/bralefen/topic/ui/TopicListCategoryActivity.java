/*
 * Builds a screen of a top bar over a frame holding an ExploreClassifyFeedFragment for one topic
 * or category, read from the intent extras tagname and tag_. categoryOf turns those extras into
 * the fragment's category. The container's view id is saved with the instance state, so a
 * recreated activity puts its restored fragment back into the same container.
 */
package com.bralefen.topic.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.home.classify.ExploreClassifyFeedFragment;
import com.bralefen.views.TopBarView;
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;

/**
 * The feeds of one topic or category (tagname; tag_ is the category the server lists by), under a
 * top bar titled with the topic.
 */
public class TopicListCategoryActivity extends BaseFragmentActivity {

    private static final String STATE_CONTAINER_ID = "container_id";

    private int mContainerId = View.NO_ID;

    static TitleCategoryBean categoryOf(String tagName, String tag) {
        TitleCategoryBean bean = new TitleCategoryBean();
        // tag_ wins when set; tagname "Travel" with no tag_ gives name, rank_name and requestName
        // all "Travel", while displayName keeps tagname either way.
        bean.name = TextUtils.isEmpty(tag) ? tagName : tag;
        bean.rank_name = bean.name;
        bean.requestName = bean.name;
        bean.displayName = tagName;
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tagName = getIntent().getStringExtra("tagname");
        String tag = getIntent().getStringExtra("tag_");
        // Without either extra there is nothing to show.
        if (TextUtils.isEmpty(tagName) && TextUtils.isEmpty(tag)) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TopBarView topBar = new TopBarView(this);
        topBar.titleView.setText("#" + (TextUtils.isEmpty(tagName) ? tag : tagName));
        topBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(topBar);
        FrameLayout container = new FrameLayout(this);
        // A restored id must be reused, since the restored fragment is reattached to the view with
        // the id it was added to.
        mContainerId = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_CONTAINER_ID, View.NO_ID) : View.NO_ID;
        if (mContainerId == View.NO_ID) {
            mContainerId = View.generateViewId();
        }
        container.setId(mContainerId);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        // Only on a fresh start; after recreation the fragment manager brings back the earlier
        // fragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), ExploreClassifyFeedFragment.createWithArguments(categoryOf(tagName, tag), 0))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, mContainerId);
    }
}
