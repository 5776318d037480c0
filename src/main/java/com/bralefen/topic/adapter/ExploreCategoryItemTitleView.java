/*
 * Shows a bold section title and a tappable view, both looked up by id once the layout is
 * inflated. The tappable view opens the topic category list for the bound section only when that
 * section is present and has a non-empty name. setTitle needs onFinishInflate to have run first,
 * because it uses the views found there.
 */
package com.bralefen.topic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.topic.model.category.Feeds;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.TextViewWithBlodFont;
import com.qihoo.qchatkit.R;

public class ExploreCategoryItemTitleView extends RelativeLayout {
    public TextViewWithBlodFont nameText;
    private Feeds categoryFeeds;
    private View clickView;

    public ExploreCategoryItemTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExploreCategoryItemTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the tappable view, so a view whose title is set this way shows only its text.
     */
    public void setTitle(String title) {
        clickView.setVisibility(GONE);
        nameText.setText(title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameText = (TextViewWithBlodFont) findViewById(R.id.channel_name);
        clickView = findViewById(com.ixvavan.kuaiya.R.id.caw);
        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryFeeds != null && !TextUtils.isEmpty(categoryFeeds.name)) {
                    // Both branches pass "banner_" plus the section name as the source, for
                    // example "banner_music" for name "music". A super-tag section passes true for
                    // both flags, and any other section passes false for both.
                    if (categoryFeeds.setting != null && categoryFeeds.setting.is_super_tag) {
                        String from = "banner_" + categoryFeeds.name;
                        ActivityJumpUtils.jumpTopicListCategoryActivity(getContext(), categoryFeeds.title, categoryFeeds.name, from, true, true);
                    } else {
                        String from = "banner_" + categoryFeeds.name;
                        ActivityJumpUtils.jumpTopicListCategoryActivity(getContext(), categoryFeeds.title, categoryFeeds.name, from, false, false);
                    }
                }
            }
        });
    }


}
