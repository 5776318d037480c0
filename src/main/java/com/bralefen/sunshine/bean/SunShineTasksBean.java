/*
 * Wraps the task list response: a list of SunShineTaskBean and a UserTaskStateBean. Parceling
 * writes BaseBean's fields first, then the list through writeTypedList and the state bean through
 * writeParcelable. The constructor reads them back in that order, using SunShineTaskBean.CREATOR
 * and UserTaskStateBean's class loader.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.UserTaskStateBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 阳光任务列表BEAN
 */
public class SunShineTasksBean extends BaseBean {
    public List<SunShineTaskBean> tasks;

    public UserTaskStateBean sun_task;

    public SunShineTasksBean() {

    }

    protected SunShineTasksBean(Parcel in) {
        super(in);
        // A null tasks list written by writeTypedList comes back as null from
        // createTypedArrayList, not as an empty list.
        tasks = in.createTypedArrayList(SunShineTaskBean.CREATOR);
        sun_task = in.readParcelable(UserTaskStateBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(tasks);
        dest.writeParcelable(sun_task, flags);
    }

    public static final Creator<SunShineTasksBean> CREATOR = new Creator<SunShineTasksBean>() {
        public SunShineTasksBean createFromParcel(Parcel source) {
            return new SunShineTasksBean(source);
        }

        public SunShineTasksBean[] newArray(int size) {
            return new SunShineTasksBean[size];
        }
    };

    @Override
    public String toString() {
        return "SunShineTasksBean{" +
                "tasks=" + tasks +
                ", sun_task=" + sun_task +
                '}';
    }
}
