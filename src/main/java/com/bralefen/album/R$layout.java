package com.bralefen.album;

/**
 * Layout resource id; must match the generated resource table.
 */
public final class R$layout {
	
	public static final int layoutPrimary = 2131625404;
	
}
