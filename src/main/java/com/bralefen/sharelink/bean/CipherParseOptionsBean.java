package com.bralefen.sharelink.bean;

import java.io.Serializable;

/** Login options of a parsed share cipher; both default to false. */
public class CipherParseOptionsBean implements Serializable {
    public boolean require_login;
    public boolean tips_before_login;
}
