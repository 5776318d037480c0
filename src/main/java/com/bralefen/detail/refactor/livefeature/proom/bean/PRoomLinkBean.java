/*
 * Push message about a link-mic event in a live room. parse reads the flat fields and takes family
 * extras from link.extra through getExtra. It turns "link" into a LiveMicLayoutBean while keeping
 * the raw link object, and converts manager and guest into PRoomAuthorBean. The static helpers
 * locate a link object inside other payload shapes. getLinkMicId and getLinkPushIndex look up the
 * layout slot of linkid.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.utils.LivingLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PRoomLinkBean extends BasePushMessage {
    public String sync;
    public long version;
    public String liveid; // 直播间liveid
    public String linkid; // 麦id
    public String type; // 上麦模式
    public PRoomAuthorBean manager;
    public LiveMicLayoutBean link;
    public PRoomAuthorBean guest;
    public String reason; // admin_remove 代表管理员踢掉
    public String toast;
    public String authorlogo;
    public String prid; // 家族id
    public String prlogo;
    public String pname;
    public String avatar;//连麦嘉宾的头像
    public String guest_liveid;

    /**
     * The link object exactly as received, kept so callers can read keys that LiveMicLayoutBean
     * does not model. It is null when the message has no link object.
     */
    private JSONObject mRawDataLinkObject;

    private boolean adminRemove;

    /**
     * Any exception here, including one from a missing link object, is caught and logged, and the
     * five extra fields then keep their earlier values. When extra is present, its missing keys
     * become empty strings.
     */
    private void getExtra(JSONObject jsonObject) {
        try {
            JSONObject link = jsonObject.optJSONObject("link");
            JSONObject linkExtra = link.optJSONObject("extra");
            if (linkExtra != null) {
                pname = linkExtra.optString("prname", "");
                prlogo = linkExtra.optString("prlogo", "");
                authorlogo = linkExtra.optString("authorlogo", "");
                prid = linkExtra.optString("prid", "");
                avatar = linkExtra.optString("avatar", "");
            }
        } catch (Exception e) {
            LivingLog.logErrorWithThrowable("PRoomLinkBean", e.getLocalizedMessage(), e);
        }
    }

    public static JSONObject getLinkJSONFromMultiSync(JSONObject json) {
        if (json != null) {
            return json.optJSONObject("link");
        }
        return null;
    }

    /**
     * Follows the path msg.link_mic.link inside the data string. A null string, non-JSON text or
     * any missing step returns null, and errors other than JSONException are swallowed without
     * logging.
     */
    public static JSONObject getLinkJSONfromSyncPullBean(String data) {
        if (data != null) {
            JSONObject msgJSON;
            try {
                msgJSON = new JSONObject(data).optJSONObject("msg");
                JSONObject link_micJSON;

                if (msgJSON != null) {
                    link_micJSON = msgJSON.optJSONObject("link_mic");
                    if (link_micJSON != null) {
                        return link_micJSON.optJSONObject("link");
                    }
                }
            } catch (JSONException e) {
                LivingLog.logDebug("PROOM6", String.format("parseGetSyncPullBean exception:%s", e
                        .getLocalizedMessage()));
            } catch (Throwable e) {
                // 有些时候data格式真不正确.截取本方法内异常
            }
        }
        return null;
    }

    public String getGuestUid() {
        if (guest != null) {
            return guest.getUid();
        }
        return null;
    }

    /**
     * Starts at 1, and for each content whose link id equals linkid it takes that content's layout
     * index, so the last match wins. With no linkid, no layout or no match, it returns 1. Example:
     * linkid "a" with contents [a at 2, b at 3] gives 2.
     */
    public int getLinkMicId() {
        int layoutIndex = 1;
        if (TextUtils.isEmpty(linkid) || link == null || link.getContents() == null) {
            return layoutIndex;
        }
        for (ContentsBean content : link.getContents()) {
            if (content != null && content.getContent() != null && TextUtils.equals(linkid,
                    content.getContent().getLinkId())) {
                layoutIndex = content.getLayout_index();
            }
        }
        return layoutIndex;
    }

    /**
     * Runs the same lookup over the same contents, returning the layout index for linkid, or 1 if
     * none is found.
     */
    public int getLinkPushIndex() {
        int layoutIndex = 1;
        if (TextUtils.isEmpty(linkid) || link == null || link.getContents() == null) {
            return layoutIndex;
        }
        for (ContentsBean content : link.getContents()) {
            if (content != null && content.getContent() != null && TextUtils.equals(linkid,
                    content.getContent().getLinkId())) {
                layoutIndex = content.getLayout_index();
            }
        }
        return layoutIndex;
    }

    public JSONObject getRawDataLinkObject() {
        return mRawDataLinkObject;
    }

    public boolean isAdminRemove() {
        return TextUtils.equals("admin_remove", reason);
    }

    public boolean isAutoInvite() {
        return !TextUtils.isEmpty(type) && TextUtils.equals(type, "3");
    }

    @Override
    public void parse(JSONObject json) {
        // The base message is parsed first. Below it, missing keys become "" for strings and 0 for
        // version through the opt methods, not null.
        super.parse(json);
        this.sync = json.optString("sync");
        this.liveid = json.optString("liveid");
        this.linkid = json.optString("linkid");
        this.type = json.optString("type");
        this.version = json.optLong("version");
        this.reason = json.optString("reason");
        this.toast = json.optString("toast");
        this.guest_liveid = json.optString("guest_liveid");

        getExtra(json);

        // The link value is read twice. optString turns it back into JSON text for JSONUtils, and
        // optJSONObject keeps the object itself for getRawDataLinkObject.
        this.link = JSONUtils.fromJson(LiveMicLayoutBean.class, json.optString("link"));
        mRawDataLinkObject = json.optJSONObject("link");
        this.manager = JSONUtils.fromJson(PRoomAuthorBean.class, json.optString("manager"));
        this.guest = JSONUtils.fromJson(PRoomAuthorBean.class, json.optString("guest"));
    }

    @Override
    public String toString() {
        return "PRoomLinkBean{" +
                "sync='" + sync + '\'' +
                ", version=" + version +
                ", liveid='" + liveid + '\'' +
                ", linkid='" + linkid + '\'' +
                ", type='" + type + '\'' +
                ", prid='" + prid + '\'' +
                ", link=" + link +
                ", guest=" + guest +
                ", reason='" + reason + '\'' +
                ", toast='" + toast + '\'' +
                ", mType=" + mType +
                '}';
    }
}
