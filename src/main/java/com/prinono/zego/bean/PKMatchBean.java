/*
 * Carries a PK match result as eight string fields and parcels them after the data written by
 * BaseBean. isMatched reduces status to a yes or no answer.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class PKMatchBean extends BaseBean {
    public String status;
    public String author;
    public String liveid;
    public String sn;
    public String match_user;
    public String match_liveid;
    public String match_sn;
    public String inviteid;

    public PKMatchBean() {
    }

    /**
     * True only when status equals "succ" ignoring case, for example "SUCC" or "Succ". A null or
     * any other status gives false, because equalsIgnoreCase returns false for a null argument.
     */
    public boolean isMatched() {
        return "succ".equalsIgnoreCase(this.status);
    }

    public String toString() {
        return "PKMatchBean{status=\'" + this.status + '\'' + ", author=\'" + this.author + '\'' + ", liveid=\'" + this.liveid + '\'' + ", sn=\'" + this.sn + '\'' + ", match_user=\'" + this.match_user + '\'' + ", match_liveid=\'" + this.match_liveid + '\'' + ", match_sn=\'" + this.match_sn + '\'' + ", inviteid=\'" + this.inviteid + '\'' + '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * super.writeToParcel runs first, matching super(in) as the first step of the constructor, so
     * the base class's data sits at the front of the parcel. The eight strings then follow in one
     * sequence that PKMatchBean(Parcel) must read back identically.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.status);
        dest.writeString(this.author);
        dest.writeString(this.liveid);
        dest.writeString(this.sn);
        dest.writeString(this.match_user);
        dest.writeString(this.match_liveid);
        dest.writeString(this.match_sn);
        dest.writeString(this.inviteid);
    }

    protected PKMatchBean(Parcel in) {
        super(in);
        this.status = in.readString();
        this.author = in.readString();
        this.liveid = in.readString();
        this.sn = in.readString();
        this.match_user = in.readString();
        this.match_liveid = in.readString();
        this.match_sn = in.readString();
        this.inviteid = in.readString();
    }

    public static final Creator<PKMatchBean> CREATOR = new Creator<PKMatchBean>() {
        public PKMatchBean createFromParcel(Parcel source) {
            return new PKMatchBean(source);
        }

        public PKMatchBean[] newArray(int size) {
            return new PKMatchBean[size];
        }
    };
}
