/*
 * Builds the editor's filter panel. The constructor reads the filter folder through loadFilters,
 * adds one tappable text item per filter and makes the button toggle the list. Taps are reported
 * to the listener from setFilterListener, which is read at tap time, so it may be set after
 * construction; release drops it and the items.
 */
package com.dalvalor.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvalor.R;
import com.dalvalor.info.ToffeeFilterBean;
import com.dalvalor.utils.ToffeeFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's filter panel (under the root view): its button opens and closes a row of the
 * filters unpacked in the filter folder (one folder each, "no_filter" first); a tap picks one.
 */
public class ToffeeVideoEditingFilterControl implements View.OnClickListener {
    /**
     * Callbacks of the panel; the two panel calls carry the duration in milliseconds.
     */
    public interface VideoFilterListener {
        void onFilterSelected(ToffeeFilterBean filter);

        void onPanelShowing(int duration);

        void onPanelHiding(int duration);
    }

    private static final int PANEL_ANIMATION_MS = 300;

    private final ViewGroup mFilterList;
    private VideoFilterListener mListener;

    public ToffeeVideoEditingFilterControl(Activity activity, View rootView) {
        mFilterList = rootView.findViewById(R.id.filter_list);
        rootView.findViewById(R.id.filter_button).setOnClickListener(this);
        for (final ToffeeFilterBean filter : loadFilters()) {
            TextView item = new TextView(activity);
            item.setText(filter.des);
            item.setTextColor(0xFFFFFFFF);
            item.setPadding(24, 24, 24, 24);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onFilterSelected(filter);
                    }
                }
            });
            mFilterList.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private static List<ToffeeFilterBean> loadFilters() {
        List<String> names = new ArrayList<>();
        names.add("no_filter");
        // Only folders count; listFiles gives null when the folder can't be listed, leaving just
        // no_filter. Sorting by path fixes the order across runs, so folders warm and cool become
        // no_filter, cool, warm.
        File[] dirs = new File(ToffeeFileUtils.getFilterDir()).listFiles(File::isDirectory);
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                // A folder named no_filter is skipped so it isn't listed twice.
                if (!names.contains(dir.getName())) {
                    names.add(dir.getName());
                }
            }
        }
        List<ToffeeFilterBean> filters = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            ToffeeFilterBean filter = new ToffeeFilterBean();
            // Ids and positions follow the list index: in the example above cool gets filter1 and
            // position 1.
            filter.filterId = "filter" + i;
            filter.assetName = names.get(i);
            filter.des = names.get(i);
            filter.position = i;
            filters.add(filter);
        }
        return filters;
    }

    public void setFilterListener(VideoFilterListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any state but VISIBLE (GONE or INVISIBLE) counts as hidden, so the tap shows the list;
        // the switch is immediate, and the duration is only passed to the listener.
        boolean show = mFilterList.getVisibility() != View.VISIBLE;
        mFilterList.setVisibility(show ? View.VISIBLE : View.GONE);
        if (mListener != null) {
            if (show) {
                mListener.onPanelShowing(PANEL_ANIMATION_MS);
            } else {
                mListener.onPanelHiding(PANEL_ANIMATION_MS);
            }
        }
    }

    public void release() {
        mListener = null;
        mFilterList.removeAllViews();
    }
}
