/*
 * Holds one Drawable in a public field, with no behavior.
 */
package com.bralefen.bean;

import android.graphics.drawable.Drawable;

public class BorderDrawableBean {
	public Drawable image;
}
