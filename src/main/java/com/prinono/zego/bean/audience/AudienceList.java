package com.prinono.zego.bean.audience;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * One page of a room's audience (the viewers, the online nobles or the boss seats): the users, the
 * offset of the next page and whether there is one (more == 1), how many viewers the list shows at
 * most, and the anchor's fans club.
 */
public class AudienceList extends BaseBean {
    public List<AuchorBean> list;
    public int offset;
    public int more;
    public int list_cap;
    public ClubBean club;
}
