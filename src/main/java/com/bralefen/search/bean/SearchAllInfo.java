/*
 * Builds a combined search result from a JSON object that splits hits into user, live, topic,
 * public room, feed and group sections, each an object holding a "more" flag and an array of
 * items. fromJSON reads each section on its own into a typed list and a boolean. SearchInfoParser
 * offers the same conversion through the IParser interface.
 */
package com.bralefen.search.bean;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.IParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAllInfo extends BaseStoreData{

	/**
	 * fromJSON never sets this, so it stays null unless a caller assigns it.
	 */
	public String query;
	
	/**
	 * Each list below stays null when its section or its array is missing or empty, so callers
	 * must check for null before iterating.
	 */
	public List<AuchorBean> users;
	public boolean userMore = false;
	
	public List<BaseFocusFeed> lives;
	public boolean liveMore = false;
	
	public List<String> topics;
	public boolean topicMore;
	
	public List<AnchorProomBean> publicrooms;
	public boolean publicRoomMore = false;
	
	public List<BaseFocusFeed> feeds;
	public boolean feedsMore = false;
	
	public List<SearchGroupBean> groups;
	public boolean groupsMore = false;
	
	
	/**
	 * Returns null for a null input. Otherwise it always returns an object, and when no section is
	 * present every list is null and every flag is false.
	 */
	public static SearchAllInfo fromJSON(JSONObject obj){
		if (obj == null) {
			return null;
		}
		SearchAllInfo searchInfo = new SearchAllInfo();
		JSONObject userObj = obj.optJSONObject("user");
		if (userObj != null) {
			// The flag is read whenever the section object exists, even if its array is empty or
			// absent; optBoolean gives false when the key is missing.
			searchInfo.userMore = userObj.optBoolean("more");
			JSONArray jsonArray = userObj.optJSONArray("users");
			if (jsonArray != null && jsonArray.length() > 0) {
				int len = jsonArray.length();
				List<AuchorBean> users = new ArrayList<AuchorBean>();
				for(int i = 0; i < len; i++){
					// optString turns each element back into JSON text for JSONUtils, and elements
					// that convert to null are dropped; an array of three with one failure gives a
					// list of two.
					AuchorBean userBean = JSONUtils.fromJson(AuchorBean.class,
							jsonArray.optString(i));
					if(userBean!=null){
						users.add(userBean);
					}
				}
				searchInfo.users = users;
			}
		}
		JSONObject liveObj = obj.optJSONObject("live");
		if (liveObj != null) {
			searchInfo.liveMore = liveObj.optBoolean("more");
			JSONArray jsonArray = liveObj.optJSONArray("lives");
			if (jsonArray != null && jsonArray.length() > 0) {
				int len = jsonArray.length();
				List<BaseFocusFeed> lives = new ArrayList<BaseFocusFeed>();
				for(int i = 0; i < len; i++){
					// Each element is cast to JSONObject before parseBaseFocusFeed, and null
					// results are skipped.
					BaseFocusFeed feed = BaseFocusFeed.parseBaseFocusFeed((JSONObject) jsonArray.opt(i));
					if (feed != null) {
						lives.add(feed);
					}
				}
				searchInfo.lives = lives;
			}
		}
		
		JSONObject topicObj = obj.optJSONObject("topic");
		if (topicObj != null) {
			searchInfo.topicMore = topicObj.optBoolean("more");
			JSONArray jsonArray = topicObj.optJSONArray("topics");
			if (jsonArray != null && jsonArray.length() > 0) {
				int len = jsonArray.length();
				List<String> topics = new ArrayList<String>();
				for(int i = 0; i < len; i++){
					try {
						String topic = (String) jsonArray.get(i);
						if(topic!=null){
							topics.add(topic);
						}
						// The list is stored inside the loop, so it is attached as soon as one
						// element is handled; a JSONException on one element is printed and only
						// that element is skipped.
						searchInfo.topics = topics;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		JSONObject roomObj = obj.optJSONObject("publicRoom");
		if (roomObj != null) {
			searchInfo.publicRoomMore = roomObj.optBoolean("more");
			JSONArray jsonArray = roomObj.optJSONArray("publicrooms");
			if (jsonArray != null && jsonArray.length() > 0) {
				int len = jsonArray.length();
				List<AnchorProomBean> publicrooms = new ArrayList<AnchorProomBean>();
				for(int i = 0; i < len; i++){
					AnchorProomBean room = JSONUtils.fromJson(AnchorProomBean.class,
							jsonArray.optString(i));
					if(room!=null){
						publicrooms.add(room);
					}
				}
				searchInfo.publicrooms = publicrooms;
			}
		}
		
		JSONObject feedObj = obj.optJSONObject("feed");
		if (feedObj != null) {
			searchInfo.feedsMore = feedObj.optBoolean("more");
			JSONArray jsonArray = feedObj.optJSONArray("feeds");
			if (jsonArray != null && jsonArray.length() > 0) {
				int len = jsonArray.length();
				List<BaseFocusFeed> feeds = new ArrayList<BaseFocusFeed>();
				for(int i = 0; i < len; i++){
					// Elements are handled as in the live section, so lives and feeds share one
					// item type.
					BaseFocusFeed feed = BaseFocusFeed.parseBaseFocusFeed((JSONObject) jsonArray.opt(i));
					if (feed != null) {
						feeds.add(feed);
					}
				}
				searchInfo.feeds = feeds;
			}
		}
		
		JSONObject groupObj = obj.optJSONObject("group");
		if (groupObj != null) {
			searchInfo.groupsMore = groupObj.optBoolean("more");
			JSONArray jsonArray = groupObj.optJSONArray("groups");
			if (jsonArray != null && jsonArray.length() > 0) {
				int len = jsonArray.length();
				List<SearchGroupBean> groups = new ArrayList<SearchGroupBean>();
				for(int i = 0; i < len; i++){
					SearchGroupBean group = JSONUtils.fromJson(SearchGroupBean.class,
							jsonArray.optString(i));
					if(group!=null){
						groups.add(group);
					}
				}
				searchInfo.groups = groups;
			}
		}
		return searchInfo;
	}
	
	/**
	 * Lets generic code that works with IParser produce this type; it adds nothing beyond
	 * fromJSON, including the null result for a null input.
	 */
	public static class SearchInfoParser implements IParser<SearchAllInfo> {
		@Override
		public SearchAllInfo parse(JSONObject obj) {
			return SearchAllInfo.fromJSON(obj);
		}
	}
	
}
