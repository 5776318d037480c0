package com.bralefen.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class Beans$SipingText extends BaseBean {
    public String private_content;
    public int send_private_after;

    public Beans$SipingText() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.private_content);
        dest.writeInt(this.send_private_after);
    }

    protected Beans$SipingText(Parcel in) {
        super(in);
        this.private_content = in.readString();
        this.send_private_after = in.readInt();
    }

    public static final Parcelable.Creator<Beans$SipingText> CREATOR = new Parcelable.Creator<Beans$SipingText>() {
        @Override
        public Beans$SipingText createFromParcel(Parcel source) {
            return new Beans$SipingText(source);
        }

        @Override
        public Beans$SipingText[] newArray(int size) {
            return new Beans$SipingText[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
