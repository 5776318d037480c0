/*
 * Extends BaseTaskBean with a ProgressInfo block, an is_show flag and a version string. Parceling
 * writes the BaseTaskBean fields first through super, then progress_info, is_show and version, and
 * the Parcel constructor reads them in the same order. ProgressInfo in turn nests its own Progress
 * and Award classes, separate from the like-named ones in ClubMemberTaskBean. Each class reads its
 * fields in the order it writes them.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubMissionProgressBean extends BaseTaskBean {

    public static class ProgressInfo implements Parcelable {
        /**
         * num and goal ints, parceled num first. This is a distinct class from
         * ClubMemberTaskBean.ClubTask.Progress even though the fields match, so a parcel written
         * by one is not read as the other.
         */
        public static class Progress implements Parcelable {
            public int num;
            public int goal;

            public Progress() {
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.num);
                dest.writeInt(this.goal);
            }

            protected Progress(Parcel in) {
                this.num = in.readInt();
                this.goal = in.readInt();
            }

            public static final Creator<Progress> CREATOR = new Creator<Progress>() {
                @Override
                public Progress createFromParcel(Parcel source) {
                    return new Progress(source);
                }

                @Override
                public Progress[] newArray(int size) {
                    return new Progress[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }
        }

        /**
         * score is kept as a String and award_type as an int; they are parceled score first.
         */
        public static class Award implements Parcelable {

            public Award() {

            }

            public String score;
            public int award_type;

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.score);
                dest.writeInt(this.award_type);
            }

            protected Award(Parcel in) {
                this.score = in.readString();
                this.award_type = in.readInt();
            }

            public static final Creator<Award> CREATOR = new Creator<Award>() {
                @Override
                public Award createFromParcel(Parcel source) {
                    return new Award(source);
                }

                @Override
                public Award[] newArray(int size) {
                    return new Award[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }
        }

        /**
         * giftid, giftname and giftpic are plain strings copied as they are; task_type and status
         * are ints with no named constants in this class.
         */
        public int task_type;
        public String giftid;
        public String giftname;
        public String giftpic;

        public Award award;

        public Progress progress;

        public int status;

        public String progress_text;

        public ProgressInfo() {

        }

        /**
         * Written in the order task_type, giftid, giftname, giftpic, award, progress, status,
         * progress_text; the constructor below must match this order exactly.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.task_type);
            dest.writeString(this.giftid);
            dest.writeString(this.giftname);
            dest.writeString(this.giftpic);
            // award and progress use writeParcelable, so a null value is stored and read back as
            // null.
            dest.writeParcelable(this.award, flags);
            dest.writeParcelable(this.progress, flags);
            dest.writeInt(this.status);
            dest.writeString(this.progress_text);
        }

        protected ProgressInfo(Parcel in) {
            this.task_type = in.readInt();
            this.giftid = in.readString();
            this.giftname = in.readString();
            this.giftpic = in.readString();
            // Award and Progress here resolve to ProgressInfo's own nested classes, whose class
            // loaders rebuild them.
            this.award = in.readParcelable(Award.class.getClassLoader());
            this.progress = in.readParcelable(Progress.class.getClassLoader());
            this.status = in.readInt();
            this.progress_text = in.readString();
        }

        public static final Creator<ProgressInfo> CREATOR = new Creator<ProgressInfo>() {
            @Override
            public ProgressInfo createFromParcel(Parcel source) {
                return new ProgressInfo(source);
            }

            @Override
            public ProgressInfo[] newArray(int size) {
                return new ProgressInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }


    public ProgressInfo progress_info;

    public boolean is_show;

    public String version;

    public ClubMissionProgressBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super writes the six BaseTaskBean fields first, after the BaseBean part.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.progress_info, flags);
        // is_show is stored as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        dest.writeString(this.version);
    }

    protected ClubMissionProgressBean(Parcel in) {
        super(in);
        this.progress_info = in.readParcelable(ProgressInfo.class.getClassLoader());
        this.is_show = in.readByte() != 0;
        this.version = in.readString();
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

    @Override
    public int describeContents() {
        return 0;
    }
}
