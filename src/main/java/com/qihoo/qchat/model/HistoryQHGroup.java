/*
 * Pairs a QHGroup reference with a long orderTime; both are public and unset by default.
 */
package com.qihoo.qchat.model;

/**
 * desc   : 历史群聊实体
 */
public class HistoryQHGroup {
    public QHGroup mQHGroup;
    public long orderTime;
}
