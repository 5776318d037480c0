/*
 * Looks up the icon and label views of an inflated item view once, so they can be kept and reused.
 */
package com.bralefen.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.baseui.R;

/**
 * Holder视图
 */
class Holder {

	ImageView icon;
	
	TextView label;

	public Holder(View convertView) {
		icon = (ImageView) convertView.findViewById(R.id.m3);
		label = (TextView) convertView.findViewById(R.id.n3);
	}
	
}
