package com.bralefen.pk.bean;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.live.layout.bean.FpsInfo;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * One host in a multi-link room (the "link_room" sync data): where it sits (pos), its stream (sn),
 * whether its stream is up (status 1) and its audio / video settings; audio_forbid and
 * video_forbid are the viewer's own mutes of it.
 */
public class MemberBean {
    public String uid;
    public String live_id;
    public String sn;
    public int pos;
    public int status;
    public int feature_level;
    public boolean audio_forbid;
    public boolean video_forbid;
    public AuchorBean user;
    public Setting setting;

    public int getFeatureLevel() {
        return feature_level;
    }

    public boolean isLinkedStatus() {
        return status == 1;
    }

    /** A linked member with a stream publishes into the link room. */
    public boolean isPublishing() {
        return isLinkedStatus() && sn != null && !sn.isEmpty();
    }

    public boolean isOpenAudio() {
        return setting != null && setting.isOpenAudio();
    }

    public boolean isOpenVideo() {
        return setting != null && setting.isOpenVideo();
    }

    static boolean contains(List<MemberBean> members, String uid) {
        if (members != null) {
            for (MemberBean member : members) {
                if (member != null && TextUtils.equals(member.uid, uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The member's media: mode is "video", "audio" or "ar" (mode_setting then names the avatar);
     * av_flags packs audio open (0x01), audio allowed (0x02), video open (0x04) and video
     * allowed (0x08).
     */
    public static class Setting {
        static final int AUDIO_OPEN = 0x01;
        static final int AUDIO_AUTH = 0x02;
        static final int VIDEO_OPEN = 0x04;
        static final int VIDEO_AUTH = 0x08;

        public String mode;
        public JsonObject mode_setting;
        public int av_flags;
        /** The member's stream frame rate and size, read by DyDataCenter.getStreamSetting. */
        public FpsInfo stream_setting;

        private boolean has(int flags) {
            return (av_flags & flags) == flags;
        }

        public boolean isOpenAudio() {
            return has(AUDIO_OPEN);
        }

        public boolean isOpenVideo() {
            return has(VIDEO_OPEN);
        }

        public boolean isAllowAndOpenAudio() {
            return has(AUDIO_OPEN | AUDIO_AUTH);
        }
    }
}
