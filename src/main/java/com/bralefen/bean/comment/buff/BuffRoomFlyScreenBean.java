/*
 * Fly-screen data for a room buff: delay, icon, text and user info, shown only when is_show allows
 * it.
 */
package com.bralefen.bean.comment.buff;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class BuffRoomFlyScreenBean extends BaseBean {

    //飞屏是否显示的状态(展示)
    public final static int SHOW_YES = 1;

    public long delay = 0;
    public String icon = "";
    public int is_show = 0;
    public String text = "";
    public AuchorBean user_info = null;

    /**
     * True only when is_show is exactly 1; the default 0 hides it.
     */
    public boolean showFlyScreen() {
        return is_show == SHOW_YES;
    }
}
