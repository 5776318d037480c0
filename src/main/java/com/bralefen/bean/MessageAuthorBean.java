/*
 * Extends AuchorBean with an optional nested VerifyStudentInfo and passes both through a Parcel.
 * The parent's part is written and read first through super, and the nested object follows as a
 * Parcelable. VerifyStudentInfo has its own CREATOR, which the framework needs to rebuild it.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论中的AnchorBean
 *
 */
public class MessageAuthorBean extends AuchorBean implements Parcelable{

    public VerifyStudentInfo verify_student;

    public MessageAuthorBean(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the class name before the object's data, so a null
        // verify_student is stored as null and read back as null.
        dest.writeParcelable(this.verify_student, flags);
    }

    protected MessageAuthorBean(Parcel in) {
        super(in);
        // The nested class's loader lets the framework resolve VerifyStudentInfo and its CREATOR.
        // This read must come after super(in) because writeToParcel placed the object after the
        // parent's data.
        this.verify_student = in.readParcelable(VerifyStudentInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<MessageAuthorBean> CREATOR = new Parcelable.Creator<MessageAuthorBean>() {
        @Override
        public MessageAuthorBean createFromParcel(Parcel source) {
            return new MessageAuthorBean(source);
        }

        @Override
        public MessageAuthorBean[] newArray(int size) {
            return new MessageAuthorBean[size];
        }
    };

    /**
     * Static, so it can be created without a MessageAuthorBean. It writes vs_status as an int and
     * then three strings, with no BaseBean part.
     */
    public static class VerifyStudentInfo implements Parcelable{

        public int vs_status;
        public String option_student;
        public String vs_realname;
        public String vs_school;

        public VerifyStudentInfo(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.vs_status);
            dest.writeString(this.option_student);
            dest.writeString(this.vs_realname);
            dest.writeString(this.vs_school);
        }

        protected VerifyStudentInfo(Parcel in) {
            // Same order as its writeToParcel: the int first, then option_student, vs_realname and
            // vs_school.
            this.vs_status = in.readInt();
            this.option_student = in.readString();
            this.vs_realname = in.readString();
            this.vs_school = in.readString();
        }

        public static final Parcelable.Creator<VerifyStudentInfo> CREATOR = new Parcelable.Creator<VerifyStudentInfo>() {
            @Override
            public VerifyStudentInfo createFromParcel(Parcel source) {
                return new VerifyStudentInfo(source);
            }

            @Override
            public VerifyStudentInfo[] newArray(int size) {
                return new VerifyStudentInfo[size];
            }
        };
    }
}
