/*
 * Binds a list of filters into ToffeeLocalFilterItemView rows and tracks one selected filter by id
 * and position. A row shows as selected when its bean's filterId equals selectedFilterId, so
 * changing that id and calling notifyDataSetChanged moves the highlight. Taps, selectPosition and
 * setSelectedFilterId all update this state; taps and selectPosition also report the bean through
 * callBack, which must be set first.
 */
package com.dalvalor.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvalor.info.ToffeeFilterBean;

import java.util.List;

class ToffeeLocalVideoFilterAdapter extends RecyclerView.Adapter<ToffeeLocalVideoFilterAdapter.FilterViewHolder>
        implements ToffeeLocalFilterItemView.SelectCallback {

    private ToffeeLocalFilterItemView selectedView;
    private List<ToffeeFilterBean> filterBeans;
    private boolean userSelected;
    private String selectedFilterId;

    private CallBack callBack;

    private int selectedPosition = 0;


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Views are not rebound here; position must be a valid index into filterBeans.
     */
    public void selectPosition(int position) {
        ToffeeFilterBean filterBean = filterBeans.get(position);
        selectedFilterId = filterBean.filterId;
        selectedPosition = position;
        callBack.onFilterSelected(filterBean);
    }

    /**
     * The last bean with a matching id wins; no match, or an exception such as a null list, leaves
     * selectedPosition unchanged.
     */
    public void findPositionById(String filterId){
        try {
            for (int i = 0; i < filterBeans.size(); i++) {
                if (filterBeans.get(i).filterId.equals(filterId)){
                    selectedPosition = i;
                }
            }
        }catch (Exception e){
        }
    }

    public interface CallBack {
        void onFilterSelected(ToffeeFilterBean filterBean);
    }

    @Override public int getItemCount() {
        return filterBeans == null ? 0 : filterBeans.size();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        private ToffeeFilterBean filterBean;

        public FilterViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
        }

        public void bindFilter(ToffeeFilterBean filterBean) {
            this.filterBean = filterBean;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap on an unselected row selects and reports it; every tap rebinds all
                // rows so the old highlight clears.
                ToffeeLocalFilterItemView view = (ToffeeLocalFilterItemView) itemView;
                if (!view.isSelected()) {
                    view.select();
                    selectedView = view;
                    userSelected = true;
                    selectedFilterId = filterBean.filterId;
                    // indexOf returns the first equal bean, or -1 when none is found.
                    selectedPosition = filterBeans.indexOf(filterBean);
                    callBack.onFilterSelected(filterBean);
                }
                notifyDataSetChanged();
            }
        };
    }

    public void setFilters(List<ToffeeFilterBean> filterBeans) {
        this.filterBeans = filterBeans;
        notifyDataSetChanged();
    }

    public String getSelectedFilterId() {
        return selectedFilterId;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override public void onBindViewHolder(FilterViewHolder holder, int position) {
        ToffeeFilterBean filterBean = filterBeans.get(position);
        // Writes the holder's adapter position into the bean on every bind.
        filterBean.position = holder.getAdapterPosition();
        holder.bindFilter(filterBean);
        ToffeeLocalFilterItemView filterItemView = (ToffeeLocalFilterItemView) holder.itemView;
        filterItemView.bind(filterBean, TextUtils.equals(selectedFilterId, filterBean.filterId));
    }

    @Override public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ToffeeLocalFilterItemView view = new ToffeeLocalFilterItemView(parent.getContext());
        view.setSelectCallback(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        return new FilterViewHolder(view);
    }

    /**
     * Called back by item views through SelectCallback; the position is looked up before the id is
     * stored.
     */
    @Override public void setSelectedFilterId(String filterId) {
        findPositionById(filterId);
        selectedFilterId = filterId;
        notifyDataSetChanged();
    }
}
