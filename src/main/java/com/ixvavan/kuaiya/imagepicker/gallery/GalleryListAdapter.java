/*
 * Shows the path list stored under groupIndex in photosByGroup. The map is read on every call and
 * never copied, so the owner can fill in groups and then notify. Each cell is a square one column
 * wide, and Fresco decodes each thumbnail at that size. With needCamera, position 0 is a separate
 * view type that shows a camera label, which fits lists holding a placeholder at index 0. The cell
 * at selectedPosition gets a padded, coloured frame.
 */
package com.ixvavan.kuaiya.imagepicker.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The picker's photo grid: the paths of the group shown (groupIndex) from the map the activity
 * fills, as square thumbnails; with the camera tile the first cell opens the camera. The selected
 * cell is framed.
 */
public class GalleryListAdapter extends BaseAdapter {

    private final Context context;
    private final Map<Integer, List<String>> photosByGroup;
    private final boolean needCamera;
    /**
     * Both setters only store the value; the grid changes only after the owner calls
     * notifyDataSetChanged.
     */
    private int groupIndex = 0;
    /**
     * -1 matches no position, so no cell is framed.
     */
    private int selectedPosition = -1;

    public GalleryListAdapter(Context context, Map<Integer, List<String>> photosByGroup, boolean needCamera) {
        this.context = context;
        this.photosByGroup = photosByGroup;
        this.needCamera = needCamera;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private List<String> photos() {
        // This is null until the group's list is in the map, and getCount then reports 0.
        return photosByGroup == null ? null : photosByGroup.get(groupIndex);
    }

    @Override
    public int getCount() {
        List<String> photos = photos();
        return photos == null ? 0 : photos.size();
    }

    @Override
    public String getItem(int position) {
        return photos().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the camera TextView and the thumbnail views in separate recycle
        // pools.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return needCamera && position == 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The column width is 0 before the grid has measured. The fallback is a third of the
        // screen width, e.g. 1080 px gives 360 px cells.
        int size = parent instanceof GridView ? ((GridView) parent).getColumnWidth() : 0;
        if (size <= 0) {
            size = context.getResources().getDisplayMetrics().widthPixels / 3;
        }
        if (getItemViewType(position) == 1) {
            // The instanceof check guards the reuse on top of the view type.
            TextView camera = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            camera.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            camera.setGravity(Gravity.CENTER);
            camera.setBackgroundResource(R.color.gallery_camera_tile);
            camera.setTextColor(0xFFFFFFFF);
            camera.setText(R.string.gallery_camera);
            return camera;
        }
        SimpleDraweeView thumb = convertView instanceof SimpleDraweeView
                ? (SimpleDraweeView) convertView : new SimpleDraweeView(context);
        thumb.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        boolean selected = position == selectedPosition;
        // The frame is 3 dp, e.g. round(3 × 2.75) = 8 px at density 2.75. The padding lets the
        // background colour show around the photo. Unselected cells reset both padding and
        // background, because recycled cells may still carry the frame.
        int frame = selected ? Math.round(3 * context.getResources().getDisplayMetrics().density) : 0;
        thumb.setPadding(frame, frame, frame, frame);
        thumb.setBackgroundResource(selected ? R.color.gallery_selected_frame : android.R.color.transparent);
        // Resizing to the cell size keeps full-size photos from being decoded just for a
        // thumbnail.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(getItem(position))))
                .setResizeOptions(new ResizeOptions(size, size))
                .build();
        // Passing the old controller lets Fresco reuse it for a recycled cell instead of building
        // a fresh one.
        thumb.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(thumb.getController())
                .setImageRequest(request)
                .build());
        return thumb;
    }
}
