/*
 * Holds one track for a music list together with its play and download state, either copied from a
 * ListBean or left empty.
 */
package com.dalvalor.info;

public class ToffeeMusicItemBean {
    public String musicid;
    public String duration;
    public String author;
    public String title;
    public String playurl;
    public String img;
    public int is_collected;
    public boolean isPlaying = false;
    public boolean isDownloading = false; // 是否正在下载

    /**
     * A null listBean returns early, leaving every field null, zero or false; otherwise the seven
     * data fields are copied and both state flags start false.
     */
    public ToffeeMusicItemBean(ToffeeMusicItemListBean.ListBean listBean) {
        if (listBean == null) {
            return;
        }
        this.musicid = listBean.getMusicid();
        this.duration = listBean.getDuration();
        this.author = listBean.getAuthor();
        this.title = listBean.getTitle();
        this.playurl = listBean.getPlayurl();
        this.img = listBean.getImg();
        this.is_collected = listBean.getIs_collected();
        this.isPlaying = false;
        this.isDownloading = false;
    }

    public ToffeeMusicItemBean() {
        this.isPlaying = false;
        this.isDownloading = false;
    }
}
