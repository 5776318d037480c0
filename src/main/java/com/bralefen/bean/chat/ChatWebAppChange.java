/*
 * Type 104 is valid only with non-empty inherited text; type 105 copies iswan, tip and loading_url
 * and always succeeds; every other type fails.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChatWebAppChange extends BaseChat {
	public int isWan;
	public String wanTip;
	public String loadUrl;

	@Override
	public boolean parseExtends(int type, JSONObject json) {
		switch (type) {
		case 104:
			return !TextUtils.isEmpty(text);
		case 105:
			isWan = json.optInt("iswan");
			wanTip = json.optString("tip");
			loadUrl = json.optString("loading_url");
			return true;
		}
		return false;
	}
}
