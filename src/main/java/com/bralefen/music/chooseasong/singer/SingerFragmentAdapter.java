/*
 * Binds the category list to rows that show a subcategory label and, for entries flagged first, a
 * group header with the category name. setData copies a non-empty list into the adapter's own list
 * and refreshes the view. Clicks on a label go through a per-row SingerAdapterOnclickListener,
 * kept as a view tag, which reports the category at the row's current position to the
 * FragmentListener.
 */
package com.bralefen.music.chooseasong.singer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.music.chooseasong.bean.SingerCatetory;
import com.bralefen.music.listener.FragmentListener;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

public class SingerFragmentAdapter extends BaseAdapter {

    private ArrayList<SingerCatetory>categories = new ArrayList<SingerCatetory>();
	private Context context;
	private FragmentListener listener = null;

    public SingerFragmentAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<SingerCatetory>list) {
		// A null or empty list is ignored, so the previous rows stay on screen.
		if (list == null || list.size() == 0) {
			return;
		}
        if(categories == null){
            categories = new ArrayList<SingerCatetory>();
        }
		categories.clear();
		categories.addAll(list);
		notifyDataSetChanged();
	}

	public void setListener(FragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the category.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

    /**
     * Scratch fields that hold only the current getView call's holder and listener.
     */
    private SingerHolder holder;
    private SingerAdapterOnclickListener onClickListener;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new SingerHolder();
			convertView = LinearLayout.inflate(context, R.layout.ahm, null);
            holder.header = (TextView)convertView.findViewById(R.id.dj9);
            holder.label = (TextView) convertView.findViewById(R.id.dj_);
			onClickListener = new SingerAdapterOnclickListener();

			convertView.setTag(holder);
			// The listener is stored under its own tag key, so it sits beside the holder tag on
			// the same view.
			convertView.setTag(R.id.dj_, onClickListener);
		}

		else {
			holder = (SingerHolder) convertView.getTag();
			onClickListener = (SingerAdapterOnclickListener) convertView.getTag(R.id.dj_);
		}

		if (onClickListener != null) {
			// A recycled row gets its new position here; a row reused from position 2 to 10 then
			// reports categories.get(10) when tapped.
			onClickListener.setPosition(position);
            holder.label.setOnClickListener(onClickListener);
		}

        SingerCatetory item = categories.get(position);
		// The header is shown only on the first entry of a group, but its text is set either way.
		if(item.first){
            holder.header.setVisibility(View.VISIBLE);
        }else{
            holder.header.setVisibility(View.GONE);
        }
        holder.header.setText(item.categoryName);
        holder.label.setText(item.subCategoryName);
		return convertView;
	}

	public static class SingerHolder {
        public TextView header;
        public TextView label;
    }

	public class SingerAdapterOnclickListener implements View.OnClickListener {

		/**
		 * Stays 0 until getView calls setPosition.
		 */
		private int position = 0;

		public void setPosition(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.dj_:
					if (listener != null) {
                        listener.onCategoryClick(categories.get(position));
					}
					break;
			}
		}
	};
}
