/*
 * Extends the base push message with an anchor level-up event: a user id, level values, display
 * texts, a stage icon, a list of privileges and a linked flag. parse keeps the raw JSON object and
 * hands it to parseField, which fills the fields. The parcel methods append these fields after the
 * base fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主播等级
 */
public class PushAnchorLevelUpBean extends BasePushMessage {
    public int uid;
    public String level;
    public int charmlevel;
    public String level_text;
    public String privilege_text;
    public String stages_icon;
    /**
     * Starts empty so parseField can append to it and the parcel always has a list to write.
     */
    public List<Privilege> privilege = new ArrayList<>();

    public boolean charm_linked;

    public JSONObject mPushJson;

    public PushAnchorLevelUpBean() {

    }

    @Override
    public void parse(JSONObject content) {
        super.parse(content);
        mPushJson = content;
        parseField(content);
    }

    /**
     * Sets only this class's fields; mnID and tag come from the base parse.
     */
    public void parseField(JSONObject json) {
        uid = json.optInt("uid");
        level = json.optString("level");
        charmlevel = json.optInt("charmlevel");
        level_text = json.optString("level_text");
        privilege_text = json.optString("privilege_text");
        stages_icon = json.optString("stages_icon");
        // A missing or non-array "privilege" value yields null, and the list is left unchanged.
        JSONArray privilegeArray = json.optJSONArray("privilege");
        if (privilegeArray != null) {
            int length = privilegeArray.length();
            for (int i = 0; i < length; i++) {

                // Each element is turned back into JSON text and converted to a Privilege. Entries
                // are appended, so parsing twice on one instance adds to the entries already
                // present.
                Privilege obj = JSONUtils.fromJson(Privilege.class, privilegeArray.optString(i));
                privilege.add(obj);
            }
        }
        // A missing key gives false.
        charm_linked = json.optBoolean("charm_linked");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.uid);
        dest.writeString(this.level);
        dest.writeInt(this.charmlevel);
        dest.writeString(this.level_text);
        dest.writeString(this.privilege_text);
        dest.writeString(this.stages_icon);
        dest.writeTypedList(this.privilege);
        // Stored as a byte, 1 for true and 0 for false; the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.charm_linked ? (byte) 1 : (byte) 0);
    }

    protected PushAnchorLevelUpBean(Parcel in) {
        super(in);
        this.uid = in.readInt();
        this.level = in.readString();
        this.charmlevel = in.readInt();
        this.level_text = in.readString();
        this.privilege_text = in.readString();
        this.stages_icon = in.readString();
        // Rebuilds the list that writeTypedList wrote, using Privilege's CREATOR.
        this.privilege = in.createTypedArrayList(Privilege.CREATOR);
        this.charm_linked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushAnchorLevelUpBean> CREATOR = new Parcelable.Creator<PushAnchorLevelUpBean>() {
        @Override
        public PushAnchorLevelUpBean createFromParcel(Parcel source) {
            return new PushAnchorLevelUpBean(source);
        }

        @Override
        public PushAnchorLevelUpBean[] newArray(int size) {
            return new PushAnchorLevelUpBean[size];
        }
    };
}
