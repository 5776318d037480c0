/*
 * Groups a Star, the weekly task block, a task list and a rule link under one BaseBean, and
 * flattens them to a Parcel after the base fields. The Parcel constructor calls super(in) first so
 * the base part is read before these four fields, matching the order in writeToParcel.
 */
package com.bralefen.fansgroup.bean.targetbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class TargetTaskBean extends BaseBean {

    public Star star;
    public Week_task week_task;
    public List<Task> task = null;
    public String rule_url;

    public TargetTaskBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.star, flags);
        dest.writeParcelable(this.week_task, flags);
        dest.writeTypedList(this.task);
        dest.writeString(this.rule_url);
    }

    protected TargetTaskBean(Parcel in) {
        super(in);
        this.star = in.readParcelable(Star.class.getClassLoader());
        this.week_task = in.readParcelable(Week_task.class.getClassLoader());
        // A null task list is written as a null marker and comes back null, not empty;
        // Task.CREATOR rebuilds each element.
        this.task = in.createTypedArrayList(Task.CREATOR);
        this.rule_url = in.readString();
    }

    public static final Parcelable.Creator<TargetTaskBean> CREATOR = new Parcelable.Creator<TargetTaskBean>() {
        @Override
        public TargetTaskBean createFromParcel(Parcel source) {
            return new TargetTaskBean(source);
        }

        @Override
        public TargetTaskBean[] newArray(int size) {
            return new TargetTaskBean[size];
        }
    };
}
