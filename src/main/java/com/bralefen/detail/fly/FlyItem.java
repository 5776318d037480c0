/*
 * Mutable holder for one scrolling message. The constructor sets only text and sender; FlyManager
 * fills the other public fields from a chat bean before queuing the item, and FlyItemView reads
 * them to choose layout, colors and text.
 */
package com.bralefen.detail.fly;

import com.bralefen.bean.AuchorBean;

public class FlyItem{

    public FlyItem(String text, AuchorBean sender){
        this.text = text;
        this.sender = sender;
    }

    public AuchorBean sender;
    public AuchorBean receiver;

    public String text;
    /**
     * Negative values -1, -2 and -3 select special renderings in FlyItemView; any other value gets
     * the normal sender styling.
     */
    public int type;
    public int chatType;

    public String url;
    public String coverUrl;
    public String videoId;

    public int songid;

    public String icon;
    public String color;

    /**
     * Queue priority in FlyManager.enqueue: 3 goes to the high queue, 2 to mid, and any other
     * value to low.
     */
    public int level;

    public String layout;

    public String toString(){
        return "FlyItem{" +
                "sender=" + sender +
                ", receiver=" + receiver +
                ", text='" + text + '\'' +
                ", type=" + type +
                ", chatType=" + chatType +
                ", url='" + url + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", videoId='" + videoId + '\'' +
                ", songid=" + songid +
                ", icon='" + icon + '\'' +
                ", color='" + color + '\'' +
                ", level=" + level +
                '}';
    }
}
