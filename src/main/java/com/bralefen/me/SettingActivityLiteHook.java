/*
 * Hides a fixed list of views in a given activity by setting each to GONE.
 */
package com.bralefen.me;

import android.app.Activity;
import android.view.View;

import com.ixvavan.kuaiya.R;

class SettingActivityLiteHook {
	static void hideViews(Activity activity) {
		for (int id : hiddenViewIds) {
			// findViewById returns null for an id absent from the layout, so such an id throws
			// NullPointerException here.
			activity.findViewById(id).setVisibility(View.GONE);
		}
	}

	private final static int[] hiddenViewIds = {
		R.id.anm,
		R.id.c3,
		R.id.a96,
		R.id.bm_,
		R.id.bma,
		R.id.a98,
		R.id.a97,
		R.id.a95,
		R.id.bnk,
		R.id.bou,
		R.id.btc,
		R.id.bm6,
		R.id.dxd,
		R.id.c9i,
		R.id.btd,
		R.id.bp7,
		R.id.bqm,
		R.id.bqn,
		R.id.anm,
		R.id.e9m,
	};
	
}
