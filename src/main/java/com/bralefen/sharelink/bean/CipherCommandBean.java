package com.bralefen.sharelink.bean;

import java.io.Serializable;

/** The "cpa" part of a parsed share cipher: the code to redeem and the anchor shown in its dialog. */
public class CipherCommandBean implements Serializable {
    public String code;
    public String bgImg;
    public String img;
    public String nickname;
    public String liveid;
    public String popularity;
}
