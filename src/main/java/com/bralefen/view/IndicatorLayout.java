/*
 * Wraps the single child declared in XML in a panel with a background drawable and adds an arrow
 * image beside one side of that panel. After inflation, onFinishInflate detaches the child, and
 * buildLayout nests it in a new RelativeLayout container. buildLayout then adds the container and
 * an ImageView arrow to this view, using RelativeLayout rules chosen from arrowSide, arrowAlign
 * and arrowOffset. The setters only store values; refresh rebuilds the children with the current
 * settings.
 */
package com.bralefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.baseui.R;
import com.bralefen.utils.DisplayUtils;

public class IndicatorLayout extends RelativeLayout {
    //面板，所有要展示的view
    private RelativeLayout container;
    //箭头图标
    private ImageView indicatorView;

    // 箭头偏移量
    private int arrowOffset;

    /**
     * Side that holds the arrow: 0 left, 1 top, 2 right, 3 bottom. With any other value
     * buildLayout adds neither the arrow nor the panel to this view.
     */
    private int arrowSide;
    /**
     * Position of the arrow along its side. 4 centres it. 3 aligns it to the panel's bottom on the
     * left and right sides, and 2 aligns it to the panel's right edge on the top and bottom sides.
     * -1, or 1 on the left and right sides, or 0 on the top and bottom sides, offsets it from the
     * top or left edge. Any other value leaves it at the start edge with no margin.
     */
    private int arrowAlign = -1;

    //面板内要展示的view
    private View contentView;
    /**
     * Panel background. Field initialisers run after the superclass constructor, so getResources
     * is already usable here.
     */
    private Drawable indicatorDrawable = getResources().getDrawable(R.drawable.indicator_panel_bg);
    //箭头图标
    private int rightArrowRes = R.drawable.indicator_right;
    private int leftArrowRes = R.drawable.indicator_left;
    private int topArrowRes = R.drawable.indicator_top;
    private int bottomArrowRes = R.drawable.indicator_bottom;

    /**
     * Arrow size in pixels: 9 by 5 dp unless it is set in XML or through setArrowSize.
     */
    private int arrowWidth = DisplayUtils.dp2px(9.0F);
    private int arrowHeight = DisplayUtils.dp2px(5.0F);

    public IndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Visits only the attributes actually set in XML, so each unset one keeps its field
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorLayout, defStyleAttr, 0);
        try {
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.IndicatorLayout_arrowSide) {
                    setArrowSide(a.getInt(attr, 0));
                } else if (attr == R.styleable.IndicatorLayout_arrowAlign) {
                    setArrowAlign(a.getInt(attr, -1));
                } else if (attr == R.styleable.IndicatorLayout_arrowOffset) {
                    setArrowOffset(a.getDimensionPixelSize(attr, 0));
                } else if (attr == R.styleable.IndicatorLayout_indicatorDrawable) {
                    setIndicatorDrawable(a.getDrawable(attr));
                } else if (attr == R.styleable.IndicatorLayout_leftArrowRes) {
                    setLeftArrowRes(a.getResourceId(attr, R.drawable.indicator_left));
                } else if (attr == R.styleable.IndicatorLayout_rightArrowRes) {
                    setRightArrowRes(a.getResourceId(attr, R.drawable.indicator_right));
                } else if (attr == R.styleable.IndicatorLayout_topArrowRes) {
                    setTopArrowRes(a.getResourceId(attr, R.drawable.indicator_top));
                } else if (attr == R.styleable.IndicatorLayout_bottomArrowRes) {
                    setBottomArrowRes(a.getResourceId(attr, R.drawable.indicator_bottom));
                } else if (attr == R.styleable.IndicatorLayout_arrowWidth) {
                    arrowWidth = a.getDimensionPixelSize(attr, 9);
                } else if (attr == R.styleable.IndicatorLayout_arrowHeight) {
                    arrowHeight = a.getDimensionPixelSize(attr, 5);
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs in finally, so the TypedArray is recycled even when reading fails; an exception
            // skips the remaining attributes.
            a.recycle();
        }
    }

    /**
     * contentView must be set and have no parent, because it is added to the new container. For
     * the left and top sides the arrow comes before the panel in child order; for the right and
     * bottom sides it comes after.
     */
    private void buildLayout() {
        container = new RelativeLayout(getContext());
        container.setId(R.id.indicator_container);
        container.setBackgroundDrawable(indicatorDrawable);
        // Keeps the params the child was inflated with, so any sizes and margins it declared carry
        // over into the container.
        LayoutParams contentLP = (LayoutParams) contentView.getLayoutParams();
        container.addView(contentView, contentLP);
        LayoutParams containerLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorView = new ImageView(getContext());
        indicatorView.setScaleType(ImageView.ScaleType.FIT_XY);
        indicatorView.setId(R.id.indicator_arrow);
        // FIT_XY stretches the arrow image to exactly arrowWidth × arrowHeight.
        LayoutParams indicatorLP = new LayoutParams(arrowWidth, arrowHeight);
        switch (arrowSide) {
            case 0: // 箭头在左侧
                // arrowOffset is where the arrow's centre should sit. Subtracting half the arrow
                // height gives its top margin, floored at 0. Example: offset 30 px and height 10
                // px give a margin of 25, so the arrow spans 25 to 35.
                int topOffset = arrowOffset - arrowHeight / 2;
                topOffset = topOffset < 0 ? 0 : topOffset;
                indicatorView.setImageResource(leftArrowRes);
                addView(indicatorView, 0, indicatorLP);
                addView(container, 1, containerLP);
                // These rules are added after addView. The same params objects were passed in, so
                // the rules still take effect at the next layout pass.
                containerLP.addRule(RIGHT_OF, R.id.indicator_arrow);
                switch (arrowAlign) {
                    case 4: { // 居中
                        indicatorLP.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
                        break;
                    }
                    case 3: { // 底部对齐
                        indicatorLP.addRule(ALIGN_BOTTOM, R.id.indicator_container);
                        // With bottom alignment, the same offset is measured up from the panel's
                        // bottom edge.
                        indicatorLP.setMargins(0, 0, 0, topOffset);
                        break;
                    }
                    case 1:
                    case -1: {
                        indicatorLP.setMargins(0, topOffset, 0, 0);
                        break;
                    }
                }
                break;
            case 1: // 箭头在上方
                // Uses the same centring along the width: an offset of 30 px with a 9 px arrow
                // gives 30 − 4 = 26.
                int leftOffset = arrowOffset - arrowWidth / 2;
                leftOffset = leftOffset < 0 ? 0 : leftOffset;
                indicatorView.setImageResource(topArrowRes);
                addView(indicatorView, 0, indicatorLP);
                addView(container, 1, containerLP);
                containerLP.addRule(BELOW, R.id.indicator_arrow);
                switch (arrowAlign) {
                    case 4: { // 居中
                        indicatorLP.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        break;
                    }
                    case 2: { // 右侧对齐
                        indicatorLP.addRule(ALIGN_RIGHT, R.id.indicator_container);
                        // With right alignment, the offset is measured in from the panel's right
                        // edge.
                        indicatorLP.setMargins(0, 0, leftOffset, 0);
                        break;
                    }
                    case 0:
                    case -1: {
                        indicatorLP.setMargins(leftOffset, 0, 0, 0);
                        break;
                    }
                }
                break;
            case 2: // 箭头在右侧
                // topOffset and leftOffset are declared in cases 0 and 1. A switch body is one
                // scope, so cases 2 and 3 reuse them by assignment.
                topOffset = arrowOffset - arrowHeight / 2;
                topOffset = topOffset < 0 ? 0 : topOffset;
                indicatorView.setImageResource(rightArrowRes);
                addView(container, 0, containerLP);
                addView(indicatorView, 1, indicatorLP);
                // The panel is added first, and the arrow is placed to its right.
                indicatorLP.addRule(RIGHT_OF, R.id.indicator_container);
                switch (arrowAlign) {
                    case 4: { // 居中
                        indicatorLP.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
                        break;
                    }
                    case 3: { // 底部对齐
                        indicatorLP.addRule(ALIGN_BOTTOM, R.id.indicator_container);
                        indicatorLP.setMargins(0, 0, 0, topOffset);
                        break;
                    }
                    case 1:
                    case -1: {
                        indicatorLP.setMargins(0, topOffset, 0, 0);
                        break;
                    }
                }
                break;
            case 3: // 箭头在下方
                leftOffset = arrowOffset - arrowWidth / 2;
                leftOffset = leftOffset < 0 ? 0 : leftOffset;
                indicatorView.setImageResource(bottomArrowRes);
                addView(container, 0, containerLP);
                addView(indicatorView, 1, indicatorLP);
                // The arrow sits below the panel, and alignment works as in the top case.
                indicatorLP.addRule(BELOW, R.id.indicator_container);
                switch (arrowAlign) {
                    case 4: { // 居中
                        indicatorLP.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        break;
                    }
                    case 2: { // 右侧对齐
                        indicatorLP.addRule(ALIGN_RIGHT, R.id.indicator_container);
                        indicatorLP.setMargins(0, 0, leftOffset, 0);
                        break;
                    }
                    case 0:
                    case -1: {
                        indicatorLP.setMargins(leftOffset, 0, 0, 0);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * This setter and the ones below only store values; call refresh for them to take effect after
     * inflation.
     */
    public void setArrowAlign(int align) {
        this.arrowAlign = align;
    }
    public void setArrowOffset(int offset) {
        this.arrowOffset = offset;
    }
    /**
     * Both sizes are in pixels.
     */
    public void setArrowSize(int arrowWidth, int arrowHeight) {
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
    }

    public void setBottomArrowRes(int bottomArrowRes) {
        this.bottomArrowRes = bottomArrowRes;
    }
    public void setArrowSide(int side) {
        this.arrowSide = side;
    }
    public void setLeftArrowRes(int res) {
        this.leftArrowRes = res;
    }
    public void setIndicatorDrawable(Drawable drawable) {this.indicatorDrawable = drawable;}
    public void setRightArrowRes(int res) {
        this.rightArrowRes = res;
    }
    public void setTopArrowRes(int res) {
        this.topArrowRes = res;
    }

    /**
     * Valid only after inflation, since container is first created there. Emptying the old
     * container detaches contentView, which buildLayout then adds to a fresh container; adding it
     * while it still has a parent would throw.
     */
    public void refresh(){
        removeAllViews();
        container.removeAllViews();
        buildLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Exactly one XML child is required; it becomes the panel's content.
        if (getChildCount() != 1) {
            throw new RuntimeException("should be only one child");
        }

        contentView = getChildAt(0);
        // Detached so that buildLayout can add it to the container.
        removeViewAt(0);
        buildLayout();
    }
}
