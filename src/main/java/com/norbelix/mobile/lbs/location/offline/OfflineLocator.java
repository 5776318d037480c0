/*
 * Contract for offline positioning: initialize first, locate fills a QHLocation from seen Wi-Fi
 * lists, store learns hotspots from a known location, close releases the database.
 */
package com.norbelix.mobile.lbs.location.offline;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

/**
 * 离线处理接口定义
 *
 */
public interface OfflineLocator {

    void initialize();//初始化

    boolean locate(List<String> strongWifi, List<String> weakWifi,
            QHLocation loc, boolean hasAddress);//定位

    void store(List<String> strongWifi, List<String> weakWifi,
            QHLocation loc);//保存热点

    void close();//关闭数据库
}
