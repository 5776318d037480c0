/*
 * Watches text for configured keywords; once one keyword has been seen in enough calls, it returns
 * the image URL paired with that keyword and then stays silent for a wait period. The config JSON
 * gives comma-separated keywords and images in matching order, a hit threshold and a wait in
 * milliseconds. A null or empty config, or lists of unequal length, fall back to the built-in
 * default. Reaching the threshold disables matching, records a statistics event and posts message
 * 1, whose handling re-enables matching and zeroes every count.
 */
package com.bralefen.push;

import android.os.Message;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.statistics.EventAgentWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseFullScreenJson implements WeakHandler.IHandler{

	public String[] keywords;
	public String[] keyImages;
	public int [] hitCounts;
	private String keywordsText;
	private String keyImagesText;
	public int hitNumber;
	public int waitTime;
	private boolean enabled = true;
	WeakHandler handler = new WeakHandler(this);
	String defaultConfig = "{\"keywords\" : \"\u5973\u738b,\u674e\u6668,\u5927\u9ed1\u725b,\u51b0\u68d2,\u51b0\u51b0\",\"hitnumber\" : \"100\",\"waittime\" : \"120000\","+
			"\"keyimages\" : \"http://cdn.example/9f030e13711b10a424d11cf6ab557cb1.jpg,http://cdn.example/a0a753c45418a5d319b750686ae4202a.jpg,"+
			"http://cdn.example/a0a753c45418a5d319b750686ae4202a.jpg,http://cdn.example/79b2208ba191c7e4ee991b1237c7da8d.jpg,"+
			"http://cdn.example/79b2208ba191c7e4ee991b1237c7da8d.jpg\"}";
	/**
	 * Read once from preferences at construction; unlike enabled, the cooldown never changes it.
	 */
	private boolean featureEnabled = true;
	public ParseFullScreenJson(String config) {
		featureEnabled = PreferenceManager.isFullScreenEffectEnabled();
		parseConfig(config);
	}

	private void parseConfig(String config){
		if(config == null || TextUtils.isEmpty(config))
			config = defaultConfig;
		try {
			JSONObject json = new JSONObject(config);
			keywordsText = json.getString("keywords");
			keyImagesText = json.getString("keyimages");
			hitNumber = json.getInt("hitnumber");
			waitTime = json.getInt("waittime");
			keywords = keywordsText.split(",");
			keyImages = keyImagesText.split(",");
			hitCounts = new int[keywords.length];
			if(keywords == null || keyImages == null || keywords.length != keyImages.length){
				parseConfig(defaultConfig);
			}

		} catch (JSONException e) {
			// A missing key or a non-numeric count only prints the error; the remaining fields
			// keep their previous values, which are null on the constructor's first parse.
			e.printStackTrace();
		}
	}
	public void resetHitCounts(){
		hitCounts = new int[keywords.length];
	}
	public String parse(String text){
		if(!enabled || !featureEnabled){
			return null;
		}
		if(text == null || TextUtils.isEmpty(text)){
			return null;
		}
		if(keywords == null || keywords.length == 0){
			return null;
		}
		// Only the first keyword found in the text counts per call: with hitNumber 100, the first
		// 99 calls containing it return null and the 100th returns its image.
		for(int i=0;i<keywords.length;i++){
			String word = keywords[i];
			if(word == null || TextUtils.isEmpty(word)){
				continue;
			}
			if(text.contains(word)){
				hitCounts[i] ++;
				if(hitCounts[i] >= hitNumber){
					enabled = false;
					Message msg = handler.obtainMessage(1);
					handler.sendMessageDelayed(msg,waitTime);
					String key = keyImages[i];
					EventAgentWrapper.onSeffectsAppear(BaseApplication.getContext(),keywords[i]);
					return key;
				}else{
					return null;
				}
			}
		}
		return null;
	}
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1){
			enabled = true;
			resetHitCounts();
		}
		
	}
}
