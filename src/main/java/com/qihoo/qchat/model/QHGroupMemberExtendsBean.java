/*
 * Adds a member activity mark, null by default, to AuchorBean.
 */
package com.qihoo.qchat.model;

import com.bralefen.bean.AuchorBean;

public class QHGroupMemberExtendsBean extends AuchorBean {
    public QHGroupMemberActiveMark active_mark = null;

    public QHGroupMemberExtendsBean() {
    }
}
