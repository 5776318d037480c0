/*
 * Keeps chat text resolved from app string resources as static fields, along with a page size and
 * a message count limit. Each string is looked up once, when the class is first used, and stays
 * fixed after that.
 */
package com.bralefen.imchat.logic;

import com.bralefen.im.R;
import com.bralefen.utils.StringUtilsLite;

public class ImConst {
	/**
	 * Every string here is read through StringUtilsLite from a resource id. The value is taken
	 * during class initialization, not on each access.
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

	/**
	 * Reads the same resource as emojiTipText, so both fields hold identical text.
	 */
	public static final String emptyContentTipText = StringUtilsLite.getString(R.string.P);
	public static final String unsupportedTipText = StringUtilsLite.getString(R.string.h0);

	public static final String NETWORK_UNAVAILABLE_TIP = StringUtilsLite.getString(R.string.im_network_unavailable);
	public static final String NETWORK_ERROR_TIP = StringUtilsLite.getString(R.string.im_network_error);
	/** The same text, under the name the follow-list screens read. */
	public static final String NETWORK_ERROR_MSG = NETWORK_ERROR_TIP;
	public static final String SEND_FAILED_TIP = StringUtilsLite.getString(R.string.im_send_failed_reason);
	public static final String BLACKLISTED_TIP = StringUtilsLite.getString(R.string.im_blacklisted);
	public static final String KEFU_RECALL_TIP = StringUtilsLite.getString(R.string.im_kefu_recall);
	public static final String KEFU_TIEFU_TIP = StringUtilsLite.getString(R.string.im_kefu_tiefu);

	/** Conversations loaded per page of the message list. */
	public static final int PAGE_SIZE = 20;

	/**
	 * This is not final, so code at runtime can change the default of 500.
	 */
	public static int maxMessageCount = 500;

}
