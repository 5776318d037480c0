package com.bralefen.chip;

import com.bralefen.bean.RenqiRedPacketInfo;

/**
 * One chip gift dropped into a room (from the 144 chat message) or one shared red packet drawn by
 * the same container. The daily_get_* values are the server's daily caps that the container
 * checks against its local record; delay_min/delay_max bound the random delay in seconds.
 */
public class ChipGiftBean {
    public String appid;
    /** the anchor's uid */
    public String uid;
    public String roomid;
    public String ts_id;
    public String chip_icon;
    public int chip_icon_width;
    public int chip_icon_height;
    public int daily_get_total;
    public int daily_get_anchor_total;
    public int daily_get_room_total;
    public int delay_min;
    public int delay_max;
    public ChipGiftAnimation animation;

    /** filled on the tap that opens the gift: touch point and icon size as screen fractions */
    public float touchPointX;
    public float touchPointY;
    public float iconWidth;
    public float iconHeight;

    public boolean isRedPacket;
    public RenqiRedPacketInfo renqiRedPacketInfo;

    @Override
    public String toString() {
        return "ChipGiftBean{appid=" + appid + ", uid=" + uid + ", roomid=" + roomid + ", ts_id=" + ts_id
                + ", chip_icon=" + chip_icon + ", daily_get_total=" + daily_get_total
                + ", daily_get_anchor_total=" + daily_get_anchor_total + ", daily_get_room_total=" + daily_get_room_total
                + ", delay_min=" + delay_min + ", delay_max=" + delay_max + ", animation=" + animation + '}';
    }
}
