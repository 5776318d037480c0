/*
 * Carries the data a user enters before going live (cover image path, title, topic id, end time
 * and a label) and passes it between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order. equals and hashCode compare cover path,
 * title, topic id and end time, not the label.
 */
package com.bralefen.main.prepare;

import android.os.Parcel;
import android.os.Parcelable;

public class PrepareLivingBean implements Parcelable {

    /**
     * Rebuilds beans through the Parcel constructor, which reads the fields back in the order
     * writeToParcel wrote them.
     */
    public static final Creator<PrepareLivingBean> CREATOR = new Creator<PrepareLivingBean>() {
        @Override
        public PrepareLivingBean createFromParcel(Parcel in) {
            return new PrepareLivingBean(in);
        }

        @Override
        public PrepareLivingBean[] newArray(int size) {
            return new PrepareLivingBean[size];
        }
    };
    public String coverPath;
    public String title;
    public int topicId;
    public long endTime;
    public String livelabel;

    public PrepareLivingBean() {
    }

    /**
     * livelabel is left out, so two beans that differ only in their label are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrepareLivingBean prepareLivingBean = (PrepareLivingBean) o;
        if (getTopicId() != prepareLivingBean.getTopicId()) return false;
        if (getEndTime() != prepareLivingBean.getEndTime()) return false;
        if (getCoverPath() != null ? !getCoverPath().equals(prepareLivingBean.getCoverPath()) :
                prepareLivingBean.getCoverPath() != null) {
            return false;
        }
        return getTitle() != null ? getTitle().equals(prepareLivingBean.getTitle()) :
                prepareLivingBean.getTitle() == null;

    }

    public String getCoverPath() {
        return coverPath;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getLivelabel() {
        return livelabel;
    }

    public String getTitle() {
        return title;
    }

    public int getTopicId() {
        return topicId;
    }

    /**
     * Built from the same four fields as equals, so equal beans get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = (getCoverPath() != null ? getCoverPath().hashCode() : 0);
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + getTopicId();
        // Folds the 64-bit end time into 32 bits by XOR-ing its high half into its low half.
        result = 31 * result + (int) (getEndTime() ^ (getEndTime() >>> 32));
        return result;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLivelabel(String livelabel) {
        this.livelabel = livelabel;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    @Override
    public String toString() {
        return "PrepareLivingBean{" +
                "coverPath='" + coverPath + '\'' +
                ", title='" + title + '\'' +
                ", topicId=" + topicId +
                ", endTime=" + endTime +
                '}';
    }

    /**
     * Field order here must match the Parcel constructor exactly; reordering or adding a field on
     * one side only would misread every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.coverPath);
        dest.writeString(this.title);
        dest.writeInt(this.topicId);
        dest.writeLong(this.endTime);
        dest.writeString(this.livelabel);
    }

    protected PrepareLivingBean(Parcel in) {
        this.coverPath = in.readString();
        this.title = in.readString();
        this.topicId = in.readInt();
        this.endTime = in.readLong();
        this.livelabel = in.readString();
    }

    /**
     * No file descriptors are written, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
