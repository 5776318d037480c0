/*
 * Parses an H5 game message into a PRommH5GameBean holding the action and the optional game and
 * detail objects from "data". The class is Parcelable and writes the bean after the base fields.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.live.layout.bean.PRommH5GameBean;

import org.json.JSONObject;

public class ChatPRoomH5GameBean extends BaseChat {


    public ChatPRoomH5GameBean() {
    }

    public PRommH5GameBean h5GameBean;

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        // A new bean is made on every call, so h5GameBean is never null after parseExtends, even
        // when "data" is missing or a conversion fails.
        h5GameBean = new PRommH5GameBean();
        try {


            h5GameBean.action = json.optString("action");
            // Without a "data" object only the action is filled; game and detail are each
            // converted from their JSON text only when present.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject game = data.optJSONObject("game");
                JSONObject detail = data.optJSONObject("detail");
                if (game != null) {
                    h5GameBean.game = JSONUtils.fromJson(PRommH5GameBean.GameBean.class, game.toString());
                }
                if (detail != null) {
                    h5GameBean.detail = JSONUtils.fromJson(PRommH5GameBean.Detail.class, detail.toString());
                }

            }

        } catch (Exception e) {
        }

        // Any exception is swallowed and the method still returns true, keeping whatever parts
        // were filled before the exception.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first and then the bean, matching the read order in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.h5GameBean, flags);
    }

    protected ChatPRoomH5GameBean(Parcel in) {
        super(in);
        this.h5GameBean = in.readParcelable(PRommH5GameBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatPRoomH5GameBean> CREATOR = new Parcelable.Creator<ChatPRoomH5GameBean>() {
        @Override
        public ChatPRoomH5GameBean createFromParcel(Parcel source) {
            return new ChatPRoomH5GameBean(source);
        }

        @Override
        public ChatPRoomH5GameBean[] newArray(int size) {
            return new ChatPRoomH5GameBean[size];
        }
    };
}
