/*
 * Carries one gallery photo's group index, its position in that group, a selected flag and its
 * file path between activities as a Parcelable, so it can travel in an Intent extra.
 */
package com.ixvavan.kuaiya.imagepicker.gallery;

import android.os.Parcel;
import android.os.Parcelable;

public  class SelectPhotoBean implements Parcelable {

    public int groupIndex;
    public int position;
    public boolean selected;
    public String path;

    public SelectPhotoBean() {

    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "SelectPhotoBean{" +
                "groupIndex=" + groupIndex +
                ", position=" + position +
                ", selected=" + selected +
                ", path='" + path + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Fields are written in a fixed order (groupIndex, position, selected, path), and the
        // Parcel constructor reads them back in that same order, so changing one side alone would
        // scramble every field.
        parcel.writeInt(this.groupIndex);
        parcel.writeInt(this.position);
        // The flag is stored as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        parcel.writeByte(this.selected ? (byte)1 :(byte)0);
        parcel.writeString(this.path);
    }

    /**
     * Rebuilds a bean from a Parcel; CREATOR calls this when an extra such as info is unpacked.
     */
    protected SelectPhotoBean(Parcel parcel){
        this.groupIndex = parcel.readInt();
        this.position = parcel.readInt();
        this.selected = parcel.readByte() != 0;
        this.path = parcel.readString();
    }

    /**
     * Android reads this static field to recreate beans from a Parcel; newArray only allocates an
     * empty array of the requested length.
     */
    public static final Parcelable.Creator<SelectPhotoBean> CREATOR = new Parcelable.Creator<SelectPhotoBean>(){
        @Override
        public SelectPhotoBean createFromParcel(Parcel parcel) {
            return new SelectPhotoBean(parcel);
        }

        @Override
        public SelectPhotoBean[] newArray(int i) {
            return new SelectPhotoBean[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
