/*
 * Extends BaseTaskBean with a task's progress details, a show flag and a version number, and
 * copies them across a Parcel after the base task fields. ProgressInfo holds the task type, the
 * gift's id, name and picture, an Award, a Progress counter, a status and a progress text; Award
 * and Progress are nested parcelable holders. Each class reads its fields back in the exact order
 * it wrote them, and the outer class calls super first so the base fields come before its own.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubMissionProgressBean extends BaseTaskBean {
    public ProgressInfo progress_info;
    public boolean is_show;
    public long version;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base task fields go first; the Parcel constructor's super(in) reads them before
        // progress_info is read.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.progress_info, flags);
        // is_show is stored as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        dest.writeLong(this.version);
    }

    public ClubMissionProgressBean() {
    }

    protected ClubMissionProgressBean(Parcel in) {
        super(in);
        // readParcelable needs ProgressInfo's class loader to find its CREATOR; a null
        // progress_info is written as a null marker and reads back as null.
        this.progress_info = in.readParcelable(ProgressInfo.class.getClassLoader());
        this.is_show = in.readByte() != 0;
        this.version = in.readLong();
    }

    public static final Creator<ClubMissionProgressBean> CREATOR = new Creator<ClubMissionProgressBean>() {
        @Override
        public ClubMissionProgressBean createFromParcel(Parcel source) {
            return new ClubMissionProgressBean(source);
        }

        @Override
        public ClubMissionProgressBean[] newArray(int size) {
            return new ClubMissionProgressBean[size];
        }
    };

    public static class ProgressInfo implements Parcelable {
        /**
         * task_type here is an int, unlike the string task_type of Task.
         */
        public int task_type;
        public String giftid;
        public String giftname;
        public String giftpic;
        public Award award;
        public Progress progress;
        public int status;
        public String progress_text;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.task_type);
            dest.writeString(this.giftid);
            dest.writeString(this.giftname);
            dest.writeString(this.giftpic);
            // Award and Progress are written with their class names, so the reader can rebuild
            // them, or return null where they were null.
            dest.writeParcelable(this.award, flags);
            dest.writeParcelable(this.progress, flags);
            dest.writeInt(this.status);
            dest.writeString(this.progress_text);
        }

        public ProgressInfo() {
        }

        protected ProgressInfo(Parcel in) {
            this.task_type = in.readInt();
            this.giftid = in.readString();
            this.giftname = in.readString();
            this.giftpic = in.readString();
            this.award = in.readParcelable(Award.class.getClassLoader());
            this.progress = in.readParcelable(Progress.class.getClassLoader());
            this.status = in.readInt();
            this.progress_text = in.readString();
        }

        public static final Parcelable.Creator<ProgressInfo> CREATOR = new Parcelable.Creator<ProgressInfo>() {
            @Override
            public ProgressInfo createFromParcel(Parcel source) {
                return new ProgressInfo(source);
            }

            @Override
            public ProgressInfo[] newArray(int size) {
                return new ProgressInfo[size];
            }
        };

        /**
         * Holds the award as an int award_type and a string score.
         */
        public static class Award implements Parcelable {
            public int award_type;
            public String score;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // score is written before award_type, the reverse of the declaration order; the
                // constructor follows the write order.
                dest.writeString(this.score);
                dest.writeInt(this.award_type);
            }

            public Award() {
            }

            protected Award(Parcel in) {
                this.score = in.readString();
                this.award_type = in.readInt();
            }

            public static final Parcelable.Creator<Award> CREATOR = new Parcelable.Creator<Award>() {
                @Override
                public Award createFromParcel(Parcel source) {
                    return new Award(source);
                }

                @Override
                public Award[] newArray(int size) {
                    return new Award[size];
                }
            };
        }

        /**
         * Holds the counters num and goal as ints, written num first and read back in that order.
         */
        public static class Progress implements Parcelable {
            public int num;
            public int goal;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.num);
                dest.writeInt(this.goal);
            }

            public Progress() {
            }

            protected Progress(Parcel in) {
                this.num = in.readInt();
                this.goal = in.readInt();
            }

            public static final Parcelable.Creator<Progress> CREATOR = new Parcelable.Creator<Progress>() {
                @Override
                public Progress createFromParcel(Parcel source) {
                    return new Progress(source);
                }

                @Override
                public Progress[] newArray(int size) {
                    return new Progress[size];
                }
            };
        }
    }
}
