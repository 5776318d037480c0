/*
 * Hold-to-talk record button. A touch on the touch area reports a press. A long click switches the
 * view into its recording look and tells the listener to start. While recording, moves switch
 * between the normal hint and the cancel hint depending on whether the finger has left the area
 * upward. Release or cancel resets the look and reports either a cancel or a normal finish. The
 * recording and cancelling flags are shared by the touch and long-click listeners, and setTime
 * lets outside code drive the elapsed-time text and the progress value.
 */
package com.bralefen.imchat.audio.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralefen.im.R;
import com.bralefen.imchat.audio.ImAudioActionListener;
import com.bralefen.views.ImCircleProgress;

public class ImRecordView extends ConstraintLayout {
    private TextView timeText, tipsText;
    private View pressView, micIcon;
    private View touchView;
    private ImCircleProgress progressView;
    /**
     * Screen-coordinate bounds of touchView, captured on each ACTION_DOWN so that raw pointer
     * positions from later moves can be compared against it.
     */
    private RectF touchRect = new RectF();
    /**
     * True while the finger is above the touch area during recording; on release it decides
     * whether actionCancel or actionUp is reported.
     */
    private boolean cancelling = false;
    /**
     * Set only by a long click that had a listener, and cleared on release; move events are
     * ignored while it is false.
     */
    private boolean recording = false;

    private ImAudioActionListener listener;

    public ImRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates layout w into this view; the findViewById lookups below depend on it having run
        // first.
        inflate(context, R.layout.w, this);

        timeText = findViewById(R.id.W);
        tipsText = findViewById(R.id.X);
        micIcon = findViewById(R.id.U);
        progressView = findViewById(R.id.V);
        pressView = findViewById(R.id.T);
        touchView = findViewById(R.id.Y);
        touchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // getLocationOnScreen gives the top-left corner in screen pixels,
                            // which matches the getRawX and getRawY values used on move.
                            int[] location = new int[2];
                            touchView.getLocationOnScreen(location);
                            touchRect.set(location[0], location[1], location[0] + touchView.getWidth(), location[1] + touchView.getHeight());
                            //按下触摸区域
                            if (listener!=null)listener.actionDown();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (recording) {
                                // Back inside the area: if it had been in cancel mode and a
                                // listener is set, the pressed background and normal hint are
                                // restored.
                                if (touchRect.contains(event.getRawX(), event.getRawY())) {
                                    //恢复触摸区域
                                    if (cancelling && listener != null) {
                                        pressView.setPressed(true);
                                        pressView.setBackgroundResource(R.drawable.f);
                                        tipsText.setText(R.string.r);
                                        tipsText.setTextColor(Color.parseColor("#FF333333"));
                                    }
                                    cancelling = false;
                                } else {

                                    if (listener != null) {
                                        listener.actionMove(true);

                                        // Outside the area, only leaving above the top edge counts
                                        // as cancelling; leaving to the side or below shows the
                                        // normal hint and clears cancelling. For example, with
                                        // touchRect.top at 1500, a raw y of 1420 enters cancel
                                        // mode while 1600 does not.
                                        if (event.getRawY() < touchRect.top) {
                                            //录音中，滑动到取消区域
                                            showCancelTips(true);
                                            cancelling = true;
                                        } else {
                                            showCancelTips(false);
                                            cancelling = false;
                                        }
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // The view is reset to its idle look with zero time before the
                            // listener is notified. A release that comes before any long click
                            // still reports actionUp, because cancelling is false then.
                            showRecording(false);
                            setTime(0);
                            if (listener != null) {
                                if (cancelling) {
                                    listener.actionCancel();
                                } else {
                                    listener.actionUp();
                                }
                            }
                            cancelling = false;
                            recording = false;
                            break;
                    }
                }
                // Returning false leaves the event to the view's own handling, which is what
                // detects the long press and fires the long-click listener below.
                return false;
            }
        });
        // Recording starts only when a listener is set; returning true consumes the long click so
        // no ordinary click follows.
        touchView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null) {
                    showRecording(true);
                    listener.actionLongClick();
                    recording = true;
                }
                return true;
            }
        });

        showRecording(false);
    }

    /**
     * Animates from the progress view's current value to the target over 200 ms, or jumps straight
     * there when animation is false.
     */
    private void setProgress(float progress, boolean animation) {
        if (animation) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(progressView.getProgress(), progress);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressView.setProgress((float) animation.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(200);
            valueAnimator.start();
        } else {
            progressView.setProgress(progress);
        }
    }

    //展示取消提示
    private void showCancelTips(boolean show) {
        if (show) {
            //录音中，滑动到取消区域
            if (tipsText.getText() != null && tipsText.getText().toString().equals(getResources().getString(R.string.t))) {
                return;
            }
            tipsText.setText(R.string.s);
            tipsText.setTextColor(Color.parseColor("#FF5353"));
            pressView.setBackgroundResource(R.drawable.i);
        } else {
            tipsText.setText(R.string.r);
            tipsText.setTextColor(Color.parseColor("#FF333333"));
            pressView.setBackgroundResource(R.drawable.f);
        }
    }

    public void setListener(ImAudioActionListener listener) {
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    public void setTime(long t) {
        if (t<0) return;

        // At or past 60000 ms the text is fixed at 60s and progress is set to full without
        // animation.
        if (t >= 60000) {
            timeText.setText("60s");
            setProgress(1f, false);
        } else {
            // Fraction of the minute and whole seconds, truncated. For example, t = 12500 gives a
            // progress of about 0.208 and a time of 12, shown as "12s"; t = 800 gives a time of 0,
            // shown as empty text.
            float progress = t *1f/ 60000;
            int time = (int) (60 * progress);
            setProgress(progress, true);
            if (time<1) {
                timeText.setText("");
            }else timeText.setText(time + "s");
        }
    }

    /**
     * Switches between the recording look (time text and pressed area shown, mic icon hidden,
     * normal hint) and the idle look (mic icon shown, idle hint); the progress view is hidden in
     * both.
     */
    public void showRecording(boolean show) {
            if (show) {
                timeText.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                pressView.setVisibility(View.VISIBLE);
                pressView.setBackgroundResource(R.drawable.f);
                micIcon.setVisibility(View.GONE);
                tipsText.setText(R.string.r);
                tipsText.setTextColor(Color.parseColor("#FF333333"));
            } else {
                timeText.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                pressView.setVisibility(View.GONE);
                pressView.setBackgroundResource(R.drawable.b);
                micIcon.setBackgroundResource(R.drawable.b);
                micIcon.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.t);
                tipsText.setTextColor(Color.parseColor("#FF333333"));
            }
    }
}
