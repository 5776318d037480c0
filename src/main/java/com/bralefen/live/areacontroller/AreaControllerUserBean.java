package com.bralefen.live.areacontroller;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

/** One appointed room manager: the user. */
public class AreaControllerUserBean extends BaseBean {
    public AuchorBean user;
}
