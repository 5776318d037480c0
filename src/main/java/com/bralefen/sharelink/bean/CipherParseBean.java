package com.bralefen.sharelink.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.io.Serializable;

/**
 * Server answer to parsing a share cipher (a pass phrase copied to the clipboard): who shared it,
 * the confirm dialog text, the schema to open and the login options. Travels to
 * ShareLinkCheckDialog as a Parcelable extra.
 */
public class CipherParseBean extends BaseBean {
    public int cipher_id;
    public String scene;
    public String schema;
    public Sharer share;
    public Confirm confirm;
    public CipherParseOptionsBean options;
    /** Present for scene "cpa": the live room the cipher leads to. */
    public CipherCommandBean extendData;

    /** The user who shared the cipher. */
    public static class Sharer implements Serializable {
        public String uid;
        public String nickname;
        public String avatar;
    }

    /** Text of the confirm dialog. */
    public static class Confirm implements Serializable {
        public String content;
        public String button_text;
    }

    public CipherParseBean() {
    }

    protected CipherParseBean(Parcel in) {
        super(in);
        cipher_id = in.readInt();
        scene = in.readString();
        schema = in.readString();
        share = (Sharer) in.readSerializable();
        confirm = (Confirm) in.readSerializable();
        options = (CipherParseOptionsBean) in.readSerializable();
        extendData = (CipherCommandBean) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(cipher_id);
        dest.writeString(scene);
        dest.writeString(schema);
        dest.writeSerializable(share);
        dest.writeSerializable(confirm);
        dest.writeSerializable(options);
        dest.writeSerializable(extendData);
    }

    public static final Creator<CipherParseBean> CREATOR = new Creator<CipherParseBean>() {
        @Override
        public CipherParseBean createFromParcel(Parcel source) {
            return new CipherParseBean(source);
        }

        @Override
        public CipherParseBean[] newArray(int size) {
            return new CipherParseBean[size];
        }
    };
}
