/*
 * Declares a click listener whose four methods each throw NullPointerException as soon as they are
 * called.
 */
package com.bralefen.live.tips;

import android.view.View;

public class ProomLinkTips implements View.OnClickListener {

	public void show() {
		throw null;
	}

	public boolean isLinkEnabled() {
		throw null;
	}

	public void handleLink() {
		throw null;
	}

	@Override
	public void onClick(View v) {
		throw null;
	}
}
