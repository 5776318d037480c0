/*
 * Turns a chat message's JSON into caption groups and carries them through Android parcels after
 * the base chat fields.
 */
package com.bralefen.live.quit.caption;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.chat.BaseChat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatEndCaption extends BaseChat {
    public List<CaptionGroup> captionGroups = new ArrayList<>();

    public ChatEndCaption() {
    }

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) throws JSONException {
        EndCaptionEntity entity = GetEndCaptionServiceImpl.Companion.getInstance().parseEntity(jsonObject);
        if (entity.isValid()) {
            captionGroups = GetEndCaptionUseCase.Companion.toCaptionGroups(entity);
            return true;
        }
       return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(captionGroups);
    }

    protected ChatEndCaption(Parcel in) {
        super(in);
        captionGroups = in.createTypedArrayList(CaptionGroup.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChatEndCaption> CREATOR = new Parcelable.Creator<ChatEndCaption>() {
        @Override
        public ChatEndCaption createFromParcel(Parcel source) {
            return new ChatEndCaption(source);
        }

        @Override
        public ChatEndCaption[] newArray(int size) {
            return new ChatEndCaption[size];
        }
    };
}
