package com.bralefen.user.net;

/**
 * What activating an account sends after a third-party or SMS sign-in: the request id, the source
 * ("mobile", "weixin"...), the code the source gave, the number's region and country code, the kind
 * of sign-in (0 plain, 1 bind, 3 switch) and the visitor's nickname and watched anchor.
 */
public class UserRequestActiveParams {
    public String rid;
    public String source;
    public String code;
    public String mbregion;
    public String mbcode;
    public int loginType;
    public String touristNickName;
    public String liveUserId;
}
