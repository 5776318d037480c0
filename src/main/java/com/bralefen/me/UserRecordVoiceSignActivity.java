package com.bralefen.me;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.me.voicerecognition.VoiceSignFragment;
import com.ixvavan.kuaiya.R;

/**
 * Records the user's voice signature. The recorder page reads the intent's extras (isSchema,
 * voiceSignature, status, fromWhere) itself; once a voice is recorded the caller's request is
 * answered with RESULT_OK so it reloads the signature.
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
        setResult(Activity.RESULT_OK);
    }
}
