/*
 * Contract for a list that refreshes from its header and loads more from its footer, with on/off
 * switches for each end. It also holds timing settings for the minimum refresh time, finish stay
 * time and scroll-back time, and registers callbacks defined in RefreshAbsListView.
 */
package com.qihoo.qchatkit.view;

public interface Refresh {
    void setHeaderRefreshFinish(boolean success);

    void setFooterRefreshFinish();

    void refreshByClick();

    void setFooterRefreshNoMore(boolean noMore);

    void setShowFooterIgnoreAnyCase(boolean showFooter);

    int getFinishStayTime();

    void setFinishStayTime(int finishMinTime);

    boolean getFooterRefreshEnable();

    void setFooterRefreshEnable(boolean enable);

    boolean getHeaderRefreshEnable();

    void setHeaderRefreshEnable(boolean enable);

    int getRefreshMinTime();

    void setRefreshMinTime(int refreshMinTime);

    int getScrollBackTime();

    void setScrollBackTime(int scrollBackTime);

    void setFirstPullCallBackInterface(RefreshAbsListView.FirstPullCallBackInterface firstPullCallBackInterface);

    void setOnRefreshListener(RefreshAbsListView.OnRefreshListener listener);

    void setOnTouchGestureMode(RefreshAbsListView.OnTouchGestureMode mode);

}
