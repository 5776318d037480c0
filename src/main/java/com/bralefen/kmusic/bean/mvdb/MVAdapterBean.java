/*
 * A recording record with an added isSelected flag, built by copying a stored MVDBBean's fields. A
 * new instance always starts unselected, so list state can be tracked apart from stored data.
 */
package com.bralefen.kmusic.bean.mvdb;

public class MVAdapterBean extends MVDBBean{
    public boolean isSelected = false;
    public MVAdapterBean(MVDBBean mvdbBean){
        this.id = mvdbBean.id;
        this.musicId = mvdbBean.musicId;
        this.musicName = mvdbBean.musicName;
        this.mvType = mvdbBean.mvType;
        this.mvName = mvdbBean.mvName;
        this.mvIconPath = mvdbBean.mvIconPath;
        this.mvLength = mvdbBean.mvLength;
        this.sdCardPath = mvdbBean.sdCardPath;
        this.createTime = mvdbBean.createTime;
        this.userID = mvdbBean.userID;
        this.liveid = mvdbBean.liveid;
        this.versionCode = mvdbBean.versionCode;
        this.content = mvdbBean.content;
        this.json = mvdbBean.json;
    }
}
