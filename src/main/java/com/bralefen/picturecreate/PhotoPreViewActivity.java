/*
 * Reads the list to show from the intent and lets the pager position drive a single refresh() that
 * updates the index text, the check box and the done count. Every pick or unpick goes straight to
 * the shared selection and is limited by the pick limit from the intent. Both exits return a
 * result: done returns the publish intent, and back returns a copy of the current pick.
 */
package com.bralefen.picturecreate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.BaseActivity;
import com.bralefen.dynamicpublish.DynamicPublishActivity;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

/**
 * Full-size preview of the photos picked on PhotoPickActivity. It pages through the photo tapped
 * (PhotoSelectManager.EXTRA_PREVIEW) or else the whole pick (EXTRA_SELECTED); picking and
 * unpicking here changes the picker's shared selection. Done answers RESULT_OK with the publish
 * screen's intent, as the picker's own publish does; back answers RESULT_CANCELED with the pick as
 * it now stands ("modified_list").
 */
public class PhotoPreViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the pick limit; when it is absent the limit is 9.
     */
    private static final String INTENT_LIMIT_PHOTO_NUM = "INTENT_LIMIT_PHOTO_NUM";

    /**
     * The same singleton the picker uses, so the picker sees changes made here without any data
     * being passed back.
     */
    private final PhotoSelectManager selectManager = PhotoSelectManager.getInstance();
    private final ArrayList<PhotoItem> photos = new ArrayList<>();
    private int limitPhotoNum = 9;
    private boolean goFocus;

    private ViewPager pager;
    private TextView indexView;
    private CheckBox selectView;
    private TextView doneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_preview_activity);
        Intent intent = getIntent();
        limitPhotoNum = intent.getIntExtra(INTENT_LIMIT_PHOTO_NUM, 9);
        // Not used here except to be copied into the publish intent.
        goFocus = intent.getBooleanExtra("go_focus", false);
        ArrayList<PhotoItem> shown = intent.getParcelableArrayListExtra(PhotoSelectManager.EXTRA_PREVIEW);
        // A missing or empty preview list falls back to the whole pick.
        if (shown == null || shown.isEmpty()) {
            shown = intent.getParcelableArrayListExtra(PhotoSelectManager.EXTRA_SELECTED);
        }
        if (shown != null) {
            photos.addAll(shown);
        }
        if (photos.isEmpty()) {
            // The return is needed, because refresh() would call photos.get on an empty list and
            // the views would still be unbound.
            finish();
            return;
        }

        pager = findViewById(R.id.photo_preview_pager);
        indexView = findViewById(R.id.photo_preview_index);
        selectView = findViewById(R.id.photo_preview_select);
        doneView = findViewById(R.id.photo_preview_done);
        findViewById(R.id.photo_preview_back).setOnClickListener(this);
        selectView.setOnClickListener(this);
        doneView.setOnClickListener(this);

        // The adapter is set before the first refresh(), which reads getCurrentItem() (0 at this
        // point).
        pager.setAdapter(new PreviewAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refresh();
            }
        });
        refresh();
    }

    private void refresh() {
        int position = pager.getCurrentItem();
        // Shown from 1: page index 2 of 5 photos reads as 3 and 5.
        indexView.setText(getString(R.string.photo_preview_index, position + 1, photos.size()));
        // The checked state is taken from the shared selection, not from the item's own flag.
        selectView.setChecked(selectManager.isSelected(photos.get(position)));
        // Counts the whole pick, which can include photos not in this preview list when the screen
        // was opened on a single tapped photo.
        doneView.setText(getString(R.string.photo_preview_done, selectManager.getSelectedCount()));
    }

    private void toggleCurrent() {
        PhotoItem item = photos.get(pager.getCurrentItem());
        if (selectManager.isSelected(item)) {
            // Unpicking with no listener still renumbers the later picks inside the manager, but
            // nothing here is told about it.
            selectManager.unselect(item, null);
        } else if (selectManager.getSelectedCount() >= limitPhotoNum) {
            ToastUtils.showToast(this, getString(R.string.photo_count_limit, String.valueOf(limitPhotoNum)));
        } else {
            selectManager.select(item);
        }
        // Runs on every branch, including the refused one: the CheckBox toggles itself before
        // onClick, and this puts it back to match the selection.
        refresh();
    }

    private void done() {
        // With nothing picked, the screen shows a toast and stays open.
        if (selectManager.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.photo_pick_none_selected));
            return;
        }
        // An explicit intent; PictureCreateManager starts a returned intent only when it names a
        // component.
        Intent intent = new Intent(this, DynamicPublishActivity.class);
        intent.putParcelableArrayListExtra("pending_publish", selectManager.getSelectedItems());
        intent.putExtra("publish_type", 2);
        intent.putExtra("go_focus", goFocus);
        intent.putExtra("from_type", "from_album");
        intent.putExtra("file_type", 0);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // A copy of the pick as it now stands, so the caller can match it even though the result
        // is RESULT_CANCELED.
        data.putParcelableArrayListExtra("modified_list", selectManager.getSelectedItems());
        setResult(Activity.RESULT_CANCELED, data);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_preview_back) {
            // The on-screen back goes through onBackPressed so it sets the same result as the
            // system back.
            onBackPressed();
        } else if (id == R.id.photo_preview_select) {
            toggleCurrent();
        } else if (id == R.id.photo_preview_done) {
            done();
        }
    }

    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a plain identity check matches
            // them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageURI(photos.get(position).imageUri);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
