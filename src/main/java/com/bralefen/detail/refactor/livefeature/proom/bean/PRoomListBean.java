/*
 * Response bean for a family room list: author entries, room info, a status code and an isadmin
 * flag.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.bean.feed.PRoomBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class PRoomListBean extends BaseBean {
    public List<PRoomAuthorBean> list;
    public PRoomBean prinfo;
    public int status;
    public boolean isadmin;
}
