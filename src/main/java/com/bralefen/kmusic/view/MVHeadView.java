/*
 * Inflates layout a_9 into this horizontal container when the view is constructed from code.
 */
package com.bralefen.kmusic.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvavan.kuaiya.R;

public class MVHeadView extends LinearLayout {

	private View contentView;

	public MVHeadView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		contentView = inflate(context, R.layout.a_9, this);

		LinearLayout layoutSinger = (LinearLayout) contentView.findViewById(R.id.cd4);
	}

}
