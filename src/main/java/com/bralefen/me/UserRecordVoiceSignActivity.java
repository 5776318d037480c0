package com.bralefen.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.VoiceSignatureBean;
import com.bralefen.me.voicerecognition.VoiceSignFragment;
import com.bralefen.me.voicerecognition.VoiceSignViewModel;
import com.ixvavan.kuaiya.R;

/**
 * Records the user's voice signature. The recorder page reads the intent's extras (isSchema,
 * voiceSignature, status, fromWhere) itself; once a voice is recorded the caller's request is
 * answered with RESULT_OK and the recorded voice (postVoiceSignature, voiceSignatureBean: under
 * review, its file and its length in seconds).
 */
public class UserRecordVoiceSignActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.me_voice_sign_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.me_voice_sign_container, VoiceSignFragment.newInstance(), VoiceSignFragment.TAG)
                    .commit();
        }
    }

    /** Called by the recorder page when a voice has been recorded and sent for upload. */
    public void onVoiceRecorded() {
        VoiceSignViewModel recorded = new ViewModelProvider(this).get(VoiceSignViewModel.class);
        VoiceSignatureBean voice = new VoiceSignatureBean(1);
        voice.url = recorded.getVoicePath();
        voice.duration = recorded.getDuration() / 1000;
        setResult(Activity.RESULT_OK, new Intent().putExtra("postVoiceSignature", true).putExtra("voiceSignatureBean", voice));
    }
}
