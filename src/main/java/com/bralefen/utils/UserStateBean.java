package com.bralefen.utils;

import com.lidroid.xutils.BaseBean;

/**
 * Posted on the event bus when the server reports a change of the user's state: type 34 for a
 * banned account (errno 1105, errmsg "reason#duration"), 39 for an expired login (errno 1104).
 */
public class UserStateBean extends BaseBean {

    public int type;

    public UserStateBean(int type) {
        this.type = type;
    }
}
