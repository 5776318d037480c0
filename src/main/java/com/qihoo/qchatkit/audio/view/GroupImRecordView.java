/*
 * A hold-to-record voice button. A long press on the touch view switches the layout into recording
 * mode and notifies the listener. While recording, a move that leaves the touch area above its top
 * edge flags cancellation. Lifting the finger restores the idle layout and reports either a cancel
 * or an up. Elapsed time is pushed in from outside through setTime, which updates the seconds
 * label and the circular progress against a sixty-second cap. The touch and long-click listeners
 * share the isCancel and isRecording flags, and every up or cancel event clears both.
 */
package com.qihoo.qchatkit.audio.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralefen.views.ImCircleProgress;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.audio.GroupImAudioActionListener;

public class GroupImRecordView extends ConstraintLayout {
    private static final String TAG = "im-recordview";
    private TextView timeView;
    private TextView tipsView;
    private View recordView;
    private View audioView;

    /**
     * Cap in milliseconds. setTime divides elapsed time by this to get progress from 0 to 1.
     */
    private static final long MAX_TIME = 60 * 1000;
    /**
     * Length in milliseconds of the progress animation used by setProgress.
     */
    private static final int SCALE_DURATION = 200;

    /**
     * Screen-coordinate bounds of the touch view, captured on each ACTION_DOWN and compared with
     * raw event coordinates during moves.
     */
    private RectF touchRect = new RectF();

    private GroupImAudioActionListener audioActionListener;
    private ImCircleProgress progressView;

    /**
     * True only while the finger is above the touch area during a recording. It decides between
     * actionCancel and actionUp.
     */
    private boolean isCancel = false;
    /**
     * Set only by the long-click listener, and only when a listener is present. Moves are ignored
     * until then.
     */
    private boolean isRecording = false;

    private View recordingCenterView;

    private Float mCurrentY = 0.0f;

    public GroupImRecordView(Context context) {
        this(context, null);
    }

    public GroupImRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup.inflate(context, R.layout.view_groupimrecordview, this);
        timeView = findViewById(R.id.group_im_record_time);
        tipsView = findViewById(R.id.group_im_record_tip);
        recordView = findViewById(R.id.group_im_record_icon);
        progressView = findViewById(R.id.group_im_record_progress);
        recordingCenterView = findViewById(R.id.group_im_record_center);
        audioView = findViewById(R.id.group_im_record_touch_view);
        audioView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A null event is declined, so default handling proceeds without touching the
                // flags.
                if (event == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    // A system cancel ends the gesture the same way as lifting the finger. This
                    // runs even if no long press started recording, so a short tap with a listener
                    // set still reports actionUp.
                    case MotionEvent.ACTION_UP:
                        showRecording(false);
                        // Zero elapsed time clears the label and animates the progress back to 0.
                        setTime(0);
                        if (audioActionListener != null) {
                            if (isCancel) {
                                audioActionListener.actionCancel();
                            } else {
                                audioActionListener.actionUp();
                            }
                        }
                        isCancel = false;
                        isRecording = false;
                        // Returning false leaves the view's own touch handling, including
                        // long-press detection, in effect.
                        return false;
                    case MotionEvent.ACTION_DOWN:
                        // remember the touch area on screen to detect sliding out of it
                        int[] location = new int[2];
                        // Screen coordinates are used because getRawX/getRawY are screen-based. A
                        // view at (100, 1800) sized 200x120 gives the rect (100, 1800, 300, 1920).
                        audioView.getLocationOnScreen(location);
                        touchRect.set(location[0], location[1],
                                location[0] + audioView.getWidth(), location[1] + audioView.getHeight());
                        if (audioActionListener != null) {
                            audioActionListener.actionDown();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isRecording) {
                            return false;
                        }
                        if (touchRect.contains(event.getRawX(), event.getRawY())) {
                            // The normal recording look is restored only on the transition back
                            // from the cancel state, not on every move inside the area.
                            if (isCancel && audioActionListener != null) {
                                recordingCenterView.setPressed(true);
                                recordingCenterView.setBackgroundResource(R.drawable.im_btn_luyin_pre);
                                tipsView.setText(R.string.im_record_flip_cancel);
                                tipsView.setTextColor(Color.parseColor("#FF333333"));
                            }
                            isCancel = false;
                        } else {
                            if (audioActionListener != null) {
                                audioActionListener.actionMove(true);
                                // Only leaving above the top edge cancels. With top 1800, rawY
                                // 1700 cancels. rawY 1850 with rawX 50, which is off to the left
                                // side, keeps recording.
                                if (event.getRawY() < touchRect.top) {
                                    showCancelTips(true);
                                    isCancel = true;
                                } else {
                                    showCancelTips(false);
                                    isCancel = false;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // The long press, not the down event, starts recording. Without a listener it does nothing
        // but still consumes the click.
        audioView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (audioActionListener != null) {
                    showRecording(true);
                    audioActionListener.actionLongClick();
                    isRecording = true;
                }
                return true;
            }
        });

        // Start in the idle layout.
        showRecording(false);
    }

    /**
     * When smooth, a new animator runs from the current progress to the target over
     * SCALE_DURATION. Otherwise the value is set at once.
     */
    private void setProgress(float progress, boolean smooth) {
        if (smooth) {
            ValueAnimator animator = ValueAnimator.ofFloat(progressView.getProgress(), progress);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    progressView.setProgress((Float) valueAnimator.getAnimatedValue());
                }
            });
            animator.setDuration(SCALE_DURATION);
            animator.start();
        } else {
            progressView.setProgress(progress);
        }
    }

    private void showCancelTips(boolean cancel) {
        if (cancel) {
            // While the tip still shows the idle press prompt, the cancel look is not applied.
            if (tipsView.getText() != null && tipsView.getText().toString().equals(getResources().getString(R.string.im_record_press_say))) {
                return;
            }

            tipsView.setText(R.string.im_record_have_cancel);
            tipsView.setTextColor(Color.parseColor("#FF5353"));
            recordingCenterView.setBackgroundResource(R.drawable.mes_chat_icon_stopsay);
        } else {
            tipsView.setText(R.string.im_record_flip_cancel);
            tipsView.setTextColor(Color.parseColor("#FF333333"));
            recordingCenterView.setBackgroundResource(R.drawable.im_btn_luyin_pre);
        }
    }

    public void setAudioActionListener(GroupImAudioActionListener listener) {
        audioActionListener = listener;
    }

    /**
     * Negative times are ignored. For example, 15500 ms gives progress 0.258 and showTime 15, so
     * the label reads "15s". Under 1000 ms the label is blank. At 60000 ms or more the label reads
     * "60s" and progress jumps to 1 without animation.
     */
    public void setTime(long time) {
        if (time < 0)
            return;
        if (time >= MAX_TIME) {
            timeView.setText("60s");
            setProgress(1f, false);
        } else {
            float progress = time * 1.0f / MAX_TIME;
            int showTime = (int) (progress * 60);
            setProgress(progress, true);
            if (showTime < 1) {
                timeView.setText("");
            } else {
                timeView.setText(showTime + "s");
            }

        }
    }

    /**
     * The true branch switches the icon area to the recording centre and the recording tip. The
     * false branch restores the idle icon and the press prompt.
     */
    public void showRecording(boolean showRecording) {
        if (showRecording) {
            timeView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            recordingCenterView.setVisibility(View.VISIBLE);
            recordingCenterView.setBackgroundResource(R.drawable.im_btn_luyin_pre);
            recordView.setVisibility(View.GONE);
            tipsView.setText(R.string.im_record_flip_cancel);
            tipsView.setTextColor(Color.parseColor("#FF333333"));
        } else {
            timeView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            recordingCenterView.setVisibility(View.GONE);
            recordingCenterView.setBackgroundResource(R.drawable.chat_im_recoder_bg);
            recordView.setBackgroundResource(R.drawable.chat_im_recoder_bg);
            recordView.setVisibility(View.VISIBLE);
            tipsView.setText(R.string.im_record_press_say);
            tipsView.setTextColor(Color.parseColor("#FF333333"));
        }
    }
}
