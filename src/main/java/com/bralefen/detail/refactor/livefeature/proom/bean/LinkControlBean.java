/*
 * Link-mic control state for one participant. A bit mask packs four switches: audio authorized,
 * audio open, video authorized and video open. Separate booleans hold the participant's own audio
 * and video status and some layout hints, next to the identifiers. allowX and openX set or clear
 * one bit through update, and isAllowX and isOpenX read that bit through support. setFlags and
 * getFlags replace or read the whole mask at once. Example: starting from 0, allowAudio(true)
 * gives 0x02, openVideo(true) then gives 0x06, and isAllowVideo() stays false.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.text.TextUtils;

import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;

public class LinkControlBean {

    private static final int AUDIO_AUTH = 0x02; // 是否授权音频
    private static final int AUDIO_OPEN = 0x01; // 是否打开音频
    private static final int VIDEO_AUTH = 0x08; // 是否授权视频
    private static final int VIDEO_OPEN = 0x04; // 是否打开视频
    private boolean audioOn; // 我的音频状态
    private boolean bigger; // 视频区域是否大
    private int flags; // 权限位
    private boolean isRadio; // 是否是电台
    private boolean videoOn; // 我的视频状态
    private boolean zoomable; // 是否可以放大画面
    private String linkid;
    private String liveid;
    private String mode;
    private String proomId;
    private String uid;

    /**
     * Returns true only when every bit of flag is set in flags. With a single-bit argument this is
     * a plain bit test.
     */
    private boolean support(int flag) {
        return (flags & flag) == flag;
    }

    /**
     * OR sets the target bit and AND with its complement clears it, leaving the other bits
     * untouched. For example, flags 0x0F with update(false, AUDIO_OPEN) becomes 0x0E.
     */
    private void update(boolean add, int target) {
        if (add) {
            flags = flags | target;
        } else {
            flags = flags & ~target;
        }
    }

    public void allowAudio(boolean allow) {
        update(allow, AUDIO_AUTH);
    }

    public void allowVideo(boolean allow) {
        update(allow, VIDEO_AUTH);
    }

    public int getFlags() {
        return flags;
    }

    public String getLinkid() {
        return linkid;
    }

    public String getLiveid() {
        return liveid;
    }

    public String getMode() {
        return mode;
    }

    public String getProomId() {
        return proomId;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAllowAudio() {
        return support(AUDIO_AUTH);
    }

    public boolean isAllowVideo() {
        return support(VIDEO_AUTH);
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public boolean isBigger() {
        return bigger;
    }

    /**
     * Compares against the signed-in user's uid through TextUtils.equals, which treats two nulls
     * as equal. Every call writes a log line.
     */
    public boolean isMe() {
        boolean re = TextUtils.equals(uid, UserUtilsLite.getUid());
        LivingLog.logInfo("LinkControlBean", String.format("isMe:%b", re));
        return re;
    }

    public boolean isOpenAudio() {
        return support(AUDIO_OPEN);
    }

    public boolean isOpenVideo() {
        return support(VIDEO_OPEN);
    }

    public boolean isRadio() {
        return isRadio;
    }

    public boolean isVideoOn() {
        return videoOn;
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public void openAudio(boolean open) {
        update(open, AUDIO_OPEN);
    }

    public void openVideo(boolean open) {
        update(open, VIDEO_OPEN);
    }

    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
    }

    public void setBigger(boolean bigger) {
        this.bigger = bigger;
    }

    /**
     * Replaces all four permission bits at once. The separate audioOn and videoOn booleans are not
     * touched.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setLinkid(String linkid) {
        this.linkid = linkid;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setProomId(String proomId) {
        this.proomId = proomId;
    }

    public void setRadio(boolean radio) {
        isRadio = radio;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVideoOn(boolean videoOn) {
        this.videoOn = videoOn;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }
}
