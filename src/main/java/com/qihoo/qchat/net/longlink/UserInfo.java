/*
 * Login fields passed to native login by LongLinkManager.doLogin, which also copies user_id into
 * the account info.
 */
package com.qihoo.qchat.net.longlink;

public class UserInfo {

    public int app_id;
    public int sdk_ver;
    public String dev_type;
    public String dev_id;
    public String user_id;
    public String token;
}
