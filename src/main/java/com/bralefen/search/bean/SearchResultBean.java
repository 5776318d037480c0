/*
 * Describes one row of a search result list. itemType says what kind of row it is, and the other
 * fields hold that row's title, topic text, user, public room, live or replay.
 */
package com.bralefen.search.bean;

import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;

public class SearchResultBean {
	/**
	 * Distinct codes from 0 to 13. Most content kinds have a paired code for their "more" row,
	 * such as ITEM_TYPE_USER 2 and ITEM_TYPE_MORE_USER 3.
	 */
	public final static int ITEM_TYPE_INVALID = 0;
	public final static int ITEM_TYPE_GROUP_TITLE = 1;
	public final static int ITEM_TYPE_USER = 2;
	public final static int ITEM_TYPE_MORE_USER = 3;
	public final static int ITEM_TYPE_VIDEO = 4;
	public final static int ITEM_TYPE_FOOTER = 5;
	
	public final static int ITEM_TYPE_PUBLIC_ROOM = 6;
	public final static int ITEM_TYPE_MORE_PUBLIC_ROOM = 7;
	
	public final static int ITEM_TYPE_VIDEO_LIVE = 8;
	public final static int ITEM_TYPE_VIDEO_LIVE_MORE = 9;
	
	public final static int ITEM_TYPE_VIDEO_REPLAY = 10;
	public final static int ITEM_TYPE_VIDEO_REPLAY_MORE = 11;
	
	public final static int ITEM_TYPE_TOPIC = 12;
	public final static int ITEM_TYPE_TOPIC_MORE = 13;
	
	
	/**
	 * A new row starts as ITEM_TYPE_INVALID until a type is assigned.
	 */
	public int itemType = ITEM_TYPE_INVALID;
	public String title;
	public String topic;
	
	
	
	public AuchorBean auchor;
	public AnchorProomBean publicRoom;

	public BaseFocusFeed lives;
	public BaseFocusFeed replay;
	
}
