/*
 * Wraps a group notice message: the constructor reads the action code from the JSON text, while
 * operator and target ids come from a separate data object supplied through setData. getOperatorId
 * and getTargetUserIds fill their caches lazily from that data. isToMe, isOwner and isToMeOrAdmin
 * compare that data with the signed-in user from QChatAgent. Parceling carries only the action on
 * top of the parent's fields.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.user.UserCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeMessageBody extends TextMessageBody {
    /**
     * Null when the action code is missing or unknown, or when the text failed to parse.
     */
    QHGroup.Action mAction;
    /**
     * Only set through setData; nothing in the constructor fills it.
     */
    JSONObject mDataJson;
    String mOperatorId;
    List<String> mTargetUserIds;

    final String ALL_USERS = "all";

    public NoticeMessageBody(String jsonMessageStr) {
        super(jsonMessageStr);
        parseMessage(jsonMessageStr);
    }

    private void parseMessage(String jsonMessageStr) {
        try {
            JSONObject object = new JSONObject(jsonMessageStr);
            // optInt yields 0 for a missing key, and no action has code 0, so setValue then
            // returns null; a JSON error is swallowed and also leaves the action null.
            int action = object.optInt("action");
            mAction = QHGroup.Action.setValue(action);
        } catch (Exception e) {
        }
    }

    public QHGroup.Action getAction() {
        return mAction;
    }

    public JSONObject getData(){return mDataJson;}

    /**
     * Caches the operator once it is non-empty, so a later setData does not change it; before data
     * is set, or when the operator key is absent, it returns an empty string rather than null.
     */
    public String getOperatorId() {
        if (!TextUtils.isEmpty(mOperatorId)) {
            return mOperatorId;
        } else if (mOperatorId == null) {
            mOperatorId = "";
        }
        try {
            if (mDataJson != null) {
                mOperatorId = mDataJson.optString("operator");
            }
        } catch (Throwable e) {

        }
        return mOperatorId;
    }

    /**
     * Parses target_userids into the cached list only while that list is empty, so a non-empty
     * list is returned as is on later calls; without data or without the key the list stays empty,
     * while ["12","all"] gives two entries.
     */
    public List<String> getTargetUserIds() {
        if (mTargetUserIds != null && !mTargetUserIds.isEmpty())
            return mTargetUserIds;
        else if (mTargetUserIds == null) {
            mTargetUserIds = new ArrayList<String>();
        }
        try {
            if (mDataJson != null) {
                JSONArray array = mDataJson.optJSONArray("target_userids");
                for(int i=0;i<array.length();i++){
                    String id = array.getString(i);
                    mTargetUserIds.add(id);
                }
            }
        } catch (Throwable e) {

        }
        return mTargetUserIds;
    }

    /**
     * True only when data holds an extends object whose owner string equals the current user id.
     */
    public boolean isOwner() {
        String userId = QChatAgent.getInstance().getUserId();
        if (mDataJson!=null) {
            JSONObject extendsJo = mDataJson.optJSONObject("extends");
            if(extendsJo!=null){
                String ownerId = extendsJo.optString("owner");
                return TextUtils.equals(userId, ownerId);
            }
        }
        return false;
    }

    /**
     * For user 12, targets ["7","ALL"] match through the all marker and ["12"] matches directly; a
     * null or empty user id gives false.
     */
    public boolean isToMe() {
        String userId = QChatAgent.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        List<String> targetUserIds = getTargetUserIds();
        for (String targetUserId : targetUserIds) {
            if(userId.equals(targetUserId) || ALL_USERS.equalsIgnoreCase(targetUserId)) {
                return true;
            }
        }
        return false;
    }

    // 发给我，或我是群主/管理员（角色 1 群主，2 管理员）
    public boolean isToMeOrAdmin(long groupid) {
        // The role comes from the cache for this group, so an owner or admin passes even when the
        // notice targets nobody.
        int role = UserCache.getRole(groupid);
        return isToMe() || isOwner() ||
                (role == 1 || role == 2);
    }

    public void setAction(int action) {
        mAction = QHGroup.Action.setValue(action);
    }

    public void setData(JSONObject data){
        mDataJson = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // mAction may be null, for example when parsing failed or the action code was
        // unknown, so a presence flag precedes the value.
        dest.writeByte((byte) (this.mAction != null ? 1 : 0));
        if (this.mAction != null) {
            dest.writeInt(this.mAction.getValue());
        }
    }

    public void setAction(QHGroup.Action action) {
        mAction = action;
    }

    /**
     * Reads the flag and action in the order writeToParcel wrote them; data and cached ids are not
     * restored, so they start empty.
     */
    protected NoticeMessageBody(Parcel in) {
        super(in);
        if (in.readByte() != 0) {
            this.mAction = QHGroup.Action.setValue(in.readInt());
        }
    }

    public static final Parcelable.Creator<NoticeMessageBody> CREATOR = new Parcelable.Creator<NoticeMessageBody>() {

        @Override
        public NoticeMessageBody createFromParcel(Parcel source) {
            return new NoticeMessageBody(source);
        }

        @Override
        public NoticeMessageBody[] newArray(int size) {
            return new NoticeMessageBody[size];
        }
    };

}
