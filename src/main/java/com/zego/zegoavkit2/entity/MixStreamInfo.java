package com.zego.zegoavkit2.entity;

/**
 * One stream's box in the mix; nothing here checks that right exceeds left or bottom exceeds top.
 */
public class MixStreamInfo {
    /**
     * 指定参与混流的流的 stream id
     */
    public String streamID;
    /**
     * stream id 对应的流在混流中左上角横坐标位置
     */
    public int left;
    /**
     * stream id 对应的流在混流中左上角纵坐标位置
     */
    public int top;
    /**
     * stream id 对应的流在混流中右下角横坐标位置
     */
    public int right;
    /**
     * stream id 对应的流在混流中右下角纵坐标位置
     */
    public int bottom;
}
