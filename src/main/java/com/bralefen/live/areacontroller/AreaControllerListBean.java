package com.bralefen.live.areacontroller;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/** The room managers ("field control") a host appointed, as the manager list request answers. */
public class AreaControllerListBean extends BaseBean {
    public List<AreaControllerUserBean> list;
}
