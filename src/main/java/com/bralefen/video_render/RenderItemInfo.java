package com.bralefen.video_render;

import java.util.ArrayList;

/**
 * What one render item (a widget of the video render engine) shows and how: the kind of source,
 * the stream and user it belongs to, and the camera and beauty settings of camera items.
 */
public class RenderItemInfo {

    /** Kind of source of a render item. */
    public enum RenderType {
        /** The host's own camera, drawn through the GL pipeline. */
        LiveGL,
        /** The own camera while linked with another room, drawn through the GL pipeline. */
        LinkGL,
        /** The own camera of a link guest on devices without the GL pipeline. */
        LinkGuest,
        /** A played live stream. */
        Player360,
        /** A played stream of a linked room. */
        PlayerLink,
        /** A played HLS (m3u8) stream. */
        PlayerM3u8,
        /** Local video files played back (short-video editing). */
        LocalPlayerSG
    }

    public RenderType renderType;
    public String uid;
    public String sn;
    public String usign;
    public String channel;
    public int roomID;

    public boolean frontCamera;
    public boolean disableAudio;
    public boolean isHardDecoding;
    public boolean isForcePlayH264;
    public int playVideoRemoteStreamType;

    /** Camera pipeline mode, 0 the normal one (the camera renderer reads the others). */
    public int modeType;
    /** Beauty engine of camera items (0 the default one). */
    public int beautyType;
    public boolean isOpenBeautyProtect;
    public boolean isGestureFind;
    public boolean isForceFaceFind;

    public String byteEffectLicensePathAndName;
    public String byteEffectModelPath;
    public String byteEffectComposerPath;
    public String byteEffectMakeupPath;
    public String mediapipeModelPath;
    public String pelnotecModelPath;
    public String xiangxinLicensePathAndName;

    /** Files of a local playback item, in playing order. */
    public ArrayList<String> videoList;

    /** Items fed by the own camera (they go through the camera widget, not a player widget). */
    public boolean isCamera() {
        return renderType == RenderType.LiveGL || renderType == RenderType.LinkGL || renderType == RenderType.LinkGuest;
    }
}
