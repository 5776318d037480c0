/*
 * Turns a push into an AuchorBean user plus optional style settings. parse copies userid, nickname
 * and avatar into the preallocated user, mirrors the id into the inherited sendUserId, and passes
 * any styleControl object to SimuStyleControlBean.parse. Both objects are written as Parcelables
 * after the base data and read back in the same order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSimuBean extends BasePushMessage {
    public AuchorBean user = new AuchorBean();
    public SimuStyleControlBean styleControl;

    public PushSimuBean() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        try{
            String userId = json.optString("userid");
            // Writes the id back into the incoming JSON under "uid", so the caller's object is
            // changed. put declares JSONException; if it were thrown, the catch only prints it and
            // the remaining fields stay unset.
            json.put("uid", userId);
            user.uid = userId;
            user.nickname = json.optString("nickname");
            user.avatar = json.optString("avatar");

            // sendUserId is replaced only when userid was present and non-empty.
            if (user != null && !TextUtils.isEmpty(user.uid)) {
                sendUserId = user.uid;
            }

            JSONObject jsonObject = json.optJSONObject("styleControl");
            // When styleControl is missing or not an object, the field keeps its earlier value,
            // which is null on a fresh bean.
            if (jsonObject != null) {
                this.styleControl = new SimuStyleControlBean();
                this.styleControl.parse(jsonObject);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(user, 0);
        // always written (null too) so the reading constructor stays aligned
        dest.writeParcelable(styleControl, 0);
    }

    protected PushSimuBean(Parcel in) {
        super(in);
        // The read order must match writeToParcel: user first, then styleControl, which comes back
        // null when none was parsed.
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.styleControl = in.readParcelable(SimuStyleControlBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushSimuBean> CREATOR = new Parcelable.Creator<PushSimuBean>() {
        @Override
        public PushSimuBean createFromParcel(Parcel source) {
            return new PushSimuBean(source);
        }

        @Override
        public PushSimuBean[] newArray(int size) {
            return new PushSimuBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
