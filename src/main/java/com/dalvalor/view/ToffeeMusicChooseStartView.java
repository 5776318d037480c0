/*
 * Shows a play button, a start-time label and a waveform for picking where music starts, and
 * forwards user actions to a MusicSeekCallback. loadWaveForm reads JSON waveform data from a raw
 * resource on a worker thread, stores it in the static waveFormInfo, then posts an empty message
 * whose handleMessage pushes the data into the waveform view. Waveform drags reach onSeek and
 * refresh the label only when duration is nonzero and a callback is set, while updateProgress
 * moves the start mark and label from outside. The static fields are shared by every instance of
 * the view.
 */
package com.dalvalor.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didiglobal.booster.instrument.ShadowThread;
import com.google.gson.Gson;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.LogUtils;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeWaveFormInfo;
import com.dalvalor.listener.IToffeeWaveFormListener;
import com.dalvalor.utils.ToffeeSceneUtils;

import java.io.IOException;
import java.io.InputStream;

// 选择音乐起始位置的view，包含播放按钮 当前位置显示 波形图显示
public class ToffeeMusicChooseStartView extends RelativeLayout implements WeakHandler.IHandler {
    private Context context = null;
    private ToffeeWaveFormView waveFormView;
    private ImageView playButton;
    private TextView timeText;
    private static final String TAG = ToffeeMusicChooseStartView.class.getSimpleName();
    /**
     * Written by the loader thread and read in handleMessage; volatile makes the worker's write
     * visible to the reading thread.
     */
    public static volatile ToffeeWaveFormInfo waveFormInfo;//波形图rawData
    /**
     * Set by loadWaveForm in milliseconds; while it is 0, position changes from the waveform are
     * ignored.
     */
    public static long duration = 0L;//波形图总时间
    private MusicSeekCallback seekCallback; // 回调
    WeakHandler handler = new WeakHandler(this);

    public interface MusicSeekCallback {
        void onPlayClicked();

        void onSeek(long pos);

        int getWaveFormWidth();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.play_button) {
                if (seekCallback != null)
                    seekCallback.onPlayClicked();
            }

        }
    };

    public ToffeeMusicChooseStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ToffeeMusicChooseStartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View v = inflate(context, R.layout.toffee_music_choose_start_view, this);
        playButton = (ImageView) v.findViewById(R.id.play_button);
        playButton.setOnClickListener(clickListener);
        timeText = (TextView) v.findViewById(R.id.time_text);
        waveFormView = (ToffeeWaveFormView) findViewById(R.id.wave_form_view);
        waveFormView.setWaveFormListener(new IToffeeWaveFormListener() {
            @Override
            public int getWaveFormWidth() {
                // Defers the width to the callback, falling back to -1 when none is registered.
                if (seekCallback != null) {
                    return seekCallback.getWaveFormWidth();
                }
                return -1;
            }

            @Override
            public void onPositionChanged(double progressInMs) {
                LogUtils.e(TAG, "onProgressChanged progress = " + progressInMs);
                if (duration != 0) {
                    if (seekCallback != null) {
                        seekCallback.onSeek((long) progressInMs);
                        // The double is cast to int before dividing, so 65432.7 ms becomes 65432
                        // and then 65 seconds, shown as 01:05.
                        timeText.setText("\t当前从" + formatTime((int) progressInMs / 1000) + "开始\t\t");
                    }
                }
            }
        });
        initAnimators();
    }

    /**
     * Zero or negative input gives 00:00; otherwise 125 seconds splits into 2 minutes and 5
     * seconds, giving 02:05, and minutes are not capped, so 6000 seconds gives 100:00.
     */
    public static String formatTime(int seconds) {
        if (seconds <= 0)
            return "00:00";
        int min = seconds / 60;
        int sec = seconds % 60;
        return padTwoDigits(min) + ":" + padTwoDigits(sec);
    }

    public static String padTwoDigits(int time) {
        // Pads only 0 to 9 with a leading zero; 10 and above, and negatives, are printed as they
        // are.
        return (time >= 0 && time < 10) ? ("0" + Integer.toString(time)) : (time + "");
    }

    private Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * Keeps the view visible while the hide animation runs and makes it INVISIBLE, still taking
     * layout space, once it ends.
     */
    private Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            setVisibility(INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };
    private ObjectAnimator showAnimator = null;
    private ObjectAnimator hideAnimator = null;

    private void initAnimators() {
        // Show slides from a translationY of the strip width back to 0 and hide does the reverse;
        // a duration of 0 makes each jump straight to its end value.
        this.showAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{ToffeeSceneUtils.getStripWidth(), 0.0F});
        this.showAnimator.setDuration(0L);
        this.showAnimator.setInterpolator(new DecelerateInterpolator());
        this.showAnimator.addListener(this.showListener);
        this.hideAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{0.0F, ToffeeSceneUtils.getStripWidth()});
        this.hideAnimator.setDuration(0L);
        this.hideAnimator.addListener(this.hideListener);
    }

    public void setSeekCallback(MusicSeekCallback callback) {
        this.seekCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {

        // Skips the update while waveFormInfo is null, such as when every load so far has failed
        // to parse.
        if (waveFormInfo != null)
            waveFormView.applyWaveFormInfo(waveFormInfo);
    }

    public void loadWaveForm(long durationInMs) {
        // duration is set before the thread starts, so position changes are accepted at once, even
        // before the data arrives.
        duration = durationInMs;
        Thread thread = new Thread("\u200bcom.toffee.view.ToffeeMusicChooseStartView$2") {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = context.getResources().openRawResource(R.raw.wave_form_data);
                    int length = in.available();
                    byte[] buffer = new byte[length];
                    in.read(buffer);
                    String res = new String(buffer);
                    Gson gson = new Gson();
                    try {
                        ToffeeWaveFormInfo info = gson.fromJson(res, ToffeeWaveFormInfo.class);
                        if (info.data != null) {
                            // 复制waveFormInfo.data数组
                            for (int i = 0; i < 4; i++) {
                                info.data.addAll(info.data);
                            }
                        } else {
                            LogUtils.e(TAG, "wave json parse no data");
                        }
                        // Stored even when data is null; an exception from parsing or from the
                        // data check leaves the previous value in place.
                        waveFormInfo = info;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Sent after the finally block whether or not loading succeeded, so handleMessage
                // is reached even after a failure and depends on its own null check.
                handler.sendEmptyMessage(0);
            }
        };
        ShadowThread.setThreadName(thread, "\u200bcom.toffee.view.ToffeeMusicChooseStartView");
        thread.start();
    }

    public void updateProgress(int pos) {
        // pos is in milliseconds: the mark takes it as is and the label shows whole seconds, e.g.
        // 90500 gives 01:30.
        waveFormView.setStartMarkMs(pos);
        timeText.setText("\t当前从" + formatTime(pos / 1000) + "开始\t\t");
    }

    public void updateWave(int stripWidthDuration) {
        waveFormView.setViewMilliSecs(stripWidthDuration);
    }
}
