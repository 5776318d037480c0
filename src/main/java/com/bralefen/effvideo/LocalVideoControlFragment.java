/*
 * A recording screen whose buttons drive a camera through LiveControlListener and whose record
 * button runs a one-second timer for a clip of up to about a minute. The timer thread posts code
 * 501 to handler, and handleTick counts those ticks into elapsedSeconds, moving the progress bar
 * and the mm:ss text. Recording stops at 61 ticks or when the button is tapped again.
 * stopRecording then either keeps the clip, if at least 6 ticks were counted, or discards it, and
 * reports the outcome to OnStateListener. onCreateView must run before any recording method, since
 * they use the views it binds without null checks.
 */
package com.bralefen.effvideo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.effvideo.JumpHelper;
import com.bralefen.effvideo.LiveControlListener;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.effvideo.view.Popups;
import com.bralefen.localvideosdk.R;
import com.bralefen.screenrecorder.VideoUploadData;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.view.IndicatorLayout;
import com.bralefen.views.HorizonalProgressView;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LocalVideoControlFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Set only by prepareOutputPath, which runs once per onCreateView, so every recording made on
     * the same view is reported with this same path.
     */
    private String videoPath = null;
    private String cacheDir = null;

    private int aspectType = -1;
    /**
     * Read by onCreateView and setRecordingState(false) to decide whether pictureButton is shown;
     * setVideoType must be called before the view is created for the first layout to reflect it.
     */
    private int videoType = 1;
    /**
     * Passed unchanged to JumpHelper.openMediaPicker when the picture button is tapped.
     */
    private boolean soundEnabled = true;

    Button controlButton;
    LiveControlListener controlListener = null;
    Button closeButton;
    Button toggleButton;

    ViewGroup rootLayout;
    View containerView;

    View softenButton;
    View recordPanel;
    /**
     * Set in onPause and cleared in onResume; handleTick checks it so that 501 messages already
     * queued when the timer was cancelled do not advance elapsedSeconds.
     */
    boolean paused = false;

    WeakHandler handler = new WeakHandler(this);

    View faceuButton;
    View giftButton;
    View recordButton;
    View popupAnchor;

    View sliderThumb = null;
    private View pictureButton;
    private RelativeLayout overlayLayout;
    private HorizonalProgressView progressView;
    private View recordIndicator;
    private View recordDot;
    private TextView timerText;
    /**
     * Number of handled timer ticks since startRecording reset it to 0. Because the first tick
     * fires at once, the value is one ahead of whole seconds shown: 6 ticks display 00:05.
     */
    private int elapsedSeconds = 0;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private IndicatorLayout indicatorLayout;
    private OnStateListener stateListener = null;

    /**
     * Creates the fragment with an empty argument Bundle; all configuration comes through the
     * setters.
     */
    public static LocalVideoControlFragment newInstance() {
        LocalVideoControlFragment localVideoControlFragment = new LocalVideoControlFragment();
        Bundle args = new Bundle();
        localVideoControlFragment.setArguments(args);
        return localVideoControlFragment;
    }

    /**
     * Builds a cache folder under the storage root, creating it if absent, and names the output
     * file from the current time in milliseconds plus ".mp4".
     */
    private void prepareOutputPath() {
        this.cacheDir = GlobalFunctionsLite.getStorageRootPath(getActivity()) + "video/cache/";
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        long curTime = System.currentTimeMillis();
        this.videoPath = this.cacheDir + curTime + ".mp4";
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching; the view returned to the framework is
        // containerView, which is also what getView() later yields for showIndicator and
        // setRecordingState.
        rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_local_video_control, container, false);
        rootLayout.findViewById(R.id.header_layout);
        containerView = rootLayout.findViewById(R.id.container);
        containerView.setOnClickListener(this);
        TextView textView = (TextView) rootLayout.findViewById(R.id.user_name_text);
        textView.setText(UserUtilsLite.getNickname());

        recordPanel = rootLayout.findViewById(R.id.record_panel);
        textView = (TextView) rootLayout.findViewById(R.id.user_id_text);
        textView.setText(UserUtilsLite.getUserId());

        popupAnchor = rootLayout.findViewById(R.id.popup_anchor);

        faceuButton = rootLayout.findViewById(R.id.faceu_button);
        giftButton = rootLayout.findViewById(R.id.gift_button);
        giftButton.setOnClickListener(this);

        softenButton = rootLayout.findViewById(R.id.soften_button);
        softenButton.setOnClickListener(this);

        pictureButton = rootLayout.findViewById(R.id.picture_button);
        pictureButton.setOnClickListener(this);
        if (VideoUploadData.isPengpengVideo(this.videoType)) {
            pictureButton.setVisibility(View.GONE);
        }

        faceuButton.setOnClickListener(this);
        this.closeButton = (Button) rootLayout.findViewById(R.id.close_button);
        this.controlButton = (Button) rootLayout.findViewById(R.id.control_button);
        this.toggleButton = (Button) rootLayout.findViewById(R.id.toggle_button);
        controlButton.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        // The camera switch is hidden only when a listener exists and reports the camera as not
        // opened; with no listener it stays visible.
        if (this.controlListener != null && !this.controlListener.isCameraOpened()) {
            this.toggleButton.setVisibility(View.GONE);
        }

        // Same rule as in setRecordingState(false): the pause control shows if the listener's
        // timer is not running or the preview is mirrored, and is hidden in every other case,
        // including a null listener.
        if (this.controlListener != null && !this.controlListener.isTimerRunning()) {
            controlButton.setVisibility(View.VISIBLE);
        } else if (this.controlListener != null && this.controlListener.isPreviewMirrored()) {
            controlButton.setVisibility(View.VISIBLE);
        } else {
            controlButton.setVisibility(View.GONE);
        }

        setControlBackground(false);

        Context applicationContext = getActivity().getApplicationContext();
        Animation inAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.enter_anim);
        Animation outAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.exit_anim);

        RelativeLayout layout = (RelativeLayout) rootLayout.findViewById(R.id.bottom_layout);

        this.overlayLayout = (RelativeLayout) rootLayout.findViewById(R.id.overlay_layout);
        this.overlayLayout.animate();

        recordButton = rootLayout.findViewById(R.id.record_button);
        recordButton.setOnClickListener(this);

        progressView = (HorizonalProgressView) rootLayout.findViewById(R.id.progress_view);
        progressView.setBgColor(getResources().getColor(R.color.progress_background));
        progressView.setProgressColor(getResources().getColor(R.color.progress_foreground));
        progressView.setProgressEnabled(true);
        recordIndicator = rootLayout.findViewById(R.id.record_indicator);

        this.recordDot = rootLayout.findViewById(R.id.record_dot);
        this.timerText = (TextView) rootLayout.findViewById(R.id.timer_text);

        // Must run before any recording starts, since startRecording and stopRecording hand
        // videoPath to the listener.
        prepareOutputPath();
        layoutSliderThumb();
        return containerView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
        paused = false;
        // Re-centres the slider thumb and makes it visible again, undoing a hideSliderThumb from
        // an earlier recording.
        layoutSliderThumb();
    }

    public void onPause() {
        // The timer is cancelled before the paused flag is set; ticks already posted are then
        // dropped by handleTick once paused is true. Only the UI is reset here; no OnStateListener
        // callback is made.
        cancelTimer();
        super.onPause();
        paused = true;
        resetRecordingUi(false);
        if (this.recordButton != null) {
            setRecordingState(false);
        }
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * True selects the "on" drawable, false the "off" drawable; does nothing before the view
     * exists.
     */
    public void setControlBackground(boolean pause) {
        if (this.controlButton != null) {
            if (pause) {
                this.controlButton.setBackgroundResource(R.drawable.control_button_on);
            } else {
                this.controlButton.setBackgroundResource(R.drawable.control_button_off);
            }
        }
    }

    /** The camera switch shows which camera records: selected for the back camera. */
    public void setBackCameraActive(boolean back) {
        if (this.toggleButton != null) {
            this.toggleButton.setSelected(back);
        }
    }

    public void setControlVisible(boolean visible) {
        if (this.controlButton != null) {
            if (visible) {
                this.controlButton.setVisibility(View.VISIBLE);
            } else {
                this.controlButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Worked example: a 1080 px screen with 40 px margins each side gives a 1000 px track;
     * 1000*5/61 is 81 in integer division, so a 20 px thumb gets a left margin of 40+81-10 = 111.
     * This is the progress value 5, the point at which handleTick hides the thumb and from which
     * stopRecording keeps a clip.
     */
    private void layoutSliderThumb() {
        this.sliderThumb = containerView.findViewById(R.id.slider_thumb);
        int padding = getResources().getDimensionPixelSize(R.dimen.progress_margin_left);
        int padding2 = getResources().getDimensionPixelSize(R.dimen.progress_margin_right);
        int width = DisplayUtils.getScreenWidth() - (padding + padding2);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) this.sliderThumb.getLayoutParams();
        int thumbSize = getResources().getDimensionPixelSize(R.dimen.slider_thumb_width);
        // centre the thumb at 5/61 of the progress track width
        linearParams.setMargins(padding + ((width * 5) / 61) - (thumbSize / 2), 0, 0, 0);
        this.sliderThumb.setLayoutParams(linearParams);
        this.sliderThumb.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the selected state and restores the normal backgrounds of the gift and face buttons;
     * each view is skipped if not yet bound.
     */
    public void resetRecordButtons(boolean showGift) {
        if (this.giftButton != null) {
            this.giftButton.setSelected(false);
            this.giftButton.setBackgroundResource(R.drawable.gift_button_normal);
        }

        if (this.faceuButton != null) {
            this.faceuButton.setSelected(false);
            this.faceuButton.setBackgroundResource(R.drawable.faceu_button_normal);
        }
    }

    private void hideSliderThumb() {
        if (this.sliderThumb != null) {
            this.sliderThumb.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dispatches by view id. Camera and pause actions are forwarded to controlListener and
     * silently ignored when it is null.
     */
    public void onClick(View v) {
        int which = v.getId();
        if (which == R.id.toggle_button) {
            if (this.controlListener != null) {
                this.controlListener.switchCamera();
            }
        } else if (which == R.id.control_button) {
            if (this.controlListener != null) {
                this.controlListener.togglePause();
            }
        } else if (which == R.id.close_button) {
            EventAgentWrapper.onEvent(getActivity(), "local_record_video_click_close");
            // getActivity() can be null once the fragment is detached, so finish is guarded; the
            // event above still receives whatever getActivity() returns.
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (which == R.id.faceu_button) {
            EventAgentWrapper.onEvent(mContext, "short_video_faceu_clicked");
            showFaceuPopup();
        } else if (which == R.id.soften_button) {
            EventAgentWrapper.onEvent(mContext, "short_video_soften_clicked");
            showSoftenPopup();
        } else if (which == R.id.picture_button) {
            JumpHelper.openMediaPicker(getActivity(), "INTENT_SHOW_PIC", true, false, this.soundEnabled);
        } else if (which == R.id.gift_button) {
            EventAgentWrapper.onEvent(mContext, "short_video_gift_clicked");
            showGiftPopup();
        } else if (which == R.id.effect_mask) {
            selectRecordMode();
        } else if (which == R.id.container) {
            selectRecordMode();
        } else if (which == R.id.record_button) {
            toggleRecording();
        } else if (which == R.id.unsupported_button) {
            showUnsupportedToast();
        }
    }

    private void showUnsupportedToast() {
        ToastUtils.showToast(getActivity(), StringUtilsLite.getString(R.string.feature_not_supported, new Object[0]));
    }

    /**
     * On SDK levels at or above LocalVideoManager.getSdkThreshold() the feature is refused with a
     * toast; otherwise the popup opens at popupAnchor. The face and soften popups follow the same
     * rule, soften anchoring to its own button instead.
     */
    private void showGiftPopup() {
        if (Build.VERSION.SDK_INT >= LocalVideoManager.getSdkThreshold()) {
            ToastUtils.showToast(getActivity(), StringUtilsLite.getString(R.string.feature_not_supported, new Object[0]));
            return;
        }
        Popups popups = new Popups(getActivity());
        popups.setContentLayout(R.layout.popup_gift);
        bindPopupDismiss(popups);
        popups.showAt(popupAnchor);
    }

    private void showFaceuPopup() {
        if (Build.VERSION.SDK_INT >= LocalVideoManager.getSdkThreshold()) {
            ToastUtils.showToast(getActivity(), StringUtilsLite.getString(R.string.feature_not_supported, new Object[0]));
            return;
        }
        Popups popups = new Popups(getActivity());
        popups.setContentLayout(R.layout.popup_faceu);
        bindPopupDismiss(popups);
        popups.showAt(popupAnchor);
    }

    private void showSoftenPopup() {
        if (Build.VERSION.SDK_INT >= LocalVideoManager.getSdkThreshold()) {
            ToastUtils.showToast(getActivity(), StringUtilsLite.getString(R.string.feature_not_supported, new Object[0]));
            return;
        }
        Popups popups = new Popups(getActivity());
        popups.setContentLayout(R.layout.popup_soften);
        bindPopupDismiss(popups);
        popups.showAt(softenButton);
    }

    /**
     * Any tap on the popup's content view closes it.
     */
    private void bindPopupDismiss(Popups popups) {
        popups.getContentView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popups.dismiss();
            }
        });
    }

    public void selectRecordMode() {
        resetRecordButtons(true);
    }

    /**
     * Places the indicator over the same 5/61 point as the slider thumb, measured from the
     * progress bar's left edge, 2 dp above the bottom, then asks handler for code 4001 three
     * seconds later to hide it. The widths read here are zero until layout has run.
     */
    @TargetApi(17)
    private void showIndicator() {
        int width = this.progressView.getWidth();
        int left = this.progressView.getLeft();
        if (this.indicatorLayout == null) {
            this.indicatorLayout = (IndicatorLayout) getView().findViewById(R.id.indicator_layout);
        }
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) this.indicatorLayout.getLayoutParams();
        int indicatorWidth = indicatorLayout.getWidth();
        int bottomMargin = DisplayUtils.dp2px(2.0f);
        linearParams.setMargins(left + ((width * 5) / 61) - (indicatorWidth / 2), 0, 0, bottomMargin);
        this.indicatorLayout.setLayoutParams(linearParams);
        this.indicatorLayout.setVisibility(View.VISIBLE);
        this.handler.sendEmptyMessageDelayed(4001, 3000);
    }

    public void startIndicator() {
        showIndicator();
    }

    /**
     * The record button's selected state is the recording flag: selected means a recording is
     * running, so a tap stops it. A new recording starts when no state listener is set or when the
     * listener agrees.
     */
    public void toggleRecording() {
        EventAgentWrapper.onEvent(getActivity(), "local_record_video_click");
        if (this.recordButton.isSelected()) {
            cancelRecording(true);
        } else {
            if ((this.stateListener == null) || this.stateListener.shouldStartRecording()) {
                startRecording();
                setRecordingState(true);
            }
        }
    }


    /**
     * Dispatches the two codes this class posts to handler: 501 is a timer tick, 4001 hides the
     * short-recording indicator.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 501:
                handleTick(msg);
                break;
            case 4001:
                hideIndicator();
                break;
        }
    }

    private void handleTick(Message msg) {
        if (msg.what != 501 || this.paused) {
            return;
        }
        // Worked example: startRecording sets 0, the immediate first tick makes it 1 and shows
        // progress 0 and 00:00; a tick about 59 seconds later makes it 60 and shows progress 59
        // and 00:59; the next tick reaches 61 and stops the recording.
        this.elapsedSeconds++;

        if (this.elapsedSeconds == 6) {
            hideSliderThumb();
        }

        int elapsed = this.elapsedSeconds;
        if (elapsed < 61) {
            progressView.setProgress(Math.max(0, elapsed - 1));
            updateTimeText();
        } else {
            // cancelRecording(true) here always ends with elapsedSeconds at 61, so stopRecording
            // takes the keep branch and shows the completion toast when a state listener is set.
            cancelRecording(true);
        }
    }

    private void updateTimeText() {
        if (timerText != null) {
            // Subtracts one to undo the immediate first tick, clamped at zero, and splits into
            // minutes and seconds: 75 ticks give 74, shown as 01:14.
            int currentTime = Math.max(0, this.elapsedSeconds - 1);
            timerText.setText(String.format(Locale.getDefault(), "%02d:%02d", currentTime / 60, currentTime % 60));
        }
    }

    /**
     * True hides every control except the record button and restyles it; false restores the idle
     * look and re-applies the visibility rules from onCreateView. recordPanel ends up hidden in
     * both branches.
     */
    private void setRecordingState(boolean recording) {
        if (recording) {
            this.recordButton.setSelected(true);
            this.recordButton.setBackgroundResource(R.drawable.record_button_recording);
            this.closeButton.setVisibility(View.INVISIBLE);
            this.pictureButton.setVisibility(View.INVISIBLE);
            this.toggleButton.setVisibility(View.INVISIBLE);
            this.controlButton.setVisibility(View.INVISIBLE);
            this.softenButton.setVisibility(View.INVISIBLE);
            if (this.aspectType == 2) {
                if (getView() != null) {
                    int width = getView().getWidth();
                    int height = (((width / 2) * 16) / 9);
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) this.recordPanel.getLayoutParams();
                    linearParams.bottomMargin = (getView().getHeight() - height) - DisplayUtils.dp2px(33.0f);
                    linearParams.rightMargin = DisplayUtils.dp2px(12.0f);
                    this.recordPanel.setLayoutParams(linearParams);
                }
            } else {
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) this.recordPanel.getLayoutParams();
                linearParams.bottomMargin = DisplayUtils.dp2px(53.0f);
                linearParams.rightMargin = DisplayUtils.dp2px(17.0f);
                this.recordPanel.setLayoutParams(linearParams);
            }

            this.recordPanel.setVisibility(View.INVISIBLE);
            return;
        }

        this.recordButton.setSelected(false);
        this.recordButton.setBackgroundResource(R.drawable.record_button_idle);
        this.recordPanel.setVisibility(View.INVISIBLE);
        this.closeButton.setVisibility(View.VISIBLE);
        this.toggleButton.setVisibility(View.VISIBLE);
        if (!VideoUploadData.isPengpengVideo(this.videoType)) {
            this.pictureButton.setVisibility(View.VISIBLE);
        }

        if (this.controlListener != null && !this.controlListener.isTimerRunning()) {
            this.controlButton.setVisibility(View.VISIBLE);
        } else if (this.controlListener != null && this.controlListener.isPreviewMirrored()) {
            this.controlButton.setVisibility(View.VISIBLE);
        } else {
            this.controlButton.setVisibility(View.GONE);
        }

        this.softenButton.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: cancelTimer clears any old Timer and task so startTimer creates fresh ones,
     * and the counter and progress are zeroed before the first tick can arrive. The bar's maximum
     * is 61, matching the tick count at which handleTick stops.
     */
    public void startRecording() {
        cancelTimer();
        this.elapsedSeconds = 0;
        if (this.progressView != null) {
            this.progressView.setMax((float) 61);
            this.progressView.setProgress(this.elapsedSeconds);
        }

        updateTimeText();
        startTimer();
        showRecordingUi();
        if (this.stateListener != null) {
            this.stateListener.onRecordStarted(this.videoPath);
        }
    }

    /**
     * Creates the Timer and task only when the fields are null, so calling this twice without
     * cancelTimer does not schedule a second tick stream.
     */
    private void startTimer() {
        if (this.timer == null) {
            this.timer = ShadowTimer.newTimer("\u200bcom.ixvavan.kuaiya.effvideo.LocalVideoControlFragment");
        }
        if (this.timerTask == null) {
            this.timerTask = new TimerTask() {
                public void run() {
                    // This runs on the timer thread. The UI-thread handler advances elapsedSeconds
                    // when the message is handled, not when it is sent. The first tick fires at
                    // once, with no delay.
                    handler.sendEmptyMessage(501);
                }
            };
            timer.scheduleAtFixedRate(this.timerTask, 0, 1000);
        }
    }

    private void showRecordingUi() {
        if (this.progressView != null) {
            this.progressView.setVisibility(View.VISIBLE);
        }

        if (this.recordIndicator != null) {
            this.recordIndicator.setVisibility(View.VISIBLE);
            // Fades the dot from opaque to transparent over 500 ms and back, without end, until
            // resetRecordingUi clears it.
            Animation blinkAnim = new AlphaAnimation(1.0f, 0.0f);
            blinkAnim.setDuration(500);
            blinkAnim.setRepeatCount(Animation.INFINITE);
            blinkAnim.setRepeatMode(Animation.REVERSE);
            this.recordDot.setAnimation(blinkAnim);
        }

        layoutSliderThumb();
        // A short-recording indicator still on screen from a previous attempt is hidden as soon as
        // a new recording starts.
        hideIndicator();
    }

    private void hideIndicator() {
        if (this.indicatorLayout != null && this.indicatorLayout.getVisibility() == View.VISIBLE) {
            this.indicatorLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both fields are nulled to let
     * startTimer build new ones.
     */
    private void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
    }

    /**
     * Zeroes the bar and stops the dot blinking; the recording indicator is hidden unless
     * forcevisible is true. elapsedSeconds is left as it was.
     */
    public void resetRecordingUi(boolean forcevisible) {
        if (this.progressView != null) {
            this.progressView.setProgress(0);
        }

        if (this.recordIndicator != null) {
            if (!forcevisible) {
                this.recordIndicator.setVisibility(View.INVISIBLE);
            }

            this.recordDot.clearAnimation();
        }
    }

    /**
     * Stops the timer, reports the outcome through stopRecording without the silent flag, and then
     * returns the controls to the idle state.
     */
    public void cancelRecording(boolean stopTimer) {
        stopRecording(false, stopTimer);
        setRecordingState(false);
    }

    /**
     * Under 6 ticks (about five seconds shown) the clip is discarded with onRecordDiscarded and,
     * unless silent, the indicator and thumb show the minimum length. From 6 ticks on,
     * onRecordFinished(true) is sent. The completion toast appears only when stopTimer is true and
     * a state listener exists. The total-seconds event is sent in both cases.
     */
    public void stopRecording(boolean silent, boolean stopTimer) {
        cancelTimer();
        if (this.elapsedSeconds < 6) {
            resetRecordingUi(false);
            EventAgentWrapper.onEvent(getActivity(), "local_record_video_less_ten_second");
            if (!silent) {
                startIndicator();
                layoutSliderThumb();
            }

            if (this.stateListener != null) {
                this.stateListener.onRecordDiscarded(this.videoPath);
            }
        } else {
            resetRecordingUi(stopTimer);
            hideSliderThumb();
            if (stopTimer && this.stateListener != null) {
                Toast.makeText(mContext, StringUtilsLite.getString(R.string.record_completed, new Object[]{}), Toast.LENGTH_SHORT).show();
            }

            if (this.stateListener != null) {
                this.stateListener.onRecordFinished(true);
            }
        }

        EventAgentWrapper.onEvent(getActivity(), "local_record_video_total_seconds");
    }

    public void setControlListener(LiveControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setStateListener(OnStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Callbacks to the host: shouldStartRecording can veto a start, onRecordStarted and
     * onRecordDiscarded receive videoPath, and onRecordFinished is called by stopRecording only
     * with true.
     */
    public interface OnStateListener {
        boolean shouldStartRecording();

        void onRecordStarted(String outputPath);

        void onRecordFinished(boolean completed);

        void onRecordDiscarded(String outputPath);
    }

}
