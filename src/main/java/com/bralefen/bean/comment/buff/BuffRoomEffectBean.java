/*
 * Pairs a room buff's two bottom icons with an optional fly-screen bean.
 */
package com.bralefen.bean.comment.buff;

import com.lidroid.xutils.BaseBean;

public class BuffRoomEffectBean extends BaseBean {
    //底部默认图标
    public String panel_icon = "";
    //底部带倒计时图标(更改文案)
    public String top_icon = "";
    public BuffRoomFlyScreenBean flyscreen = null;
}
