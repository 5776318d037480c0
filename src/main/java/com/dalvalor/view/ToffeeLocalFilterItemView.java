/*
 * Shows one filter choice as a vertical layout of an icon, a check image and a title inflated from
 * a layout resource. bind fills the icon and the title from the bean and then calls select or
 * deselect. Those two methods switch the check's visibility, the title colour and the fake-bold
 * text together. The flag they keep is what isSelected reports.
 */
package com.dalvalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeFilterBean;

public class ToffeeLocalFilterItemView extends LinearLayout {
    private SimpleDraweeView iconView;
    public ImageView checkView;
    private TextView titleView;
    private boolean selected = false;

    public ToffeeLocalFilterItemView(Context context) {
        super(context);
        initView(context);
    }

    public ToffeeLocalFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ToffeeLocalFilterItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.toffee_local_filter_item, this);
        iconView = (SimpleDraweeView) findViewById(R.id.filter_icon);
        checkView = (ImageView) findViewById(R.id.filter_check);
        titleView = (TextView) findViewById(R.id.filter_title);
        // View.inflate with this as root attaches the inflated children to this layout, which is
        // then stacked vertically.
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setSelectCallback(SelectCallback callback) {
    }

    public void select() {
        selected = true;
        // Also sets the framework selected state, which the framework passes on to the child
        // views.
        setSelected(true);
        checkView.setVisibility(View.VISIBLE);
        titleView.setTextColor(getResources().getColor(R.color.toffee_filter_selected_text));
        titleView.getPaint().setFakeBoldText(true);
    }

    public void deselect() {
        selected = false;
        setSelected(false);
        checkView.setVisibility(View.GONE);
        titleView.setTextColor(getResources().getColor(R.color.toffee_filter_normal_text));
        titleView.getPaint().setFakeBoldText(false);
    }

    /**
     * A null bean only deselects, so the icon and title from the previous bind stay in place.
     */
    public void bind(ToffeeFilterBean d, boolean currentSelect) {
        if (d == null) {
            deselect();
        } else {

            FrescoImageLoader.getInstance().loadResource(iconView, d.mResId);
            titleView.setText(d.des);
            if (currentSelect) {
                select();
            } else {
                deselect();
            }
        }
    }

    /**
     * Returns the field kept by select and deselect, so a plain setSelected call from elsewhere
     * changes the view's selected state but not this result.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public interface SelectCallback {
        void setSelectedFilterId(String filterId);
    }

}
