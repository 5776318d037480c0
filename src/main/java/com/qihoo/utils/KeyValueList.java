package com.qihoo.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 键值对
 */
public final class KeyValueList {
	/**
	 * Order of insertion is kept and duplicate keys are allowed.
	 */
	private List<KeyValue> list;

	private KeyValueList() {
		list = new ArrayList<KeyValue>();
	}

	/**
	 * 初始化键值对
	 * @param key 键
	 * @param value 值
	 */
	public static KeyValueList get(String key, String value) {
		KeyValueList formData = new KeyValueList();
		formData.add(key, value);
		return formData;
	}

	/**
	 * 添加键值对
	 * @param key 键
	 * @param value 值
	 */
	public KeyValueList add(String key, String value) {
		list.add(new KeyValue(key, value));
		return this;
	}

	/**
	 * 获取所有的键值对
	 */
	public List<KeyValue> list() {
		// Returns the live list, so callers' changes alter this object.
		return list;
	}
}
