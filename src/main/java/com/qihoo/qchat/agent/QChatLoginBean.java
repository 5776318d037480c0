/*
 * Plain holder for a single login flag, which is false on construction until a caller sets it.
 */
package com.qihoo.qchat.agent;

public class QChatLoginBean {
    /**
     * 当前是否登录
     */
    public boolean isLogin;

    public QChatLoginBean() {

        isLogin = false;
    }
}
