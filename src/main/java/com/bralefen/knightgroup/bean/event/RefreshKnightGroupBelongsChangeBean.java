package com.bralefen.knightgroup.bean.event;

/**
 * Event bus message: a setting of the user's knight group changed (name, notice, join condition);
 * the list of groups the user belongs to reloads.
 */
public class RefreshKnightGroupBelongsChangeBean {
}
