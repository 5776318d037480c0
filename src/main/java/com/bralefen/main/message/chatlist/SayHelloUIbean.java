package com.bralefen.main.message.chatlist;

/** The say-hello entry of the message list: how many greetings wait and the latest one's text. */
public class SayHelloUIbean {
    public long counts;
    public String content;
}
