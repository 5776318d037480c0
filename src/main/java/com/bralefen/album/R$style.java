package com.bralefen.album;

/**
 * Style resource id; must match the generated resource table.
 */
public final class R$style {
	public static final int styleDefault = 2131952128;
}
