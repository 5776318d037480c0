/*
 * Holds one page of music entries: total and start describe the paging, and list and toplist hold
 * the entries. ListBean is the per-track record that ToffeeMusicItemBean copies from, with private
 * fields behind getters and setters.
 */
package com.dalvalor.info;

import java.util.List;

public class ToffeeMusicItemListBean {

    private int total;
    private int start;
    private List<ListBean> list;
    private List<ListBean> toplist;

    /**
     * Returns the stored list itself, so changes the caller makes show up in this bean.
     */
    public List<ListBean> getList() {
        return list;
    }

    public int getStart() {
        return start;
    }

    /**
     * toplist has this getter but no matching setter in this class.
     */
    public List<ListBean> getTopList() {
        return toplist;
    }
    public int getTotal() {
        return total;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Per-track record; is_collected is an int flag that isCollected turns into a boolean.
     */
    public static class ListBean {
        private String musicid;
        private String img;
        private String title;
        private String duration;
        private String author;
        private String playurl;
        private int is_collected;

        public String getMusicid() {
            return musicid;
        }

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getDuration() {
            return duration;
        }

        public String getAuthor() {
            return author;
        }

        public String getPlayurl() {
            return playurl;
        }

        public int getIs_collected() {
            return is_collected;
        }

        public void setMusicid(String musicid) {
            this.musicid = musicid;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setPlayurl(String playurl) {
            this.playurl = playurl;
        }

        public void setIs_collected(int is_collected) {
            this.is_collected = is_collected;
        }

        /**
         * True only for exactly 1, so 0 or 2 both read as not collected.
         */
        public boolean isCollected() {
            return is_collected == 1;
        }
    }
}
