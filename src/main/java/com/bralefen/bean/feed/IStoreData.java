/*
 * Declares a single method that accepts a ServerData value to store.
 */
package com.bralefen.bean.feed;

public interface IStoreData {
	void storeData(ServerData data);
}
