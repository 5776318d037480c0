/*
 * Holds shared constants: string keys, integer limits and an enum of chat view types, with no
 * state or behavior of its own.
 */
package com.qihoo.qchatkit.config;

public class Constant {
	
	/**
	 * The two keys differ only in their orientation suffix, matching PORTRAIT and LANDSCAPE in
	 * ChatViewType.
	 */
	public static final String KeyHeightMark_PORTRAIT = "KeyHeightMark_PORTRAIT";
	public static final String KeyHeightMark_LANDSCAPE = "KeyHeightMark_LANDSCAPE";
	/**
	 * Java inlines static final primitives into callers at compile time, so code using these needs
	 * recompiling after a change.
	 */
	public static final int chat_face_heigh_min = 190;
	public static final int chat_face_heigh_min_min = 121;
	public static final int chat_face_one_height = 27;
	public static final String ACCOUNT_REMOVED = "account_removed";

	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

	/**
	 * Besides the two orientations there is a third value, PORTRAIT_VIEW, which a switch over this
	 * enum must also cover.
	 */
	public enum ChatViewType {
        PORTRAIT,
        LANDSCAPE,
        PORTRAIT_VIEW
    }


	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

	public static final String GROUP_USERNAME = "item_groups";

}
