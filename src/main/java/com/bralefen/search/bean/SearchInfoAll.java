/*
 * Parses a search response in which public rooms and users arrive as nested objects that JSONUtils
 * converts whole into PublicRoomBean and UserBean. Lives, replays and topics are read item by
 * item, each with its own more flag, alongside a top-level offset and more. The Parcelable methods
 * write the room list, user list, lives, replays, offset and more. On write they flatten the two
 * nested beans into their lists, and on read they rebuild the wrappers.
 */
package com.bralefen.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.BaseStoreData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchInfoAll extends BaseStoreData {

	public PublicRoomBean publicroom;

	public UserBean user;
	public List<BaseFocusFeed> lives;
	public List<BaseFocusFeed> replays;

	public boolean moreLive;
	public boolean morereplay;

	public List<String> topics;
	public boolean moreTopic;

	public String offset;
	public boolean more;

	/**
	 * JSONUtils fills this wrapper in one step from the whole publicroom object.
	 */
	public static class PublicRoomBean {
		public boolean more;
		public List<AnchorProomBean> publicrooms;
	}

	public static class UserBean {
		public boolean more;
		public List<AuchorBean> users;
	}

	public SearchInfoAll() {

	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeTypedList(this.publicroom != null ? this.publicroom.publicrooms : null);
        dest.writeTypedList(this.user != null ? this.user.users : null);
        dest.writeTypedList(this.lives);
        dest.writeTypedList(this.replays);
        dest.writeString(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    /**
     * Always creates both wrappers, so after unparceling publicroom and user are never null,
     * though their lists may be and their more flags are false. moreLive, morereplay, topics and
     * moreTopic are not restored.
     */
    protected SearchInfoAll(Parcel in) {
        super(in);
        this.publicroom = new PublicRoomBean();
        this.publicroom.publicrooms = in.createTypedArrayList(AnchorProomBean.CREATOR);
        this.user = new UserBean();
        this.user.users = in.createTypedArrayList(AuchorBean.CREATOR);
        this.lives = in.createTypedArrayList(BaseFocusFeed.CREATOR);
        this.replays = in.createTypedArrayList(BaseFocusFeed.CREATOR);
        this.offset = in.readString();
        this.more = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SearchInfoAll> CREATOR = new Parcelable.Creator<SearchInfoAll>() {
        public SearchInfoAll createFromParcel(Parcel source) {
            return new SearchInfoAll(source);
        }

        public SearchInfoAll[] newArray(int size) {
            return new SearchInfoAll[size];
        }
    };

	public static SearchInfoAll fromJSON(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		SearchInfoAll searchInfoAll = new SearchInfoAll();
		searchInfoAll.offset = obj.optString("offset");
		searchInfoAll.more = obj.optBoolean("more");

		// liveObj holds the publicroom object here; if JSONUtils returns null, the field keeps its
		// default null.
		JSONObject liveObj = obj.optJSONObject("publicroom");

		if (liveObj != null) {
			PublicRoomBean pubroombean = JSONUtils.fromJson(
					PublicRoomBean.class, liveObj.toString());
			if (pubroombean != null) {
				searchInfoAll.publicroom = pubroombean;
			}
		}

		// lives
		JSONObject live = obj.optJSONObject("live");

		// liveMore
		if (live != null) {
			// The flag is stored only together with a non-empty list, so a live section with more
			// true but no items leaves moreLive false.
			boolean more = live.optBoolean("more");
			JSONArray jsonArray = live.optJSONArray("lives");
			if (jsonArray != null && jsonArray.length() > 0) {
				int len = jsonArray.length();

				List<BaseFocusFeed> lives = new ArrayList<BaseFocusFeed>();
				for (int i = 0; i < len; i++) {
					BaseFocusFeed bean = BaseFocusFeed.parseBaseFocusFeed((JSONObject) jsonArray.opt(i));
					if (bean != null) {
						lives.add(bean);
					}
				}
				searchInfoAll.lives = lives;
				searchInfoAll.moreLive = more;
			}

		}

		// replays
		JSONObject replays = obj.optJSONObject("replay");
		if (replays != null) {
			boolean more = replays.optBoolean("more");
			JSONArray jsonArray = replays.optJSONArray("replays");
			if (jsonArray != null && jsonArray.length() > 0) {
				int len = jsonArray.length();

				List<BaseFocusFeed> livesreplay = new ArrayList<BaseFocusFeed>();
				for (int i = 0; i < len; i++) {
					BaseFocusFeed bean = BaseFocusFeed.parseBaseFocusFeed(
							(JSONObject) jsonArray.opt(i));
					if (bean != null) {
						livesreplay.add(bean);
					}
				}
				searchInfoAll.replays = livesreplay;
				// morereplay follows the same rule as lives: it takes the flag only when the
				// replays array was non-empty.
				searchInfoAll.morereplay = more;
			}
		}

		// user
		try {
			JSONObject user = obj.optJSONObject("user");
			if (user != null) {
				UserBean userbean = JSONUtils.fromJson(UserBean.class,
						user.toString());

				if (userbean != null) {
					searchInfoAll.user = userbean;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A JSONException from any element abandons the whole topic block, because the list is
		// assigned only after the loop; topics then stays null and moreTopic false.
		try {
			JSONObject topics = obj.optJSONObject("topic");
			if (topics != null) {

				boolean more = topics.optBoolean("more");
				JSONArray jsonArray = topics.optJSONArray("topics");

				if (jsonArray != null && jsonArray.length() > 0) {
					int len = jsonArray.length();
					List<String> topic = new ArrayList<String>();
					for (int i = 0; i < len; i++) {
						String bean = (String) jsonArray.get(i);
						if (bean != null) {
							topic.add(bean);
						}
					}
					searchInfoAll.topics = topic;
					searchInfoAll.moreTopic = more;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return searchInfoAll;
	}
}
