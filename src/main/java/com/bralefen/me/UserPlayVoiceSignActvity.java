/*
 * Plays back the voice signature passed in the "voiceSignature" extra and lets the user delete it.
 * A tap on the play area either stops playback or calls playVoice, which plays a cached local file
 * at once or asks VoiceDealingManager to download it; the load listener then hands the file path
 * to startPlayer. startPlayer wires the VoiceSignAudioPlayer callbacks: preparation starts the
 * Lottie animation, countdown ticks update the seconds label, and completion restores the idle
 * state. The flags isPlaying, wasPlaying and isLoading are shared by these callbacks, the click
 * handler and the delete dialog. Deleting needs a confirmation dialog and a server request; on
 * success the result goes back to the caller and the screen closes.
 */
package com.bralefen.me;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.VoiceSignatureBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.VoiceSignatureManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.voice.VoiceDealingManager;
import com.bralefen.voicesign.view.PlayListerner;
import com.bralefen.voicesign.view.VoiceSignAudioPlayer;
import com.qihoo.qchatkit.R;

import java.io.File;

import org.json.JSONObject;

public class UserPlayVoiceSignActvity extends BaseFragmentActivity implements View.OnClickListener {
    private TopBarView topBar;
    private LottieAnimationView animationView;

    private TextView deleteView;
    private ImageView playIcon;
    private RelativeLayout playButton;
    private TextView durationText;

    private VoiceDealingManager voiceDealingManager;
    private VoiceSignatureBean voiceSignature;
    /**
     * Decides whether a play tap stops or starts playback. It is set when the player is prepared
     * and cleared by resetPlayIcon, resetController and completion.
     */
    private boolean isPlaying = false;
    /**
     * Snapshot of isPlaying taken when the delete dialog opens, so that cancelling can resume
     * playback.
     */
    private boolean wasPlaying = false;
    /**
     * One player for the activity's whole life, reused by every play; startPlayer sets its
     * listeners again on each call.
     */
    private VoiceSignAudioPlayer audioPlayer = new VoiceSignAudioPlayer();
    private static final String logTag = UserPlayVoiceSignActvity.class.getSimpleName();

    /**
     * When true, a successful delete opens the recording screen before this one finishes.
     */
    private boolean isSchema = false;

    /**
     * Returns the screen to idle: stops audio, rewinds the animation and puts back the full
     * duration in place of the countdown. It runs from onStop, from the help icon and from a play
     * tap while playing.
     */
    private void resetController() {
        isPlaying = false;
        wasPlaying = false;
        if (audioPlayer != null) {
            audioPlayer.stopAudio();
        }
        resetPlayIcon();
        if (voiceSignature != null) {
            // The cast drops any fractional part, so a duration of 7.8 would show as "7s".
            String durationTxt = (int) voiceSignature.duration + "s";
            durationText.setText(durationTxt);
        }
    }

    /**
     * Set while a download is in flight, so playVoice refuses a second request until the load
     * listener clears it.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ixvavan.kuaiya.R.layout.fp);

        //toptitle
        topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
        topBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        topBar.titleView.setText("语音签名");
        topBar.titleView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_ffffff_alpha100));
        topBar.titleView.setTextSize(18);
        topBar.rightTextView.setVisibility(View.GONE);
        topBar.rightButtonView.setVisibility(View.GONE);
        Drawable backLeft = getResources().getDrawable(com.ixvavan.kuaiya.R.drawable.av7);
        // setCompoundDrawables uses the drawable's own bounds, so the bounds must be set (here
        // 60×60 pixels) or the icon is not drawn.
        backLeft.setBounds(0, 0, 60, 60);
        topBar.leftButton.setCompoundDrawables(backLeft, null, null, null);

        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //topbar right image
        topBar.rightImageView.setImageResource(com.ixvavan.kuaiya.R.drawable.b1a);
        topBar.rightImageView.setVisibility(View.VISIBLE);
        topBar.rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserRecordVoiceSignHelpActivity.launch(UserPlayVoiceSignActvity.this);
                // Playback stops as the help screen opens. onStop would do the same later, but
                // this also resets at once.
                resetController();
            }
        });

        animationView = (LottieAnimationView) findViewById(com.ixvavan.kuaiya.R.id.gf);

        deleteView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.e4x);
        deleteView.setOnClickListener(this);
        playIcon = (ImageView) findViewById(com.ixvavan.kuaiya.R.id.bi9);
        playButton = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.d3b);
        playButton.setOnClickListener(this);
        durationText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.eck);

        Intent intent = getIntent();
        if (intent != null) {
            // Without this extra voiceSignature stays null: play and delete taps then do nothing
            // and the label keeps the layout's text.
            voiceSignature = intent.getParcelableExtra("voiceSignature");
            if (voiceSignature != null) {
                durationText.setText((int) voiceSignature.duration + "s");
            }
        }

        voiceDealingManager = new VoiceDealingManager();

        voiceDealingManager.setAudioLoadListener(new VoiceDealingManager.AudioLoadListener() {
            @Override
            public void onLoadStart() {
                isLoading = true;
            }

            @Override
            public void onLoadResult(boolean result, int type, String url, String filePath) {
                // Only a successful load with a non-empty path starts playback. isLoading is
                // cleared either way, so a failed download can be retried with another tap.
                if (result) {
                    if (!TextUtils.isEmpty(filePath)) {
                        startPlayer(filePath);
                    }
                }
                isLoading = false;
            }
        });

        try {
            if (getIntent() != null) {
                isSchema = getIntent().getBooleanExtra("isSchema", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-stage animation: frames 0–4 play once as an intro, then the update listener, on seeing
     * frame 4, widens the range to 5–35 and loops it forever. Old update listeners are removed
     * first so repeated plays do not stack them.
     */
    private void playDoneAnimation() {
        playIcon.setImageResource(R.drawable.voicesign_lookup_icon_done);
        isPlaying = true;
        animationView.cancelAnimation();
        animationView.setMinAndMaxFrame(0, 4);
        animationView.setSpeed(1f);
        animationView.setFrame(0);
        animationView.setRepeatCount(0);
        animationView.playAnimation();
        animationView.removeAllUpdateListeners();
        animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                LivingLog.logDebug(logTag, "fraction " + fraction + "focus.getFrame() " + animationView.getFrame());
                // Once the range starts at 5 the frame cannot be 4 again, so the switch to the
                // loop happens only once per call.
                if (animationView.getFrame() == 4) {
                    LivingLog.logDebug(logTag, "fraction == 1f");
                    animationView.setMinAndMaxFrame(5, 35);
                    animationView.setRepeatCount(LottieDrawable.INFINITE);
                    animationView.playAnimation();
                }
            }
        });

    }

    /**
     * The local path comes from the url. If that file exists it plays without any network.
     * Otherwise the download needs a connection and no load already running; its result arrives
     * through the load listener set in onCreate.
     */
    private void playVoice(String url) {
        String localFilePath = VoiceDealingManager.getLocalPath(url);
        File f = new File(localFilePath);
        if (f.exists()) {

            startPlayer(localFilePath);

        } else {
            if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
                ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.world_rpkg_tip_noline);
                return;
            }
            if (isLoading) {
                ToastUtils.showToastWithFlag(AppEnvLite.getContext(), "正在加载，请稍后再试", true);
                return;
            }

            voiceDealingManager.download(-1, url, localFilePath);

        }
    }

    /**
     * An empty path is ignored. The countdown callback overwrites the duration label with the
     * seconds left, and the completion and prepared callbacks move the screen between idle and
     * playing.
     */
    private void startPlayer(String audioPath) {
        if (!TextUtils.isEmpty(audioPath)) {
            audioPlayer.playAudio(audioPath);
            audioPlayer.setPlayListener(new PlayListerner() {
                @Override
                public void onCountdown(int duration) {
                    durationText.setText(duration + "s");

                }

                @Override
                public void onProgress(int current, int max) {

                }
            });
            audioPlayer.setCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Same idle state as resetController, except the audio is not stopped because
                    // it has already finished.
                    resetPlayIcon();
                    isPlaying = false;
                    wasPlaying = false;
                    if (voiceSignature != null) {
                        String durationTxt = (int) voiceSignature.duration + "s";
                        durationText.setText(durationTxt);
                    }
                }
            });
            audioPlayer.setPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playDoneAnimation();
                    isPlaying = true;
                }
            });
        }
    }

    /**
     * Sends the signature id to the delete endpoint. Success needs errno 0 in the response; a
     * non-zero errno, a parse exception or a request failure each show the same failure toast.
     */
    private void deleteVoice(int id) {

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errCode, String errmsg, JSONObject errData) {
                ToastUtils.showToast(AppEnvLite.getContext(), "删除失败");
            }

            @Override
            public void onResponse(JSONObject obj) {
                try {
                    int errno = obj.getInt("errno");
                    String errmsg = obj.getString("errmsg");
                    if (errno == 0) {
                        Intent intent = new Intent();
                        // Lets the calling screen know the signature was deleted.
                        intent.putExtra("deleteVoiceSignature", true);
                        setResult(RESULT_OK, intent);
                        if (isSchema) {
                            Intent i = new Intent(UserPlayVoiceSignActvity.this, UserRecordVoiceSignActivity.class);
                            i.putExtra("isSchema", true);
                            startActivityForResult(i, 1011);
                        }
                        finish();
                        // Also updates the copy held by VoiceSignatureManager, so later reads from
                        // it see the changed status.
                        if (VoiceSignatureManager.getVoiceSignature() != null) {
                            VoiceSignatureBean bean = VoiceSignatureManager.getVoiceSignature();
                            bean.status = 0;
                            VoiceSignatureManager.setVoiceSignature(bean);
                        }
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), "删除失败");
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "删除失败");
                }

            }
        };
        HttpRequest request = new JsonRequest(1, HttpConstant.VoiceSign.DELETE_URL, listener);
        request.addPostParameter("id", id + "");
        HttpClient.addRequest(request);
    }

    /**
     * Playback stops whenever the screen leaves view, for example when the help or recording
     * screen opens.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resetController();
    }

    /**
     * Shows the play icon, then, unless the animation is already at frame 0, plays frames 4 down
     * to 0 once in reverse. Update listeners are removed first so the listener from
     * playDoneAnimation cannot switch back into the loop.
     */
    private void resetPlayIcon() {
        playIcon.setImageResource(R.drawable.voicesign_lookup_icon_play);
        isPlaying = false;
        if (animationView != null) {
            animationView.removeAllUpdateListeners();
            if (animationView.getFrame() == 0) {
                return;
            }
        } else {
            return;
        }
        animationView.cancelAnimation();
        animationView.setMinAndMaxFrame(0, 4);
        animationView.setFrame(4);
        animationView.setSpeed(-1f);
        animationView.playAnimation();
        animationView.setRepeatCount(0);
    }

    /**
     * Kept so that a second tap while the dialog is open does not create another one.
     */
    private CustomDialogNew confirmDialog;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (com.ixvavan.kuaiya.R.id.d3b == id) {
            if (isPlaying) {
                resetController();
            } else {
                if (voiceSignature != null && !TextUtils.isEmpty(voiceSignature.url)) {
                    playVoice(voiceSignature.url);
                }
            }

        } else if (com.ixvavan.kuaiya.R.id.e4x == id) {
            if (confirmDialog != null && confirmDialog.isShowing()) {
                return;
            }
            confirmDialog = new CustomDialogNew(UserPlayVoiceSignActvity.this);
            confirmDialog.setContent(
                    "确认删除当前录音吗？");
            confirmDialog.messageView.setTextColor(Color.parseColor("#666666"));
            confirmDialog.setCancelText(
                    "考虑一下");
            confirmDialog.cancelButton.setTextColor(Color.parseColor("#666666"));
            confirmDialog.setOkText(
                    "确认");
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setCancelVisible(true);
            confirmDialog.setOkVisible(true);

            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    if (voiceSignature != null) {
                        deleteVoice(voiceSignature.id);
                    }
                }

                @Override
                public void onClickCancel() {
                    // Resumes only if audio was playing when the dialog opened, and restarts the
                    // animation to match.
                    if (wasPlaying) {
                        audioPlayer.resumeAudio();
                        playDoneAnimation();
                    }

                }

                @Override
                public void onBackPressed() {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    onClickCancel();
                }

                @Override
                public void Trigger(Object obj) {

                }
            });
            // Must run before resetPlayIcon, which clears isPlaying; in the other order wasPlaying
            // would always be false.
            wasPlaying = isPlaying;
            confirmDialog.show();
            resetPlayIcon();
            // Paused rather than stopped, so onClickCancel can call resumeAudio.
            audioPlayer.pauseAudio();
        }
    }
}
