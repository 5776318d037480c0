/*
 * Describes one reward step of a sunshine task's progress bar: times, minutes, sun amounts,
 * durations and three server flags. getTaskState turns the flags into one of the four STATE_
 * constants. isLast is private, changed only through setLast, and still written to the parcel.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 任务进度条bean
 */
public class SunShineTaskProgressBean implements Parcelable {

    /**
     * These are the values getTaskState returns. They are separate from the 1 to 3 values of
     * SunShineTaskBean.getState.
     */
    public static final int STATE_UNDO        = 1; //未完成
    public static final int STATE_DOING       = 2; //正在做
    public static final int STATE_CAN_RECEIVE = 3; //可以领取
    public static final int STATE_RECEIVED    = 4; //已经领取

    public int times;
    public int min;
    public int sun;
    public int total_sun;

    public int total_duration;  //总共需要的
    public int diff_duration;   //当前需要走的
    public int is_finish;  //1 可以领取
    public int is_receive; //1 已经领取
    public int is_doing;   //1 正在做 0 未开始

    private boolean isLast;

    public SunShineTaskProgressBean() {

    }

    /**
     * Flags are checked in the order received, can-receive, doing. is_receive=1 with is_finish=1
     * gives STATE_RECEIVED (4), is_finish=1 with is_doing=1 gives STATE_CAN_RECEIVE (3), and all
     * zero gives STATE_UNDO (1). Only the value 1 counts as set.
     */
    public int getTaskState(){

        if(is_receive==1){
            return STATE_RECEIVED;
        }else if(is_finish==1){
            return STATE_CAN_RECEIVE;
        }else if(is_doing==1){
            return STATE_DOING;
        }else {
            return STATE_UNDO;
        }

    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    /**
     * Nine ints, then the isLast byte, in the same order writeToParcel writes them. A mismatch
     * would misassign every field after it.
     */
    protected SunShineTaskProgressBean(Parcel in) {
        times = in.readInt();
        min = in.readInt();
        sun = in.readInt();
        total_sun = in.readInt();
        total_duration = in.readInt();
        diff_duration = in.readInt();
        is_finish = in.readInt();
        is_receive = in.readInt();
        is_doing = in.readInt();
        // A nonzero byte restores isLast as true, matching the 1 or 0 written below.
        isLast = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(times);
        dest.writeInt(min);
        dest.writeInt(sun);
        dest.writeInt(total_sun);
        dest.writeInt(total_duration);
        dest.writeInt(diff_duration);
        dest.writeInt(is_finish);
        dest.writeInt(is_receive);
        dest.writeInt(is_doing);
        dest.writeByte((byte) (isLast ? 1 : 0));
    }

    public static final Creator<SunShineTaskProgressBean> CREATOR = new Creator<SunShineTaskProgressBean>() {
        @Override
        public SunShineTaskProgressBean createFromParcel(Parcel in) {
            return new SunShineTaskProgressBean(in);
        }

        @Override
        public SunShineTaskProgressBean[] newArray(int size) {
            return new SunShineTaskProgressBean[size];
        }
    };

    @Override
    public String toString() {
        return "SunShineTaskProgressBean{" +
                "times=" + times +
                ", min=" + min +
                ", sun=" + sun +
                ", total_sun=" + total_sun +
                ", total_duration=" + total_duration +
                ", diff_duration=" + diff_duration +
                ", is_finish=" + is_finish +
                ", is_receive=" + is_receive +
                ", is_doing=" + is_doing +
                ", isLast=" + isLast +
                '}';
    }
}
