/*
 * Routes call audio for the RTC session and reports each chosen route to the RTC manager. The
 * first two-argument getAudioManager call builds the instance; its init saves the current state,
 * switches to communication mode, unmutes the mic, selects a device and listens for headset plug
 * broadcasts. Later calls return that same instance and ignore their arguments. Every device
 * selection ends in onAudioManagerChangeState with a type code, and release() restores the saved
 * state and drops the instance.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide singleton that switches audio to communication mode, routes output to the speaker,
 * earpiece or wired headset, and restores the saved state in release.
 */
public class GPWebrtcAudioManager {

    private static final String SPEAKERPHONE_AUTO = "auto";
    private static final String SPEAKERPHONE_TRUE = "true";
    private static final String SPEAKERPHONE_FALSE = "false";

    /**
     * Present only between the first two-argument getAudioManager call and release().
     */
    private static GPWebrtcAudioManager webrtcAudioManager;
    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE }

    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsMicrophoneMute = false;

    private Context context;
    private AudioManager audioManager;
    private String useSpeakerphone;
    private GPWebRtcManager webRtcManager;

    private final Set<AudioDevice> audioDevices = new HashSet<AudioDevice>();
    private AudioDevice selectedAudioDevice;
    /**
     * Selected whenever no headset is plugged; set once from the preference in init.
     */
    private AudioDevice defaultAudioDevice;
    private BroadcastReceiver wiredHeadsetReceiver;
    private GPWebrtcAudioManager(Context context, GPWebRtcManager webRtcManager){
        this.context = context;
        this.webRtcManager = webRtcManager;
        this.init();
    }

    /**
     * Never creates an instance: returns null until the two-argument overload has run, and again
     * after release().
     */
    public static GPWebrtcAudioManager getAudioManager() {
        return webrtcAudioManager;
    }

    public static synchronized GPWebrtcAudioManager getAudioManager(Context context, GPWebRtcManager webRtcManager) {
        if (webrtcAudioManager == null) {
            webrtcAudioManager = new GPWebrtcAudioManager(context, webRtcManager);
        }
        return webrtcAudioManager;
    }

    /**
     * The call ended: restores the saved state and drops the instance, so the next call saves and
     * routes afresh.
     */
    public static synchronized void release() {
        if (webrtcAudioManager != null) {
            webrtcAudioManager.restore();
            webrtcAudioManager = null;
        }
    }

    /**
     * Telephony support serves as the test for a built-in earpiece.
     */
    private boolean hasEarpiece() {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    // Returns true if a wired headset is used
    private boolean hasWiredHeadset() {
        return audioManager.isWiredHeadsetOn();
    }

    private void init() {
        audioManager = ((AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE));

        // Only the stored value "false" makes the earpiece the default; "auto", "true" and any
        // other value make it the speaker.
        useSpeakerphone = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_speakerphone_key",
                        SPEAKERPHONE_AUTO);

        if (useSpeakerphone.equals(SPEAKERPHONE_FALSE)) {
            defaultAudioDevice = AudioDevice.EARPIECE;
        } else {
            defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
        }

        // The prior mode, speaker and mute state are saved here so restore can put them back.
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();
        // From here on, the audio state differs from the saved values until restore() runs.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        setMicrophoneMute(false);
        updateAudioDeviceState(hasWiredHeadset());
        registerForWiredHeadsetIntentBroadcast();
    }

    /**
     * Maps the selection to the code sent to the RTC manager: speaker 0, earpiece 1, wired headset
     * 2.
     */
    private void onAudioManagerChangedState() {
        int type = 0;
        switch (selectedAudioDevice) {

            case EARPIECE:
                type = 1;
                break;
            case WIRED_HEADSET:
                type = 2;
                break;
            case SPEAKER_PHONE:
            default:
                type = 0;
                break;
        }

        webRtcManager.onAudioManagerChangeState(type);
    }

    private void registerForWiredHeadsetIntentBroadcast() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

        /* Receiver which handles changes in wired headset availability. */
        wiredHeadsetReceiver = new BroadcastReceiver() {
            private static final int STATE_UNPLUGGED = 0;
            private static final int STATE_PLUGGED = 1;
            private static final int HAS_NO_MIC = 0;
            private static final int HAS_MIC = 1;

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing state extra is read as unplugged, which falls back to the default
                // device; states other than 0 and 1 are ignored.
                int state = intent.getIntExtra("state", STATE_UNPLUGGED);

                switch (state) {
                    case STATE_UNPLUGGED:
                        updateAudioDeviceState(false);
                        break;
                    case STATE_PLUGGED:
                        // A plug event while the headset is already selected is skipped, avoiding
                        // a re-route and a duplicate report.
                        if (selectedAudioDevice != AudioDevice.WIRED_HEADSET) {
                            updateAudioDeviceState(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        context.registerReceiver(wiredHeadsetReceiver, filter);
    }

    /**
     * Calls the system only when the state would change; setSpeakerphoneOn follows the same
     * pattern.
     */
    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = audioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }
        audioManager.setMicrophoneMute(on);
    }

    private void setSpeakerphoneOn(boolean on) {
        boolean wasOn = audioManager.isSpeakerphoneOn();
        if (wasOn == on) {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Called only from restore(), which release() reaches at most once per instance because it
     * drops the instance afterwards.
     */
    private void unregisterForWiredHeadsetIntentBroadcast() {
        context.unregisterReceiver(wiredHeadsetReceiver);
        wiredHeadsetReceiver = null;
    }

    private void updateAudioDeviceState(boolean hasWiredHeadset) {
        // With a headset plugged, the set holds only the headset and the headset is selected;
        // otherwise it holds the speaker, plus the earpiece on telephony devices, and the default
        // device is selected.
        audioDevices.clear();
        if (hasWiredHeadset) {
            audioDevices.add(AudioDevice.WIRED_HEADSET);
        } else {
            audioDevices.add(AudioDevice.SPEAKER_PHONE);
            if (hasEarpiece()) {
                audioDevices.add(AudioDevice.EARPIECE);
            }
        }
        if (hasWiredHeadset) {
            setAudioDevice(AudioDevice.WIRED_HEADSET);
        } else {
            setAudioDevice(defaultAudioDevice);
        }
    }

    /**
     * The receiver is removed first so that a plug event cannot re-route audio after the saved
     * speaker, mute and mode values are put back.
     */
    private void restore() {
        this.unregisterForWiredHeadsetIntentBroadcast();
        this.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        this.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
    }

    public AudioDevice getAudioDevice() {
        return selectedAudioDevice;
    }

    /**
     * Earpiece and wired headset both just turn the speaker off; they differ only in the stored
     * selection and the code reported. Every call reports to the manager, even when nothing
     * changed.
     */
    public void setAudioDevice(AudioDevice device) {
        switch (device) {
            case SPEAKER_PHONE:
                setSpeakerphoneOn(true);
                selectedAudioDevice = AudioDevice.SPEAKER_PHONE;
                break;
            case EARPIECE:
                setSpeakerphoneOn(false);
                selectedAudioDevice = AudioDevice.EARPIECE;
                break;
            case WIRED_HEADSET:
                setSpeakerphoneOn(false);
                selectedAudioDevice = AudioDevice.WIRED_HEADSET;
                break;
            default:
                break;
        }
        onAudioManagerChangedState();
    }

}
