// Stand-in for razerdp's PhotoContents (razerdp.github.com.widget): a grid of up to nine feed images (one image: full width).
package razerdp.github.com.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import razerdp.github.com.widget.adapter.PhotoContentsBaseAdapter;

public class PhotoContents extends ViewGroup {
    private static final int MAX_IMAGES = 9;

    /** Told which image was tapped (position -1: the grid outside the images, when setClickOutsideImages(true)). */
    public interface OnItemClickListener {
        void onItemClick(ImageView imageView, int position);
    }

    private PhotoContentsBaseAdapter adapter;
    private OnItemClickListener itemClickListener;
    private final PhotoContentsBaseAdapter.DataSetObserver observer = this::bindImages;
    private final int spacing;
    /** Width / height of a single image. */
    private float singleRatio = 1f;
    private boolean clickOutsideImages;
    private boolean reuseViews;
    private boolean singleFixedSize;

    public PhotoContents(Context context) {
        this(context, null);
    }

    public PhotoContents(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(3 * getResources().getDisplayMetrics().density);
        setOnClickListener(v -> {
            if (clickOutsideImages && itemClickListener != null) {
                itemClickListener.onItemClick(null, -1);
            }
        });
    }

    /** Keep the image views when the images change, handing them back as convertView. */
    public void setReuseViews(boolean reuse) {
        reuseViews = reuse;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setAdapter(PhotoContentsBaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        bindImages();
    }

    /** Taps outside the images reach the listener as position -1. */
    public void setClickOutsideImages(boolean clickOutside) {
        clickOutsideImages = clickOutside;
    }

    /** A single image keeps a square cell instead of the full width. */
    public void setSingleFixedSize(boolean fixedSize) {
        singleFixedSize = fixedSize;
        requestLayout();
    }

    /** Width / height of a single image. */
    public void setSingleAspectRatio(float ratio) {
        if (ratio > 0f) {
            singleRatio = ratio;
        }
    }

    /** Where each image is on the screen. */
    public List<Rect> getImageRects() {
        List<Rect> rects = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            Rect rect = new Rect();
            getChildAt(i).getGlobalVisibleRect(rect);
            rects.add(rect);
        }
        return rects;
    }

    private void bindImages() {
        int count = adapter == null ? 0 : Math.min(adapter.getCount(), MAX_IMAGES);
        List<ImageView> old = new ArrayList<>();
        if (reuseViews) {
            for (int i = 0; i < getChildCount(); i++) {
                old.add((ImageView) getChildAt(i));
            }
        }
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            final int position = i;
            final ImageView view = adapter.onCreateView(i < old.size() ? old.get(i) : null, this, i);
            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            });
            addViewInLayout(view, i, generateDefaultLayoutParams(), true);
            adapter.onBindData(i, view);
        }
        requestLayout();
        invalidate();
    }

    private int columns(int count) {
        return count == 1 ? 1 : (count == 2 || count == 4 ? 2 : 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int height = getPaddingTop() + getPaddingBottom();
        if (count == 1 && !singleFixedSize) {
            int h = Math.round(inner / singleRatio);
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            height += h;
        } else if (count > 0) {
            int cell = cellSize(inner);
            int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
            int rows = (count + columns(count) - 1) / columns(count);
            height += rows * cell + (rows - 1) * spacing;
        }
        setMeasuredDimension(width, height);
    }

    private int cellSize(int inner) {
        // cells are a third of the width, also when there are two columns
        return (inner - 2 * spacing) / 3;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int columns = columns(count);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % columns) * (child.getMeasuredWidth() + spacing);
            int top = getPaddingTop() + (i / columns) * (child.getMeasuredHeight() + spacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
