package com.prinono.zego.lianmaipk.bean;

/** Sticky event posted when a link PK starts or changes; type tells what happened (1 a PK was agreed to). */
public class LinkPkEvent {
    public final int type;

    public LinkPkEvent(int type) {
        this.type = type;
    }
}
