package com.bralefen.album;

/**
 * Resource ids for this package; the values must match the generated resource table.
 */
public final class R$id {
	public static final int idFirst = 2131363885;
	public static final int idSecond = 2131363886;
	
	public static final int idThird = 2131365009;
    
}
