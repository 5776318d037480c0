package kuaiya.start;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host piece for Robolectric (robolectric.properties): stand-in for the device's camcorder profiles
 * behind android.media.CamcorderProfile, of which Robolectric's shadow has none. Every camera of
 * ShadowCamera records, at any quality, MPEG-4 with H.264 video of 640x480 at 30 frames a second and
 * AAC sound (mono, 44.1 kHz).
 */
@Implements(CamcorderProfile.class)
public class ShadowCamcorderProfile extends org.robolectric.shadows.ShadowCamcorderProfile {

    @Implementation
    protected static CamcorderProfile get(int cameraId, int quality) {
        return createProfile(60, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480,
                MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1);
    }
}
