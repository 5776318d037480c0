/*
 * Reads the switch_allow setting. It stays 1 when "setting" is absent, but a "setting" object
 * without the key gives 0; json must not be null.
 */
package com.bralefen.bean.chat;

import org.json.JSONObject;

public class ChatMusicSwitch extends BaseChat {
	public int switch_allow = 1;

	@Override
	public boolean parseExtends(int type, JSONObject json) {
		JSONObject sttObj = json.optJSONObject("setting");
		if (null != sttObj) {
			switch_allow = sttObj.optInt("switch_allow");
		}
		return true;
	}
}
