/*
 * Turns four layout flags into one layout mode from a private enum and returns a LiveBase for that
 * mode. The instance is cached so that switching back to a mode reuses it. Each setter returns
 * true only when the stored value actually changes, which lets callers skip re-selection when
 * nothing moved. getOrCreateLive builds and initialises a LiveBase the first time a mode is used
 * and applies the PRoom flag to it on every call. reset clears the flags and empties the cache.
 */
package com.bralefen.detail.refactor.livefeature;

import android.view.View;

import com.bralefen.detail.refactor.ModeListener;

import java.util.HashMap;

public class LiveStateMatch {
    protected boolean watchLand = false;
    protected boolean videoLand = false;
    protected boolean simpleUi = false;
    protected boolean pRoom = false;

    /**
     * At most one LiveBase per mode; entries live until reset.
     */
    private HashMap<LiveMode, LiveBase> liveBases = new HashMap<>();

    /**
     * Returns false and changes nothing when the value is already set.
     */
    public boolean setWatchLand(boolean watchLand) {
        if (this.watchLand == watchLand) {
            return false;
        }
        this.watchLand = watchLand;
        return true;
    }

    public boolean setVideoLand(boolean videoLand) {
        if (this.videoLand == videoLand) {
            return false;
        }
        this.videoLand = videoLand;
        return true;
    }

    public boolean setSimpleUi(boolean simpleUi) {
        if (this.simpleUi == simpleUi) {
            return false;
        }
        this.simpleUi = simpleUi;

        return true;
    }

    public boolean setPRoom(boolean pRoom) {
        if (this.pRoom == pRoom) {
            return false;
        }
        this.pRoom = pRoom;
        return true;
    }

    /**
     * Instances are only removed from the map and nothing is called on them, so later lookups
     * build fresh ones.
     */
    public void reset() {
        watchLand = false;
        videoLand = false;
        simpleUi = false;
        pRoom = false;
        liveBases.clear();
    }

    // Picks the layout mode from the current flags and reuses a cached LiveBase for it, creating one if needed
    public LiveBase getOrCreateLive(View rootView, ModeListener modeListener) {
        LiveMode liveMode;
        // videoLand is checked first, so it outranks pRoom. For example, videoLand true and pRoom
        // true with the other flags false gives VideoLandWatchPort. watchLand only matters when
        // videoLand is true.
        if (videoLand) {
            if (watchLand) {
                liveMode = LiveMode.VideoLandWatchLand;
            } else if (simpleUi) {
                liveMode = LiveMode.SimpleUIWatchPort;
            } else {
                liveMode = LiveMode.VideoLandWatchPort;
            }
        } else {
            if (pRoom) {
                liveMode = LiveMode.PRoomWatchPortNew;
            } else if (simpleUi) {
                liveMode = LiveMode.SimpleUIWatchPort;
            } else {
                liveMode = LiveMode.VideoPortWatchPort;
            }
        }
        LiveBase liveBase = liveBases.get(liveMode);
        if (null == liveBase) {
            switch (liveMode) {
                case PRoomWatchPort:

                    break;
                case VideoLandWatchLand:
                    liveBase = new LiveLandVideoLand();
                    break;
                case VideoLandWatchPort:
                    liveBase = new LiveLandVideoPort();
                    break;
                case VideoPortWatchPort:
                    liveBase = new LivePortVideo();
                    break;
                case SimpleUIWatchPort:
                    liveBase = new LiveSimpleUI();
                    break;
                case AudioWatchPort:

                    break;
                case PRoomWatchPortNew:
                    liveBase = new LivePRoomNew();
                    break;
            }
            // initPkGroups runs only at creation and only with a root view, so an instance first
            // created with a null root stays cached without it.
            if (null != liveBase) {
                liveBases.put(liveMode, liveBase);
                if (null != rootView) {
                    liveBase.initPkGroups(rootView);
                }
                liveBase.setModeListener(modeListener);
            }
        }
        if (null != liveBase) {
            // Applied on every call, whether the instance is cached or new, so a reused instance
            // follows the current pRoom flag.
            liveBase.setProomMode(pRoom);
        }
        return liveBase;

    }

    private enum LiveMode {
        VideoLandWatchLand, VideoLandWatchPort, VideoPortWatchPort, SimpleUIWatchPort, PRoomWatchPort,PRoomWatchPortNew, AudioWatchPort
    }

}
