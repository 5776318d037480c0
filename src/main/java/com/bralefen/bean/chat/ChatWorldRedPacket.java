/*
 * Maps red packet messages of type 145 or 146 to a WorldRedPacketItemBean by re-serialising data;
 * success means the mapper returned a bean.
 */
package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;

import org.json.JSONObject;

public class ChatWorldRedPacket extends BaseChatText {
	public WorldRedPacketItemBean worldRedPacket;

	@Override
	protected boolean parse(JSONObject data) {
		switch (type) {
			case 145://全站红包浮层提示
			case 146:
				worldRedPacket = JSONUtils.fromJson(WorldRedPacketItemBean.class, data.toString());
				if (worldRedPacket != null) {
					return true;
				}
				break;
		}
		return false;
	}
}
