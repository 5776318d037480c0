/*
 * Holds a list of file entries parsed from JSON and sorted by descending priority, and carries
 * that list across a Parcel. The JSON constructor parses and then sorts. The Parcel constructor,
 * reached through CREATOR, rebuilds the list in the order writeToParcel wrote it, so it does not
 * sort again.
 */
package com.bralefen.dynamicloader;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ConfigBean implements Parcelable {

    private static final String TAG = "ConfigBean";

    List<FileInfoBean> fileList;

    public static final Creator<ConfigBean> CREATOR
            = new Creator<ConfigBean>() {
        public ConfigBean createFromParcel(Parcel in) {
            return new ConfigBean(in);
        }

        public ConfigBean[] newArray(int size) {
            return new ConfigBean[size];
        }
    };

    private void decode(String json) {
        fileList = JSONUtils.parseJson(json,
                new TypeToken<List<FileInfoBean>>() {
                }.getType());
        // Highest priority first
        Collections.sort(fileList, new Comparator<FileInfoBean>() {
            @Override
            public int compare(FileInfoBean lhs, FileInfoBean rhs) {
                // A positive result puts rhs ahead of lhs: for priorities lhs 2 and rhs 5 the
                // result is 3, so the entry with 5 comes first.
                return rhs.getPriority() - lhs.getPriority();
            }
        });
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(fileList);
    }


    ConfigBean(String json) {
        decode(json);
    }

    private ConfigBean(Parcel in) {
        fileList = in.createTypedArrayList(FileInfoBean.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
