package com.bralefen.knightgroup.bean.event;

/**
 * Event bus message: the colonel removed the club's last member, so the settings screen behind
 * the member list closes.
 */
public class RemoveLastMemberBean {
}
