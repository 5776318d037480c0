/*
 * Holds the loaded drafts in one list that ToffeeBaseSwipeRefreshLayout fills through
 * onDataLoaded, and binds each draft to a row. Selection lives in each CameraInfo's mSelect flag,
 * not in the adapter. The editMode flag decides what a tap does: outside edit mode the listener
 * opens the draft; inside it the tap flips mSelect, redraws and reports the new state.
 * setEditMode, setAllSelected and the two selection checks all read or write those same per-draft
 * flags.
 */
package com.dalvalor.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvalor.R;
import com.dalvalor.db.CameraInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the draft list: each draft's cover, title, length and save time. Tapping a row opens
 * the draft; in edit mode rows show a check box and tapping one selects or unselects it.
 */
public class ToffeeDraftInfoAdapter extends RecyclerView.Adapter<ToffeeDraftInfoAdapter.DraftHolder>
        implements ToffeeBaseSwipeRefreshLayout.IDataAdapter<CameraInfo> {

    public interface IClickListener {
        void onItemClick(CameraInfo info);

        void onItemSelected(CameraInfo info);

        void onItemUnselected(CameraInfo info);
    }

    private final Context context;
    private final IClickListener listener;
    private final ArrayList<CameraInfo> items = new ArrayList<>();
    private boolean editMode;

    public ToffeeDraftInfoAdapter(Context context, IClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onDataLoaded(List<CameraInfo> infos, boolean append) {
        // A first page (append false) drops the old rows and later pages keep them; a null page
        // only redraws.
        if (!append) {
            items.clear();
        }
        if (infos != null) {
            items.addAll(infos);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made through it show only after a notify call.
     */
    public ArrayList<CameraInfo> getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Leaving edit mode unselects every draft. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            for (CameraInfo info : items) {
                info.mSelect = false;
            }
        }
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean selected) {
        for (CameraInfo info : items) {
            info.mSelect = selected;
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list counts as not all selected, while isNoneSelected returns true for it.
     */
    public boolean isAllSelected() {
        for (CameraInfo info : items) {
            if (!info.mSelect) {
                return false;
            }
        }
        return !items.isEmpty();
    }

    public boolean isNoneSelected() {
        for (CameraInfo info : items) {
            if (info.mSelect) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DraftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DraftHolder(LayoutInflater.from(context).inflate(R.layout.toffee_draft_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DraftHolder holder, int position) {
        final CameraInfo info = items.get(position);
        // A row without a cover path clears its image, so a recycled row doesn't keep the previous
        // draft's cover.
        if (!TextUtils.isEmpty(info.mImagePath)) {
            holder.cover.setImageURI(Uri.fromFile(new File(info.mImagePath)));
        } else {
            holder.cover.setImageURI((Uri) null);
        }
        holder.title.setText(info.mTitle);
        // The duration is in milliseconds and is cut to whole seconds: 125400 ms gives 125 s,
        // shown as 02:05. Lengths of 100 minutes or more widen the minutes field.
        long seconds = info.mVideoDuration / 1000;
        holder.duration.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        // mSaveTime is read as epoch milliseconds and formatted in the device's default time zone.
        holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(info.mSaveTime)));
        holder.select.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The check state is set even while the box is hidden, so it is already correct when edit
        // mode shows it.
        holder.select.setChecked(info.mSelect);
        // Each bind attaches a new listener that captures this row's draft, so a click acts on the
        // item the row shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing, and the selection is not toggled either.
                if (listener == null) {
                    return;
                }
                if (!editMode) {
                    listener.onItemClick(info);
                    return;
                }
                // The flag is flipped before the redraw so the check box shows the new state.
                // notifyDataSetChanged rebinds every row, not just this one.
                info.mSelect = !info.mSelect;
                notifyDataSetChanged();
                if (info.mSelect) {
                    listener.onItemSelected(info);
                } else {
                    listener.onItemUnselected(info);
                }
            }
        });
    }

    /**
     * Caches a row's child views, looked up once for each inflated row.
     */
    static class DraftHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView cover;
        final TextView title;
        final TextView duration;
        final TextView time;
        final CheckBox select;

        DraftHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.draft_item_cover);
            title = view.findViewById(R.id.draft_item_title);
            duration = view.findViewById(R.id.draft_item_duration);
            time = view.findViewById(R.id.draft_item_time);
            select = view.findViewById(R.id.draft_item_select);
        }
    }
}
