/*
 * Keeps one shared voice signature in a static field, set directly or from an anchor bean and read
 * back by getVoiceSignature. A null anchor leaves the current value, while a non-null anchor with
 * no signature clears it.
 */
package com.bralefen.manager;

import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.VoiceSignatureBean;

public class VoiceSignatureManager {
    private static VoiceSignatureBean sVoiceSignature;
    public static VoiceSignatureBean getVoiceSignature() {
        return  sVoiceSignature;
    }

    public static void setVoiceSignatureFromAnchor(AuchorMeBean anchor){
        if(anchor != null){
            setVoiceSignature(anchor.voiceSignature);
        }
    }

    public static void setVoiceSignature(VoiceSignatureBean voiceSignature) {
        sVoiceSignature = voiceSignature;
    }

}
