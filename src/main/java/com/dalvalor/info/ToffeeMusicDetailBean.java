/*
 * Holds one music track's details, work counts, collection flag and share card; ShareBean is a
 * non-static inner class, so each instance needs an enclosing bean.
 */
package com.dalvalor.info;

public class ToffeeMusicDetailBean {
    public String img;
    public String musicid;
    public String title;
    public String duration;
    public String author;
    public String playurl;
    public String musicWorkCounts;
    public String musicWorkCountsDesc;
    public int is_collected;
    public ShareBean share;

    public class ShareBean {
        public String img;
        public String desc;
        public String url;
        public String title;
    }

}
