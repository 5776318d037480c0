package com.bralefen.proom.virtualview;

/** A group that keeps the selection background made among its children. */
public interface ISelectBgContainer {
    void setSelectBgView(ProomSelectBgView selectBgView);
}
