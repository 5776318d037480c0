package com.bralefen.user.net;

/**
 * What registering by mobile number sends: the full number, the MD5 of the password, the SMS
 * code, the number's region and country code, whether the password is weak ("Y"/"N"), the kind of
 * registration (1 binds a visitor) and the visitor's nickname and watched anchor.
 */
public class UserRequestRegisterParams {
    public String mobile;
    public String password;
    public String code;
    public String mbregion;
    public String mbcode;
    public String weak;
    public int registerType;
    public String touristNickName;
    public String liveUserId;
}
