/*
 * Keeps keyed views under one group visibility, while each view also remembers its own requested
 * visibility. While the group is VISIBLE, each request is applied at once. Hiding the group hides
 * every view, and showing it again reveals only the views whose own request is VISIBLE.
 */
package com.bralefen.constraint;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

public class ConstraintGroup {

	private View groupView;

	private SparseArray<View> views;

	private SparseIntArray visibilities;

	private int visibility;

	public ConstraintGroup(int visibility) {
		this.views = new SparseArray<View>();
		this.visibilities = new SparseIntArray();
		this.visibility = visibility;
	}

	/**
	 * The key must be added here before setViewVisibility uses it, because that method looks the
	 * view up by key.
	 */
	public void addView(View view, int key, int constraint) {
		this.views.put(key, view);
		this.visibilities.put(key, constraint);
	}

	public int getVisibility() {
		return visibility;
	}

	public void setViewVisibility(int key, int visibility) {
		this.visibilities.put(key, visibility);
		if (this.visibility == View.VISIBLE) {
			// Requests made while the group is hidden are only stored, and are applied when the
			// group is next shown.
			this.views.get(key).setVisibility(visibility);
		}
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
		if (this.groupView != null) {
			this.groupView.setVisibility(visibility);
		}
		if (visibility == View.VISIBLE) {
			int size = this.views.size();
			if (size > 0) {
				for (int i = 0; i < size; ++i) {
					View view = this.views.valueAt(i);
					if (view != null) {
						// Index i pairs the two sparse arrays, which holds while both contain the
						// same keys, as addView keeps them.
						if (this.visibilities.valueAt(i) == View.VISIBLE) {
							// Views whose own request is not VISIBLE keep their current state; for
							// example, a view requested GONE stays GONE.
							view.setVisibility(visibility);
						}
					}
				}
			}
		} else {
			int size = this.views.size();
			if (size > 0) {
				for (int i = 0; i < size; ++i) {
					View view = this.views.valueAt(i);
					if (view != null) {
						view.setVisibility(visibility);
					}
				}
			}
		}
	}

}
