package com.bralefen.profile.watchhistory.helper;

/**
 * One watched live stream kept on the device: whose, which, its title and when (ms). showtime is
 * the display form of time, filled in by the list.
 */
public class WatchHistoryBean {

    public String liveid;
    public String anchoruserid;
    public String livetitle;
    public long time;
    public String showtime;
}
