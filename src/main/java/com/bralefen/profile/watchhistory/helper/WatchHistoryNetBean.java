package com.bralefen.profile.watchhistory.helper;

import com.bralefen.bean.AuchorBean;

import java.util.ArrayList;

/**
 * A watched anchor as the server returns it: the user and the ids of the lives they are in now
 * (empty when not live). watchHistoryBean is the matching local record.
 */
public class WatchHistoryNetBean {

    public AuchorBean user;
    public ArrayList<String> living;
    public transient WatchHistoryBean watchHistoryBean;
}
