package com.bralefen.secretlive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Privacy of a live about to start: public (1), only for users from a level (2), behind a
 * password (3) or behind a ticket with a free preview (4). Handed from the prepare screen to the
 * live screen as the "SECRET" extra.
 */
public class SecretLiveBean implements Parcelable {

    public static final int TYPE_PUBLIC = 1;
    public static final int TYPE_LEVEL = 2;
    public static final int TYPE_PASSWORD = 3;
    public static final int TYPE_TICKET = 4;

    public int type;
    public int level;
    public String password;
    public int ticket;
    public String preview;

    public SecretLiveBean(int type) {
        this.type = type;
    }

    /** Drops the values of the former privacy choice; the type stays. */
    public void reset() {
        level = 0;
        password = null;
        ticket = 0;
        preview = null;
    }

    public boolean isSecretLive() {
        return type != TYPE_PUBLIC;
    }

    public boolean isTicketSecretLive() {
        return type == TYPE_TICKET;
    }

    /** Statistics event name of the privacy kind; null for a public live. */
    public String getSecretEvent() {
        switch (type) {
            case TYPE_LEVEL:
                return "secret_live_level";
            case TYPE_PASSWORD:
                return "secret_live_password";
            case TYPE_TICKET:
                return "secret_live_ticket";
            default:
                return null;
        }
    }

    protected SecretLiveBean(Parcel in) {
        type = in.readInt();
        level = in.readInt();
        password = in.readString();
        ticket = in.readInt();
        preview = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(level);
        dest.writeString(password);
        dest.writeInt(ticket);
        dest.writeString(preview);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SecretLiveBean> CREATOR = new Creator<SecretLiveBean>() {
        @Override
        public SecretLiveBean createFromParcel(Parcel in) {
            return new SecretLiveBean(in);
        }

        @Override
        public SecretLiveBean[] newArray(int size) {
            return new SecretLiveBean[size];
        }
    };
}
