/*
 * Holds the two promotion entries as plain public fields. Only the nested item implements
 * Parcelable, so an ExtraItem can go into an Intent or Bundle and the outer bean cannot. Each item
 * carries just its text.
 */
package com.bralefen.view.payBean.extraTitle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The promotion line shown over the gift panel (gift) and the backpack (item), e.g. after a
 * first charge.
 */
public class GiftExtraTitleBean {

    public ExtraItem gift;
    public ExtraItem item;

    public static class ExtraItem implements Parcelable {
        public String text;

        public ExtraItem() {
        }

        /**
         * Reads the single string back in the order writeToParcel wrote it, so any field added
         * later must be written and read at the same position.
         */
        protected ExtraItem(Parcel in) {
            text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ExtraItem> CREATOR = new Parcelable.Creator<ExtraItem>() {
            @Override
            public ExtraItem createFromParcel(Parcel source) {
                return new ExtraItem(source);
            }

            @Override
            public ExtraItem[] newArray(int size) {
                return new ExtraItem[size];
            }
        };
    }
}
