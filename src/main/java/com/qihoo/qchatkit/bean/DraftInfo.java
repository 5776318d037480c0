/*
 * Holds draft text content together with a time value.
 */
package com.qihoo.qchatkit.bean;

public class DraftInfo {

    public String content;
    public long time;
}
