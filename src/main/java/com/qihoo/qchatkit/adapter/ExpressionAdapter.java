/*
 * ArrayAdapter whose strings are names of drawable resources in the app package, each shown as an
 * image in a recycled row. getView reuses the convert view when one is given and resolves the name
 * to a resource id every time a row is displayed.
 */
package com.qihoo.qchatkit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.qihoo.qchatkit.R;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<String> {
	
	Context context;
	private List<String> list;

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.list = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if(view == null){
			// Inflated with no parent, so only a view that arrives as convertView is reused;
			// otherwise a new row is built.
			view = View.inflate(getContext(), R.layout.row_expression, null);
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.iv_expression);
		String key = list.get(position);

		// getIdentifier looks the name up at run time among drawables; a name with no matching
		// drawable gives id 0.
		imageView.setImageResource(getContext().getResources().getIdentifier(key, "drawable", getContext().getPackageName()));

		return view;
	}

	@Nullable
	@Override
	public String getItem(int position) {

		// Reads the list kept from the constructor, the same list handed to the superclass.
		return list.get(position);
	}
}
