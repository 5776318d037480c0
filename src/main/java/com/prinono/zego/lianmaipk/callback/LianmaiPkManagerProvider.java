package com.prinono.zego.lianmaipk.callback;

/** A screen or group that holds the link PK manager of its room. */
public interface LianmaiPkManagerProvider {

    LianmaiPkManager getLianmaiPkManager();
}
