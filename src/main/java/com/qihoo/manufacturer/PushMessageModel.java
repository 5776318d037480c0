package com.qihoo.manufacturer;

/**
 * One event of the push channel as the push SDK hands it over: a pass-through message (content and
 * the source that sent it), a token, or the result of binding an alias.
 */
public class PushMessageModel {
    public String content;
    public String messageSource;
    public String token;
    public String alias;
    public boolean aliasSuccess;
}
