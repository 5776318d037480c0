/*
 * Parses a task page from JSON into a list of TaskSession sections plus active and reward_num
 * values, and carries that result through a Parcel after the BaseStoreData fields. TaskListParse
 * exposes fromJson through the IParser interface.
 */
package com.bralefen.mytask.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.IParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskList extends BaseStoreData {
    public ArrayList<TaskSession> sections;
    /**
     * -1 is the default both here and when the JSON has no active key.
     */
    public int active = -1;
    public int reward_num;

    public TaskList() {
    }

    public static TaskList fromJson(JSONObject jsonObject) {

        JSONArray jsonArray = jsonObject.optJSONArray("sections");
        // A missing or empty sections array gives null rather than an empty TaskList, so parse
        // callers get null too.
        if (jsonArray != null && jsonArray.length() > 0) {
            TaskList taskList = new TaskList();
            taskList.sections = new ArrayList<>(jsonArray.length());
            taskList.active = jsonObject.optInt("active", -1);
            taskList.reward_num = jsonObject.optInt("reward_num", 0);
            // Each entry that throws JSONException or parses to null is skipped. Example: with
            // three sections where the second throws, sections ends with two items, still in their
            // original order.
            for (int i = 0; i < jsonArray.length(); i++) {
                TaskSession session = null;
                try {
                    session = TaskSession.fromJson((JSONObject) jsonArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (session != null) {
                    taskList.sections.add(session);
                }
            }
            return taskList;
        }
        return null;
    }




    @Override
    public String toString() {
        return "TaskList{" +
                "sections=" + sections +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, then sections, active and reward_num, the same order the
        // parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.sections);
        dest.writeInt(this.active);
        dest.writeInt(this.reward_num);
    }

    protected TaskList(Parcel in) {
        super(in);
        this.sections = in.createTypedArrayList(TaskSession.CREATOR);
        this.active=in.readInt();
        this.reward_num=in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TaskList> CREATOR = new Parcelable.Creator<TaskList>() {
        @Override
        public TaskList createFromParcel(Parcel in) {
            return new TaskList(in);
        }

        @Override
        public TaskList[] newArray(int size) {
            return new TaskList[size];
        }
    };


    public static class TaskListParse implements IParser<TaskList> {

        @Override
        public TaskList parse(JSONObject data) {
            return TaskList.fromJson(data);
        }
    }
}
