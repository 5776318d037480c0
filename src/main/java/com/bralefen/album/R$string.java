package com.bralefen.album;

/**
 * String resource ids; must match the generated resource table.
 */
public final class R$string {

	public static final int stringFirst = 2131889523;
	
	public static final int stringSecond = 2131889532;
	
	public static final int stringThird = 2131889540;

}
