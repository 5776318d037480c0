package com.bralefen.imchat.logic;

import com.bralefen.im.R;
import com.bralefen.utils.StringUtilsLite;

public class ImConst {
	/**
	 * Each text is looked up once, when this class first loads, so it keeps the language in effect
	 * at that moment.
	 */
	public static final String defaultTipText = StringUtilsLite.getString(R.string.X);
	public static final String shareTipText = StringUtilsLite.getString(R.string.w0);

	public static final String followTipText = StringUtilsLite.getString(R.string.y0);
	public static final String recallTipText = StringUtilsLite.getString(R.string.x0);

	public static final String replyTipText = StringUtilsLite.getString(R.string.Y);
	public static final String remindMessageText = StringUtilsLite.getString(R.string.K);

	public static final String giftMessageText = StringUtilsLite.getString(R.string.t0);
	public static final String emojiTipText = StringUtilsLite.getString(R.string.P);

	public static final String invitationTipText = StringUtilsLite.getString(R.string.j0);
	public static final String blockedTipText = StringUtilsLite.getString(R.string.i0);

	public static final String systemTipText = StringUtilsLite.getString(R.string.C);

	public static final String emptyContentTipText = StringUtilsLite.getString(R.string.P);
	public static final String unsupportedTipText = StringUtilsLite.getString(R.string.h0);

	/**
	 * Not final, so other code can change this cap while the app runs.
	 */
	public static int maxMessageCount = 500;

}
