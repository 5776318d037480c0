package com.bralefen.main.message.playwith.info;

import com.bralefen.network.HttpConstant;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The play-with skill cards of a user (POST uid): each card a skill and, while one runs, the order
 * with its end time in server seconds (BaseBean's time, the answer's, is the server's now).
 */
public class PlayWithCardInfo extends BaseBean {

    public static final String URL = "https://" + HttpConstant.HOST + "/playwith/cards";

    public List<ListBean> list;

    public static class ListBean {
        public Skill skill;
        public Order order;
    }

    public static class Skill {
        public String id;
        public String name;
        public String icon;
        public String price;
        /** Page of the skill (order screen). */
        public String schema;
        /** Page of the skill opened inside a room. */
        public String schema_room;
    }

    public static class Order {
        public long end_at;
        /** When the order ends on this device's clock (ms), set when the card is loaded. */
        public transient long mLocalEndTime;
    }
}
