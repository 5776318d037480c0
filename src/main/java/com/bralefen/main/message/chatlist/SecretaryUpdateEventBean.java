package com.bralefen.main.message.chatlist;

/** Posted when the secretary (system notice) messages changed, so message lists reload them. */
public class SecretaryUpdateEventBean {
}
