/*
 * Shows picked photos as a grid of square cells, four per row, followed by an add button while
 * fewer than nine photos are given. setPhotos rebuilds all the cells, onMeasure sizes each cell
 * from the width, and onLayout places the cells row by row with a fixed gap. Delete and add taps
 * go to an OnStateChangeListener. The add button is found by its id, so getPhotoCount and the
 * delete handler can tell it apart from photo cells.
 */
package com.bralefen.picturecreate.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ViewUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

public class PickPhotoGroup extends FrameLayout {

    private OnStateChangeListener stateListener;

    public interface OnStateChangeListener {
        void onPhotoRemoved(int index, PhotoItem item);
        void onAddClicked();
    }

    /**
     * Gap between cells both across and down: 2 dp, converted to pixels once when the view is
     * built.
     */
    private int itemSpacing = DisplayUtils.dpToPx(2.0F);

    public PickPhotoGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PickPhotoGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children layout, Group's size
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int restWidth = getMeasuredWidth();

        int x = getPaddingLeft();
        int y = getPaddingTop();
        int itemWidth;
        int itemHeight;
        View child;
        for (int i = 0; i < count; ++i) {
            child = getChildAt(i);
            itemWidth = child.getMeasuredWidth();
            itemHeight = child.getMeasuredHeight();
            child.layout(x, y, x + itemWidth, y + itemHeight);
            // restWidth tracks the room left in the row, and the first cell also subtracts the
            // left padding. For example, a width of 400, padding of 10 and 95 px cells leave 295
            // after the first cell.
            restWidth -= (i == 0 ? (getPaddingLeft() + itemWidth) : (itemWidth + itemSpacing));
            x += (itemWidth + itemSpacing);

            // After the fourth cell of a row, or when no room is left for another gap, wraps to a
            // new row at the left padding.
            if (restWidth <= itemSpacing || (i + 1) % 4 == 0) {
                restWidth = getMeasuredWidth();
                x = getPaddingLeft();
                y += (itemHeight + itemSpacing);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        // Three gaps sit between four cells. A width of 1000 with no padding and a gap of 4 gives
        // (1000 - 12) / 4 = 247 px per cell. The add button is measured as a cell too.
        int itemWSize = (wSize - this.getPaddingLeft() - this.getPaddingRight() - itemSpacing * 3) / 4;
        int itemWSpec = MeasureSpec.makeMeasureSpec(itemWSize, wMode);
        int count = getChildCount();

        // Rows round up. With the figures above, 5 children (the add button included) make 2 rows
        // and a height of 2 * 247 + 4.
        int rows = count / 4 + (count % 4 == 0 ? 0 : 1);
        // Padding is included in the height.
        int hSize = itemWSize * rows + itemSpacing * (rows - 1) + getPaddingTop() + getPaddingBottom();

        for (int i = 0; i < count; ++i) {
            // Using the same spec for both dimensions makes every cell square.
            getChildAt(i).measure(itemWSpec, itemWSpec);
        }

        setMeasuredDimension(wSize, hSize);
    }

    private void addAddButton() {
        ImageView addBtn = new ImageView(getContext());
        // This id marks the add button for getPhotoCount and the delete handler, which look it up
        // instead of keeping a reference to it.
        addBtn.setId(R.id.alh);
        addBtn.setPadding(0, DisplayUtils.dpToPx(10.0F), DisplayUtils.dpToPx(10.0F),0);
        addBtn.setImageResource(com.qihoo.qchatkit.R.drawable.publish_tianjia);
        this.addView(addBtn);
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null==stateListener) {
                    return;
                }
                stateListener.onAddClicked();
            }
        });
    }

    /**
     * Recreates the group from the items.
     * Adds an add-photo button when size < 9.
     * If size < 2 hides the delete button.
     */
    public void setPhotos(@NonNull ArrayList<PhotoItem> items) {
        if(this.getChildCount() > 0){
            this.removeAllViews();
        }
        // A null list is accepted despite the annotation; it gives no photo cells, just the add
        // button.
        int count = items != null ? items.size() : 0;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int i = 0;
        View item;
        View deleteBtn;
        while (i < count) {
            item = inflater.inflate(R.layout.ac6, this, false);
            this.addView(item);
            PhotoItem photo = items.get(i);
            // A null entry still gets a cell, but with no image and no delete wiring.
            if (null != photo) {
                GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                        .setRoundingParams(RoundingParams.fromCornersRadius(DisplayUtils.dpToPx(4.0F)))
                        .build();
                SimpleDraweeView image = (SimpleDraweeView) item.findViewById(com.qihoo.qchat.R.id.image);
                image.setHierarchy(hierarchy);
                // A non-empty copyPath is used in preference to the item's original URI.
                if (TextUtils.isEmpty(photo.copyPath)) {
                    ViewUtils.loadUri(image, photo.imageUri);
                } else {
                    ViewUtils.loadPath(image, photo.copyPath);
                }
                deleteBtn = item.findViewById(R.id.abm);
                // With a single photo the delete button is hidden, so this button can never remove
                // the last photo.
                if (count < 2) {
                    deleteBtn.setVisibility(GONE);
                } else {
                    deleteBtn.setVisibility(VISIBLE);
                    deleteBtn.setOnClickListener(new OnDeleteClickListener(item, photo));
                }
            }
            ++i;
        }
        // With nine or more photos no add button is appended.
        if(count<9){
            addAddButton();
        }
        requestLayout();
    }

    public int getPhotoCount() {
        int count=getChildCount();
        // The add button is subtracted when present: 3 photos plus the button make 4 children and
        // a count of 3.
        if(findViewById(R.id.alh)!=null){
           count-=1;
        }
        return count;
    }


    /**
     * Holds its own cell view rather than an index, so it still removes the right cell after
     * earlier cells have been removed.
     */
    class OnDeleteClickListener implements OnClickListener {
        View itemView;
        PhotoItem photoItem;

        OnDeleteClickListener(View itemView, PhotoItem item) {
            this.itemView = itemView;
            this.photoItem = item;
        }

        @Override
        public void onClick(View v) {
            removeView(itemView);
            if (null != stateListener) {
                stateListener.onPhotoRemoved(0, photoItem);
            }
            // Brings the add button back when the grid was full. For example, deleting one of nine
            // photos adds it again.
            if(findViewById(R.id.alh)==null){
                addAddButton();
            }
            // The add button is present by this point, so fewer than 3 children means one photo is
            // left. That photo is the first child, and its delete button is hidden, matching what
            // setPhotos does.
            if (getChildCount() >= 3) {
                return;
            }
            getChildAt(0).findViewById(R.id.abm).setVisibility(GONE);
        }
    }

    public void setStateListener(OnStateChangeListener stateListener) {
        // A null listener is ignored, so once a listener is set it cannot be cleared here.
        if(null==stateListener){
            return;
        }
        this.stateListener = stateListener;
    }
}
