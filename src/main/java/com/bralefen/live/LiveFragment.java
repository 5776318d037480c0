package com.bralefen.live;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.video_render.engine.TargetScreenSurface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anchor's screen over the camera while going live (chat, bottom tools, PK and link areas).
 * The app asks it from anywhere whether the user is now live: isLiveRunning is true from the
 * live's start until it stops, isLiveShowing while this screen is on show.
 *
 * Written so far: the live state the rest of the app reads, the start/stop calls that drive it,
 * and the beauty flag and karaoke hook; the screen's panels are not written yet.
 */
public class LiveFragment extends Fragment {

    /**
     * What the camera preview asks of the live screen: the recording and streaming state, the
     * user card, the views and render target of the links, the camera, beauty and sound settings.
     */
    public interface OnControlListener {
        boolean isRecordingAudio();

        boolean isPlaying();

        void stopRecorder();

        void startRecording();

        void showUserCard(AuchorBean auchor, String customData);

        boolean isStreaming();

        void sendSystemMessage(boolean mineSends, String title, String text);

        void setSurfaceVisible(boolean visible);

        Rect getViewRect(String uid);

        void setLinkState(String uid, boolean isMute);

        void refreshPanel();

        JSONObject buildRequestJson(JSONObject json) throws JSONException;

        TargetScreenSurface getTargetSurface();

        void setCameraState(int videoState, boolean result);

        boolean isScreenLocked();

        JSONObject parseResult(JSONObject json);

        void handleMessage2(JSONObject json);

        void releaseResources();

        void initDefaultBeauty();

        void attachPreview(View mask);

        void updateSongName(String name, int nameType);

        void setMicEnabled(boolean micEnabled);

        void setEffectVolume(int type, float value);

        void setBeautyLevel(int deformType, float value);

        void setVolumeFor(String audioName, float volume);
    }

    private static volatile boolean liveRunning;
    private static volatile boolean liveShowing;

    /** Whether the camera beauty effects are on for this live (FaceU gifts need them). */
    public boolean isBeautyEnabled2;

    private boolean living;
    private long liveStartTime;
    private boolean kMusicPrepared;
    /** The screen recorder the live activity made for this live; null on devices that have none. */
    private RecorderGroup recorderGroup;

    public static LiveFragment newInstance() {
        return new LiveFragment();
    }

    /** Whether the user is live now (started and not stopped). */
    public static boolean isLiveRunning() {
        return liveRunning;
    }

    /** Whether the anchor's live screen is on show. */
    public static boolean isLiveShowing() {
        return liveShowing;
    }

    /** Whether this live screen's live is running. */
    public boolean isLiving() {
        return living;
    }

    /** The server confirmed the start: the live runs from now. */
    public void onLiveStarted() {
        setLiving(true);
    }

    /** The live has stopped. */
    public void onLiveStop() {
        setLiving(false);
    }

    public void setLiving(boolean living) {
        if (living && !this.living) {
            liveStartTime = System.currentTimeMillis();
        }
        this.living = living;
        liveRunning = living;
    }

    /** Seconds since the live started; 0 when it has not. */
    public int getLiveDuration() {
        if (liveStartTime == 0) {
            return 0;
        }
        return (int) ((System.currentTimeMillis() - liveStartTime) / 1000);
    }

    public void setRecorderGroup(RecorderGroup recorderGroup) {
        this.recorderGroup = recorderGroup;
    }

    /** The karaoke panel is about to open its page: the song player gets ready. */
    public void prepareKMusic() {
        kMusicPrepared = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        liveShowing = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        liveShowing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (living) {
            living = false;
            liveRunning = false;
        }
    }
}
