/*
 * Describes a public room attached to a live feed. fromJSON fills only the id, name and logo
 * fields and rejects objects without a prid, while the remaining public fields are assigned
 * directly. getJsonObject writes a wider set of keys out, and writeToParcel with the Parcel
 * constructor carries a smaller set across a Parcel in matching order. Several getters turn int
 * flags into booleans or fall back to "" when vp_relay is absent.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.Relay;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class PRoomBean extends BaseBean {

    public static final int FROM_TYPE_LINK = 0;

    public String prid;
    public String prname;
    public String prlogo;
    public String prlogo_v2;
    public String prlogo_v2_favored;
    public String liveid;
    public int mode;
    public int from;
    public boolean is_busy;
    public int is_link;
    public String next;
    public int is_lock;
    public long duration;
    public long endtime;
    public long income;
    public long income_seven;
    public int default_url_type;
    public String avatar;
    public String namelogo;
    public String cover;
    public String background;
    public String background_video;
    public int audio_profile;
    /**
     * Defaults to 1 while audio_profile defaults to 0, so a fresh bean passes isValidAudioProfile.
     */
    public int audio_scenario = 1;
    public int is_mic;

    public long boss_club_group_id;

    public String bind_uid;

    public String sn;

    public String vp_sn;
    public Relay vp_relay;
    /**
     * Always false, whatever the fields hold.
     */
    public boolean isShangmai() {
        return false;
    }
    /**
     * getUsign and getChannel both return "" rather than null when vp_relay is unset.
     */
    public String getUsign() {
        if (vp_relay != null) {
            return vp_relay.getUsign();
        }
        return "";
    }
    public String getChannel() {
        if (vp_relay != null) {
            return vp_relay.channel;
        }
        return "";
    }
    public long getIncome() {
        return income;
    }

    /**
     * True only when both values are 0 or more; -1 in either one makes the profile invalid.
     */
    public boolean isValidAudioProfile() {
        return audio_profile > -1 && audio_scenario > -1;
    }


    /**
     * Returns null for a null object and also when prid is missing or empty, e.g. {"prname":"a"};
     * LiveFeed relies on that null to decide whether a public room exists. liveid is never read
     * here, so a parsed bean fails isValid until liveid is assigned.
     */
    public static PRoomBean fromJSON(JSONObject json) {
        PRoomBean p = null;
        if (json != null) {
            p = new PRoomBean();
            p.prid = json.optString("prid");
            p.prname = json.optString("prname");
            p.prlogo = json.optString("prlogo");
            p.prlogo_v2 = json.optString("prlogo_v2");
            p.prlogo_v2_favored = json.optString("prlogo_v2_favored");
            if (TextUtils.isEmpty(p.prid)) {
                return null;
            }
        }
        return p;
    }

    @Override
    public String toString() {
        return "PRoomBean{" +
                "mode=" + mode +
                ", from=" + from +
                ", is_busy=" + is_busy +
                ", is_lock=" + is_lock +
                ", next=" + next +
                ", endtime=" + endtime +
                '}';
    }

    /**
     * Validity rests on liveid alone: null or "" is invalid.
     */
    public boolean isValid(){
        if (TextUtils.isEmpty(liveid)) {
            return false;
        }
        return true;
    }

    /**
     * Any non-zero value counts as true, e.g. 2 as well as 1; the same holds for isLock and
     * isLink.
     */
    public boolean isMic() {
        return is_mic != 0;
    }
    public boolean isLock() {
        return is_lock != 0;
    }

    public boolean isLink() {
        return is_link != 0;
    }

    /**
     * Builds a fresh object on each call. vp_relay is put as the Relay object itself, not
     * converted to JSON. If a put throws, the log records what was added so far and that partial
     * object is returned.
     */
    public JSONObject getJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("prid", prid);
            object.put("prname", prname);
            object.put("prlogo", prlogo);
            object.put("prlogo_v2", prlogo_v2);
            object.put("prlogo_v2_favored", prlogo_v2_favored);
            object.put("liveid", liveid);
            object.put("duration", duration);
            object.put("is_link", is_link);
            object.put("is_mic", is_mic);
            object.put("endtime", endtime);
            object.put("is_lock", is_lock);
            object.put("mode", mode);
            object.put("from", from);
            object.put("income", income);
            object.put("income_seven", income_seven);
            object.put("default_url_type", default_url_type);
            object.put("sn", sn);
            object.put("vp_sn", vp_sn);
            object.put("vp_relay", vp_relay);
            object.put("is_busy", is_busy);
            object.put("namelogo", namelogo);
            object.put("next", next);
            object.put("background", background);
            object.put("background_video", background_video);
        } catch (Exception e) {
            LivingLog.logInfo("PROOM5", String.format("PRoomBean getJsonObject:%s", object.toString()));
        }
        return object;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.prid);
        dest.writeString(this.prname);
        dest.writeString(this.prlogo);
        dest.writeString(this.prlogo_v2);
        dest.writeString(this.prlogo_v2_favored);
        dest.writeString(this.liveid);
        dest.writeInt(this.mode);
        dest.writeLong(this.income);
        dest.writeLong(this.income_seven);
        dest.writeString(this.avatar);
        dest.writeString(this.cover);
        dest.writeString(this.background);
        dest.writeString(this.background_video);
        dest.writeInt(this.audio_profile);
        dest.writeInt(this.audio_scenario);
        dest.writeLong(this.boss_club_group_id);
    }

    /**
     * Reads in writeToParcel's order after the parent constructor has consumed its own part.
     */
    protected PRoomBean(Parcel in) {
        super(in);
        this.prid = in.readString();
        this.prname = in.readString();
        this.prlogo = in.readString();
        this.prlogo_v2 = in.readString();
        this.prlogo_v2_favored = in.readString();
        this.liveid = in.readString();
        this.mode = in.readInt();
        this.income = in.readLong();
        this.income_seven = in.readLong();
        this.avatar = in.readString();
        this.cover = in.readString();
        this.background = in.readString();
        this.background_video = in.readString();
        this.audio_profile = in.readInt();
        this.audio_scenario = in.readInt();
        this.boss_club_group_id = in.readLong();
    }

    public PRoomBean() {
    }

    public static final Parcelable.Creator<PRoomBean> CREATOR = new Parcelable.Creator<PRoomBean>() {
        @Override
        public PRoomBean createFromParcel(Parcel source) {
            return new PRoomBean(source);
        }

        @Override
        public PRoomBean[] newArray(int size) {
            return new PRoomBean[size];
        }
    };
}
