package com.bralefen.pk.bean;

import java.util.List;

/**
 * A multi-link room as the "link_room" sync sends it: its id and its hosts.
 */
public class MultiLinkBean {
    public String link_room_id;
    public List<MemberBean> members;

    public boolean hasUser() {
        return members != null && !members.isEmpty();
    }

    public boolean hasUser(String uid) {
        return MemberBean.contains(members, uid);
    }
}
