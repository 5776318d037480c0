package com.bralefen.checkin.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The user's daily check-in state as the server answers it: today is true once the user has
 * checked in today.
 */
public class CheckinData extends BaseBean {
    public boolean today;
}
