/*
 * Chat message that copies type, time, liveid and from out of the JSON and parses the "ext" string
 * into an Icon_list, succeeding only when that parse yields an object.
 */
package com.bralefen.lashou.bean;

import android.annotation.SuppressLint;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.chat.BaseChat;
import com.prinono.zego.bean.Icon_list;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class LiveCustomActivityBean extends BaseChat {
	public int type;
	public String from;
	public String liveid;
	public long time;
	public Icon_list mScriptBean;

	@Override
	public boolean parseExtends(int age, JSONObject json) {
		if (json != null) {
			type = json.optInt("type");
			time = json.optLong("time");
			liveid = json.optString("liveid");
			from = json.optString("from");
			// Success depends on this parse alone; the fields above stay set even when it yields
			// null and false is returned.
			mScriptBean = JSONUtils.fromJson(Icon_list.class, json.optString("ext"));
			if (mScriptBean == null)
			{
			    return false;
            }
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "LiveCustomActivityBean{" +
				"type=" + type +
				", from='" + from + '\'' +
				", liveid='" + liveid + '\'' +
				", time=" + time +
				", mScriptBean=" + mScriptBean +
				'}';
	}
}
