/*
 * Extends the base task bean with a list of progress entries and carries both through a Parcel.
 * The parent's fields always come first in the stream.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClubTaskCardBean extends BaseTaskBean implements Parcelable {

 public List<ClubMissionProgressBean.ProgressInfo> task_list;

 public ClubTaskCardBean() {
 }

 @Override
 public int describeContents() {
  return 0;
 }

 @Override
 public void writeToParcel(Parcel dest, int flags) {
  super.writeToParcel(dest, flags);
  dest.writeTypedList(this.task_list);
 }

 /**
  * super(in) must run first so the parent reads its own fields before the list. A null list
  * written by writeTypedList is read back as null.
  */
 protected ClubTaskCardBean(Parcel in) {
  super(in);
  this.task_list = in.createTypedArrayList(ClubMissionProgressBean.ProgressInfo.CREATOR);
 }

 public static final Creator<ClubTaskCardBean> CREATOR = new Creator<ClubTaskCardBean>() {
  @Override
  public ClubTaskCardBean createFromParcel(Parcel source) {
   return new ClubTaskCardBean(source);
  }

  @Override
  public ClubTaskCardBean[] newArray(int size) {
   return new ClubTaskCardBean[size];
  }
 };
}
