package com.bralefen.main.hotfeedslist;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.main.exploretag.ExploreTagFragment;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;

/**
 * The hot feeds of one tag under the tag's name, paged from the server's hot list of that name; a
 * live opens its room. The H5 dispatch gives the tag and the source as extras ("tag", "from"), the
 * bralefen://bralefen.com/goto/hotfeeds scheme of the start-up chain as query parameters. Without
 * a tag there is nothing to list and the screen closes.
 */
public class HotFeedsActivity extends BaseFragmentActivity {

    private String param(String name) {
        String value = getIntent().getStringExtra(name);
        Uri data = getIntent().getData();
        if (TextUtils.isEmpty(value) && data != null && data.isHierarchical()) {
            value = data.getQueryParameter(name);
        }
        return value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tag = param("tag");
        if (TextUtils.isEmpty(tag)) {
            finish();
            return;
        }
        setContentView(R.layout.j7);
        TopBarView topBar = (TopBarView) findViewById(R.id.xb);
        topBar.titleView.setText(tag);
        topBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            TitleCategoryBean category = new TitleCategoryBean();
            category.rank_name = tag;
            category.name = tag;
            Bundle args = new Bundle();
            args.putParcelable("category", category);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.xa, ExploreTagFragment.newInstance(args, 0, param("from")))
                    .commit();
        }
    }
}
