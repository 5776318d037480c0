/*
 * Holds the data beans of a live, each a BaseBean subclass made Parcelable so it can be written to
 * and rebuilt from an Android Parcel. Every bean follows the same pattern: writeToParcel writes
 * the superclass part and then its own fields in a fixed order, a protected Parcel constructor
 * reads them back in that exact order, and a static CREATOR builds single instances and arrays.
 * LiveInfo nests Live, Anchor, SipingText and a TaskTicket list, so parceling it runs each nested
 * bean's own writeToParcel and CREATOR. Beans itself holds no state and only groups the nested
 * classes.
 */
package com.bralefen.live;

import android.os.Parcel;
import android.os.Parcelable;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.TaskTicket;
import java.util.ArrayList;

/**
 * The beans of a live (the live, its anchor, the live info answer and the upload / stop answers),
 * nested as their callers name them (Beans.LiveInfo).
 */
public class Beans {

    /**
     * Id and privacy setting of one live, both strings; a null in either passes through
     * writeString and readString as null.
     */
    public static class Live extends BaseBean {
        public String liveid;
        public String privacy;

        public Live() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Superclass fields go first so that super(in) in the Parcel constructor finds them at
            // the start of this bean's data.
            super.writeToParcel(dest, flags);
            dest.writeString(this.liveid);
            dest.writeString(this.privacy);
        }

        /**
         * Reads the fields back in the same order writeToParcel wrote them; any change must be made on
         * both sides.
         */
        protected Live(Parcel in) {
            super(in);
            this.liveid = in.readString();
            this.privacy = in.readString();
        }

        /**
         * Android looks this public static field up by name when rebuilding a Live, for example
         * through readParcelable in LiveInfo; renaming it breaks unparceling.
         */
        public static final Parcelable.Creator<Live> CREATOR = new Parcelable.Creator<Live>() {
            @Override
            public Live createFromParcel(Parcel source) {
                return new Live(source);
            }

            @Override
            public Live[] newArray(int size) {
                return new Live[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 means none of the fields holds a file descriptor; the same holds for every bean
            // here.
            return 0;
        }
    }

    /**
     * Anchor data carries only balance, kept as a string, so neither parcel side parses or formats
     * a number.
     */
    public static class Anchor extends BaseBean{
        public String balance;
        public Anchor() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.balance);
        }
        protected Anchor(Parcel in) {
            // Reads the BaseBean fields first, then balance, in the same order writeToParcel wrote
            // them.
            super(in);
            this.balance = in.readString();
        }

        public static final Parcelable.Creator<Anchor> CREATOR = new Parcelable.Creator<Anchor>() {
            @Override
            public Anchor createFromParcel(Parcel source) {
                return new Anchor(source);
            }

            @Override
            public Anchor[] newArray(int size) {
                return new Anchor[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class SipingText extends BaseBean {
        public String private_content;
        public int send_private_after;

        public SipingText() {
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.private_content);
            dest.writeInt(this.send_private_after);
        }

        /**
         * The string is read before the int because writeToParcel wrote it first; reading the int
         * first would misalign both values and any data after them.
         */
        protected SipingText(Parcel in) {
            super(in);
            this.private_content = in.readString();
            this.send_private_after = in.readInt();
        }

        public static final Parcelable.Creator<SipingText> CREATOR = new Parcelable.Creator<SipingText>() {
            @Override
            public SipingText createFromParcel(Parcel source) {
                return new SipingText(source);
            }

            @Override
            public SipingText[] newArray(int size) {
                return new SipingText[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Aggregate bean that parcels its nested beans by delegation, so a field added to Live, Anchor
     * or SipingText needs changes only in that class.
     */
    public static class LiveInfo extends BaseBean{
        public Live live;
        public Anchor anchor;

        public ArrayList<TaskTicket> taskticket;
        public SipingText text;
        public LiveInfo() {
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // writeParcelable records the class name before the bean, and a null field is written
            // as a null marker, so live, anchor and text come back null when they were null.
            dest.writeParcelable(this.live, 0);
            dest.writeParcelable(this.anchor, 0);
            // writeTypedList stores the items without class names, so the reading side must supply
            // TaskTicket.CREATOR, as the Parcel constructor does.
            dest.writeTypedList(this.taskticket);
            dest.writeParcelable(this.text, 0);
        }

        protected LiveInfo(Parcel in) {
            super(in);
            // Each field is read in the same order it was written, using the class loader of its own
            // type.
            this.live = in.readParcelable(Live.class.getClassLoader());
            this.anchor = in.readParcelable(Anchor.class.getClassLoader());
            // Null when a null list was written with writeTypedList.
            this.taskticket = in.createTypedArrayList(TaskTicket.CREATOR);
            this.text = in.readParcelable(SipingText.class.getClassLoader());
        }

        public static final Parcelable.Creator<LiveInfo> CREATOR = new Parcelable.Creator<LiveInfo>() {
            @Override
            public LiveInfo createFromParcel(Parcel source) {
                return new LiveInfo(source);
            }

            @Override
            public LiveInfo[] newArray(int size) {
                return new LiveInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Answer of an image upload, holding only the url it returned.
     */
    public static class ImageUploadBean extends BaseBean{
        public String url;
        public ImageUploadBean() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The BaseBean fields go first, then url; the Parcel constructor must read them back in
            // this order.
            super.writeToParcel(dest, flags);
            dest.writeString(this.url);
        }
        protected ImageUploadBean(Parcel in) {
            super(in);
            this.url = in.readString();
        }

        public static final Parcelable.Creator<ImageUploadBean> CREATOR = new Parcelable.Creator<ImageUploadBean>() {
            @Override
            public ImageUploadBean createFromParcel(Parcel source) {
                return new ImageUploadBean(source);
            }

            @Override
            public ImageUploadBean[] newArray(int size) {
                return new ImageUploadBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Stop answer counts; as plain ints they read 0 on a bean built with the no-argument
     * constructor and never set.
     */
    public static class LiveStopBean extends BaseBean{
        public int watches;
        public int followers;
        public int praises;

        public LiveStopBean() {
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The order watches, followers, praises must match the reads below; since all three
            // are ints, swapping two writes would swap the counts without any error.
            dest.writeInt(this.watches);
            dest.writeInt(this.followers);
            dest.writeInt(this.praises);
        }

        protected LiveStopBean(Parcel in) {
            super(in);
            this.watches = in.readInt();
            this.followers = in.readInt();
            this.praises = in.readInt();
        }

        public static final Parcelable.Creator<LiveStopBean> CREATOR = new Parcelable.Creator<LiveStopBean>() {
            @Override
            public LiveStopBean createFromParcel(Parcel source) {
                return new LiveStopBean(source);
            }

            @Override
            public LiveStopBean[] newArray(int size) {
                return new LiveStopBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
