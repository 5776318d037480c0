/*
 * Models a page of contribution rankings: the caller's own entry, a ranked list of other users, an
 * offset string and a flag telling whether more entries follow. The outer bean and both nested
 * entry types parcel their fields in a fixed order that the matching Parcel constructors repeat
 * exactly.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class LinkPkContribution extends BaseBean {

    /**
     * Set from the response; the shown code only stores and parcels it.
     */
    private boolean more;
    private MyBean my;
    /**
     * Kept as an opaque string; nothing here parses or compares it.
     */
    private String offset;
    private List<RankBean> rank;

    public LinkPkContribution() {
    }

    public MyBean getMy() {
        return my;
    }

    public String getOffset() {
        return offset;
    }

    public List<RankBean> getRank() {
        return rank;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setMy(MyBean my) {
        this.my = my;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setRank(List<RankBean> rank) {
        this.rank = rank;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is base fields, my, offset, more, rank, which differs from field declaration
        // order; the Parcel constructor must follow this write order, not the declarations.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.my, flags);
        dest.writeString(this.offset);
        // Parcel has no boolean slot here, so the flag travels as one byte, 1 for true and 0 for
        // false.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        // writeList stores each element's class name, which is why reading needs RankBean's class
        // loader.
        dest.writeList(this.rank);
    }

    protected LinkPkContribution(Parcel in) {
        super(in);
        this.my = in.readParcelable(MyBean.class.getClassLoader());
        this.offset = in.readString();
        this.more = in.readByte() != 0;
        // rank is always replaced by a fresh list before filling, so a null rank that writeList
        // wrote as a negative count reads back as an empty list, not null, because readList
        // appends nothing.
        this.rank = new ArrayList<RankBean>();
        in.readList(this.rank, RankBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkPkContribution> CREATOR = new Creator<LinkPkContribution>() {
        @Override
        public LinkPkContribution createFromParcel(Parcel source) {
            return new LinkPkContribution(source);
        }

        @Override
        public LinkPkContribution[] newArray(int size) {
            return new LinkPkContribution[size];
        }
    };

    /**
     * The caller's own standing: position, score, user and watch count.
     */
    public static class MyBean implements Parcelable {
        private int pos;
        private int score;
        private AuchorBean user;
        private int watches;

        public MyBean() {
        }

        public int getPos() {
            return pos;
        }

        public int getScore() {
            return score;
        }

        public AuchorBean getUser() {
            return user;
        }

        public int getWatches() {
            return watches;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setUser(AuchorBean user) {
            this.user = user;
        }

        public void setWatches(int watches) {
            this.watches = watches;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order pos, score, user, watches is the contract with the Parcel constructor
            // below; inserting a field means changing both places together.
            dest.writeInt(this.pos);
            dest.writeInt(this.score);
            dest.writeParcelable(this.user, flags);
            dest.writeInt(this.watches);
        }

        protected MyBean(Parcel in) {
            this.pos = in.readInt();
            this.score = in.readInt();
            // user is read with AuchorBean's loader because writeParcelable stored its class name;
            // a null user comes back as null.
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            this.watches = in.readInt();
        }

        public static final Creator<MyBean> CREATOR = new Creator<MyBean>() {
            @Override
            public MyBean createFromParcel(Parcel source) {
                return new MyBean(source);
            }

            @Override
            public MyBean[] newArray(int size) {
                return new MyBean[size];
            }
        };
    }

    /**
     * One ranked entry; uid and user identify the ranked account, score orders it, and isFollowed
     * records a follow state.
     */
    public static class RankBean implements Parcelable {
        private int score;
        private String uid;
        private boolean isFollowed;
        private AuchorBean user;

        public RankBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getScore() {
            return score;
        }

        public String getUid() {
            return uid;
        }

        public AuchorBean getUser() {
            return user;
        }

        public boolean isIsFollowed() {
            return isFollowed;
        }

        public void setIsFollowed(boolean isFollowed) {
            this.isFollowed = isFollowed;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUser(AuchorBean user) {
            this.user = user;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // uid is written before score even though score is declared first; the Parcel
            // constructor reads uid first to match.
            dest.writeString(this.uid);
            dest.writeInt(this.score);
            dest.writeParcelable(this.user, flags);
            dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        }

        protected RankBean(Parcel in) {
            this.uid = in.readString();
            this.score = in.readInt();
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            // Any nonzero byte reads as true, matching the 1 or 0 written above.
            this.isFollowed = in.readByte() != 0;
        }

        public static final Creator<RankBean> CREATOR = new Creator<RankBean>() {
            @Override
            public RankBean createFromParcel(Parcel source) {
                return new RankBean(source);
            }

            @Override
            public RankBean[] newArray(int size) {
                return new RankBean[size];
            }
        };
    }
}
