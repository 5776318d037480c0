/*
 * Decodes a treasure-box push. parse takes the "keys" string from the JSON, converts it into a
 * TreasureBoxBean with JSONUtils and hands that object to the TreasureBoxManager singleton, so the
 * manager and this bean hold the same instance. Any exception during that step is logged and
 * swallowed. The bean is parcelled as the base data followed by the TreasureBoxBean.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.TreasureBoxBean;
import com.bralefen.manager.TreasureBoxManager;
import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class PushTreasureBoxBean extends BasePushMessage {

    public static final String TAG = PushTreasureBoxBean.class.getSimpleName();

    public TreasureBoxBean treasureBoxBean; //宝箱相关数据

    public PushTreasureBoxBean() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            try {
                // optString also turns a nested object into its JSON text, so either form decodes.
                // A missing key gives an empty string, which skips decoding, and the manager keeps
                // its previous box.
                String keysJson = json.optString("keys");
                if (!TextUtils.isEmpty(keysJson)) {
                    treasureBoxBean = JSONUtils.fromJson(TreasureBoxBean.class, keysJson);
                    // The decoded value, null included, then replaces the manager's box.
                    LivingLog.logInfo(TAG, "---parse---treasureBoxBean:" + treasureBoxBean);
                    // 将数据同步到TreasureBoxManager
                    TreasureBoxManager.getInstance().treasureBox = treasureBoxBean;
                }
            } catch (Exception e) {
                // Any exception here is caught, so a bad payload leaves treasureBoxBean at
                // whatever it held before the failure.
                LivingLog.logDebug(TAG, "---getTreasureBoxData---errno:" + e.getMessage());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(treasureBoxBean, flags);
    }

    protected PushTreasureBoxBean(Parcel in) {
        super(in);
        // Reads back the single Parcelable that writeToParcel wrote; a null written there comes
        // back as null.
        treasureBoxBean = (TreasureBoxBean) in.readParcelable(TreasureBoxBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushTreasureBoxBean> CREATOR = new Parcelable.Creator<PushTreasureBoxBean>() {
        @Override
        public PushTreasureBoxBean createFromParcel(Parcel source) {
            return new PushTreasureBoxBean(source);
        }

        @Override
        public PushTreasureBoxBean[] newArray(int size) {
            return new PushTreasureBoxBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
