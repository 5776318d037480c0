/*
 * Holds one share path string supplied at construction.
 */
package com.qihoo.qchatkit.bean;

public class LiveH5toShareBean {

	public String path;

	public LiveH5toShareBean(String shareMessage) {
		super();
		this.path = shareMessage;
	}

}
