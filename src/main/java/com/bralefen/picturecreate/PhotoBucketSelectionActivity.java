/*
 * Shows a scrolling list of photo buckets and returns the one tapped to the caller. The list is
 * not read from the intent but from FuckTransactionTooLargeExceptionUtils under the key "buckets",
 * which the launching code must fill beforehand and which onDestroy clears. InternalAdapter binds
 * each DisplayItem through BucketEntityHolder, InternalDecoration spaces the rows, and a tap sets
 * RESULT_OK with the bucket id in "selected_buckets" and finishes.
 */
package com.bralefen.picturecreate;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseActivity;
import com.bralefen.picturecreate.util.FuckTransactionTooLargeExceptionUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoBucketSelectionActivity extends BaseActivity {
    private RecyclerView recyclerView;

    private void setupViews() {
        TopBarView topBar = (TopBarView) findViewById(R.id.d5m);
        topBar.titleView.setText(StringUtils.getString(R.string.bjd));
        // Zeroes only the start and end padding of the top bar, keeping its current top and bottom
        // padding.
        ViewCompat.setPaddingRelative(topBar, 0, topBar.getPaddingTop(),
                0, topBar.getPaddingBottom());

        View backButton = findViewById(R.id.rl);
        backButton.setVisibility(View.VISIBLE);
        // Rotated half a turn, so the back icon is drawn upside down and pointing the other way.
        backButton.setRotation(180);
        // Without a "buckets" entry the screen shows a toast and stops here, so no adapter is
        // attached, the list stays empty and recyclerView stays null.
        if (getIntent() == null || !FuckTransactionTooLargeExceptionUtils.contains("buckets")) {
            ToastUtils.show(this, StringUtils.getString(R.string.bjh));
            return;
        }
        // The stored value is cast without a check; it must be an ArrayList of DisplayItem.
        ArrayList<DisplayItem> items = (ArrayList<DisplayItem>) FuckTransactionTooLargeExceptionUtils.get("buckets");
        ViewUtils.setViewPadding(topBar.titleView, 0, topBar.getPaddingTop(),
                0, topBar.getPaddingBottom());

        recyclerView = (RecyclerView) findViewById(R.id.c3v);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.addItemDecoration(new InternalDecoration());
        InternalAdapter adapter = new InternalAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 turns off the exit animation; onCreate does the same for the enter
        // animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dv);
        setupViews();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared entry so the list is not held after this screen goes away; each new
        // launch needs the caller to store it again.
        FuckTransactionTooLargeExceptionUtils.remove("buckets");
    }

    /**
     * One bucket row: its id, display name, cover image and photo count. Equality and hashCode use
     * only the name and id, so two items differing only in cover or count compare equal; a null
     * name contributes 0, e.g. a null name with id "7" hashes to 31 * 0 + "7".hashCode().
     */
    public static class DisplayItem implements Serializable {
        final String bucketId;
        final String bucketName;
        final Uri coverUri;
        final int photoCount;

        DisplayItem(String id, int count, String name, Uri cover) {
            bucketId = id;
            photoCount = count;
            bucketName = name;
            coverUri = cover;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || DisplayItem.class != o.getClass()) return false;

            DisplayItem item = (DisplayItem) o;

            if (bucketName != null ? !bucketName.equals(item.bucketName) : item.bucketName != null) return false;
            return bucketId != null ? bucketId.equals(item.bucketId) : item.bucketId == null;
        }

        @Override
        public int hashCode() {
            int result = bucketName != null ? bucketName.hashCode() : 0;
            result = 31 * result + (bucketId != null ? bucketId.hashCode() : 0);
            return result;
        }
    }

    class InternalAdapter extends RecyclerView.Adapter<BucketEntityHolder> {
        private final ArrayList<DisplayItem> items;

        InternalAdapter(ArrayList<DisplayItem> data) {
            items = data;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, giving zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(BucketEntityHolder holder, int position) {
            DisplayItem entity = items.get(position);
            holder.bind(entity);
        }

        @Override
        public BucketEntityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the application context and no parent, so the layout's root parameters
            // are dropped and RecyclerView supplies default ones.
            View itemView = View.inflate(BaseApplication.getContext(), R.layout.gf, null);
            return new BucketEntityHolder(itemView);
        }
    }

    private static class InternalDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row gets the same top and left offset, read as a dp value from an integer
            // resource and converted to pixels.
            outRect.top = outRect.left = DisplayUtils.dip2px((float) BaseApplication.getContext().getResources().getInteger(R.integer.v));
            // Only the last row gets an extra 8 dp at the bottom; with 5 rows, position 4 gets it
            // and positions 0 to 3 get 0.
            if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = DisplayUtils.dip2px(8.0F);
            } else {
                outRect.bottom = 0;
            }
        }
    }

    public class BucketEntityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView countView;
        TextView nameView;
        SimpleDraweeView thumbView;

        public BucketEntityHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            countView = (TextView) itemView.findViewById(R.id.pq);
            nameView = (TextView) itemView.findViewById(R.id.pr);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.c79);
        }

        void bind(DisplayItem item) {
            if (item == null) {
                return;
            }
            // The item is stored as the row's tag so onClick can read back which bucket was
            // tapped.
            itemView.setTag(item);
            nameView.setText(item.bucketName);
            countView.setText(item.photoCount + " photos");

            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder colour shows until the cover loads, and the cover is centre-cropped
            // to fill the view.
            thumbView.getHierarchy().setPlaceholderImage(R.color.ru);
            thumbView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            FrescoImageLoader.getInstance().loadImage(thumbView, item.coverUri, 100, 100, "other");
        }

        @Override
        public void onClick(View view) {
            DisplayItem item = (DisplayItem) view.getTag();
            Intent data = new Intent();
            // Only the bucket id goes back to the caller, not the whole item.
            data.putExtra("selected_buckets", item.bucketId);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
