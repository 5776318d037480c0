/*
 * Read-only view of a club group's status, id, name, times, members and display flag, implemented
 * by KnightGroupBusBean.
 */
package com.bralefen.bean.chat;

import java.util.List;

public interface KnightGroupBusBeanGetter {
    int getStatus();
    String getClubId();
    long getEndTime();
    long getTime();
    List<KnightGroupBusBean.Memeber> getMembers();
    boolean isDisplay();
    String getClubName();

}
