package com.bralefen.user.net;

/**
 * What a sign-in by mobile number sends: the full number, the MD5 of the password, the picture
 * captcha when one was asked for, the number's region and country code, the kind of sign-in
 * (0 plain, 1 bind, 3 switch account) and, for a visitor who signs in, the visitor's nickname and
 * the anchor being watched.
 */
public class UserRequestLoginParams {
    public String mobile;
    public String password;
    public String captcha;
    public String mbregion;
    public String mbcode;
    public int loginType;
    public String touristNickName;
    public String liveUserId;
}
