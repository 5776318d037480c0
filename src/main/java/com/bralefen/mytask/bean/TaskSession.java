/*
 * Holds one titled section of tasks and moves it two ways. It is read from JSON with org.json,
 * plus Gson for the task array, and it is passed between components as a Parcelable. The parcel
 * reader and writer must keep the same field order.
 */
package com.bralefen.mytask.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a TaskList: its title and the tasks listed under it (as the task center's
 * missions, NewMissionBean).
 */
public class TaskSession implements Parcelable {
    public String title;
    public List<NewMissionBean> tasks;

    public TaskSession() {
    }

    /** The section of its JSON form {title, tasks: [...]}; a section without tasks gives an empty list. */
    public static TaskSession fromJson(JSONObject json) throws JSONException {
        TaskSession session = new TaskSession();
        session.title = json.optString("title");
        JSONArray tasks = json.optJSONArray("tasks");
        // The TypeToken keeps the generic type, so Gson builds NewMissionBean elements instead of
        // untyped maps.
        session.tasks = tasks == null ? new ArrayList<NewMissionBean>()
                : new Gson().<List<NewMissionBean>>fromJson(tasks.toString(), new TypeToken<List<NewMissionBean>>() {
                }.getType());
        return session;
    }

    /**
     * This reads the fields in the order writeToParcel writes them: the title, then the typed task
     * list. Changing the order in one without the other would misread the parcel.
     */
    protected TaskSession(Parcel in) {
        title = in.readString();
        tasks = in.createTypedArrayList(NewMissionBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(tasks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TaskSession{title=" + title + ", tasks=" + tasks + '}';
    }

    public static final Creator<TaskSession> CREATOR = new Creator<TaskSession>() {
        @Override
        public TaskSession createFromParcel(Parcel in) {
            return new TaskSession(in);
        }

        @Override
        public TaskSession[] newArray(int size) {
            return new TaskSession[size];
        }
    };
}
