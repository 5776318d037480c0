/*
 * Parses notice messages into display fields, accepting only four type codes.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChatActiveNotice extends BaseChatText {

	public String unique;
	public String name;
	public long show_length;
	public String jump_url;
	public String font_color;
	public String text;
	public int pos;

	public ChatActiveNotice() {
	}

	public ChatActiveNotice(String text) {
		this.text = text;
	}

	@Override
	protected boolean parse(JSONObject jsonObject) {
		// 256 and 257 are the codes replaceDirectedMessageType maps to 123 and 131, so both forms
		// pass. The result is true only when this class's own text field, which hides the base
		// text field, is non-empty.
		if (type == 123 || type == 131 || type == 256 || type == 257) {
			unique = jsonObject.optString("unique");
			name = jsonObject.optString("name");
			show_length = jsonObject.optLong("show_length");
			jump_url = jsonObject.optString("jump_url");
			font_color = jsonObject.optString("font_color");
			pos = jsonObject.optInt("pos");
            if(!TextUtils.isEmpty(text)){
                return true;
            }
		}
		return false;
	}

}
