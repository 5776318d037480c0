/*
 * Keeps the most recent phone sign-ins, each a code, number and avatar, in a static list backed by
 * a JSON string in preferences. getRecords loads the list only while it is empty. saveRecord moves
 * a sign-in to the front, saves the first four and reloads the list, so memory matches storage.
 * removeRecord drops an entry and saves the rest. Records are Parcelable so they can pass between
 * screens.
 */
package com.bralefen.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LoginUserRecordManager {
	private static final Object LOCK = "lock";
	private static LoginUserRecordManager instance;
	/**
	 * An empty list means either not loaded yet or nothing saved, so getRecords reads preferences
	 * again on every call while it stays empty.
	 */
	private static ArrayList<MobileUserRecord> records = new ArrayList<>();

	public static LoginUserRecordManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new LoginUserRecordManager();
				}
			}
		}
		return instance;
	}

	public ArrayList<MobileUserRecord> getRecords() {
		if (records.isEmpty()) {
			String data = PreferenceManagerLite.getString("mobile_login_users_history");
			if (!TextUtils.isEmpty(data)){
				try {
					JSONArray array = new JSONArray(data);
					// If parsing or conversion throws, the exception is ignored and records keeps
					// its previous, empty contents.
					ArrayList<MobileUserRecord> local = (ArrayList<MobileUserRecord>) JSONUtils.fromJson(array.toString(), new TypeToken<List<MobileUserRecord>>(){}.getType());
					records = local;
				} catch (Exception e) {

				}

			}

		}

		return records;
	}

	public void saveRecord(String mbcode, String mobile, String avatar) {
		LivingLog.debug("devlog", "saveMobileLoginUserRecord---mbcode:" + mbcode + "---mobile:" + mobile);
		String temp = mobile;
		if (!TextUtils.isEmpty(temp) && !TextUtils.isEmpty(mbcode))
		{
			// The code prefix is stripped so records match however the number was typed: mbcode
			// "86" with mobile "86123" is stored as "123".
			if (temp.startsWith(mbcode))
			{
				temp = temp.substring(mbcode.length());
			}
			
		}
		
		for (int i=0; i<records.size(); i++) {
			MobileUserRecord item = records.get(i);
			// Any entry with the same number and code is removed so the new one appears once, at
			// the front; --i stops the element that slides into slot i from being skipped.
			if (TextUtils.equals(temp, item.mobile) && TextUtils.equals(mbcode, item.mbcode)) {
				records.remove(i);
				--i;
			}
		}

		records.add(0, new MobileUserRecord(mbcode, temp, avatar));
		ArrayList<MobileUserRecord> saveList = new ArrayList<>();
		// Only the first four entries are saved; when there are four or fewer, saveList is the
		// records list itself.
		if (records.size() > 4) {
			for (int i = 0; i < 4; ++i) {
				saveList.add(records.get(i));
			}
		} else {
			saveList = records;
		}
		PreferenceManagerLite.setString("mobile_login_users_history", JSONUtils.toJson(saveList));

		// Clearing and reloading cuts the in-memory list to the saved four.
		records.clear();
		getRecords();
	}

	public void removeRecord(MobileUserRecord record)
	{
		// MobileUserRecord defines no equals, so remove matches by identity, and the argument must
		// be an object from the current list.
		records.remove(record);
		PreferenceManagerLite.setString("mobile_login_users_history", JSONUtils.toJson(records));
	}

	public static class MobileUserRecord implements Parcelable
	{
		public static final Creator<MobileUserRecord> CREATOR = new Creator<MobileUserRecord>() {
			@Override
			public MobileUserRecord createFromParcel(Parcel in) {
				return new MobileUserRecord(in);
			}

			@Override
			public MobileUserRecord[] newArray(int size) {
				return new MobileUserRecord[size];
			}
		};

		MobileUserRecord(String mbcode, String mobile, String avatar)
		{
			this.mbcode = mbcode;
			this.mobile = mobile;
			this.avatar = avatar;
		}

		String mbcode;
		String mobile;
		String avatar;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written and read in the same order, mbcode, mobile, then avatar; the
			// constructor below must keep that order.
			dest.writeString(mbcode);
			dest.writeString(mobile);
			dest.writeString(avatar);
		}

		protected MobileUserRecord(Parcel in) {
			mbcode = in.readString();
			mobile = in.readString();
			avatar = in.readString();
		}
	}

}
