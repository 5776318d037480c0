/*
 * Shows a grid of categories passed in the "tags" extra and returns the one tapped to the caller
 * as the "category" extra with RESULT_OK, then finishes. The close control finishes without
 * setting a result, so the caller gets the default cancelled result. When the extra is missing or
 * empty, no adapter is set and the grid stays empty.
 */
package com.ixvavan.kuaiya.main.exploretag.hot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;
import com.bralefen.base.BaseActivity;
import com.bralefen.R;
import com.ixvavan.kuaiya.main.exploretag.hot.supertag.SuperTagGridView;

public class AllCategoryActivity extends BaseActivity {
    private GridView gridView;
    private TitleCategoryBean[] tags;
    private LayoutInflater inflater;
    private TagAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an);
        findViewById(R.id.a0e).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView = (GridView) findViewById(R.id.aor);
        Parcelable[] parcelables = getIntent().getParcelableArrayExtra("tags");
        inflater = LayoutInflater.from(this);
        // Each Parcelable is cast to TitleCategoryBean, so the extra must hold only that type or
        // the cast throws.
        if (parcelables != null && parcelables.length > 0) {
            tags = new TitleCategoryBean[parcelables.length];
            for (int pos = 0; pos < parcelables.length; pos++) {
                tags[pos] = (TitleCategoryBean) parcelables[pos];
            }
            adapter = new TagAdapter(tags);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Adapter over a fixed array, with each position doubling as the item id.
     */
    private class TagAdapter extends BaseAdapter {
        TitleCategoryBean[] tags;

        public TagAdapter(TitleCategoryBean[] tags) {
            this.tags = tags;
        }

        @Override
        public int getCount() {
            return tags.length;
        }

        @Override
        public Object getItem(int position) {
            return tags[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every position and bound to its category.
            SuperTagGridView view = (SuperTagGridView) inflater.inflate(R.layout.ab4, parent, false);
            final TitleCategoryBean tag = (TitleCategoryBean) getItem(position);
            view.setCategory(tag);
            // The tapped category is handed back as the result and the activity closes.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("category", tag);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
            return view;
        }
    }
}
