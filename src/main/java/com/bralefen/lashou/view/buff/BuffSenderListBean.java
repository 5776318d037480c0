package com.bralefen.lashou.view.buff;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The senders of the room's buff gifts, the one whose buff runs now first, and the note shown
 * under the list.
 */
public class BuffSenderListBean extends BaseBean {
    public List<AuchorBean> list;
    public String bottom_text;
}
