/*
 * Receives a first or a further page of a list together with the raw response text and a nomore
 * flag.
 */
package com.dalvalor.listener;

import java.util.List;

public interface IToffeeGetListCallBack {
    void onListLoaded(String response, List list);
    void onListLoadedMore(String response, List list, boolean nomore);
}
