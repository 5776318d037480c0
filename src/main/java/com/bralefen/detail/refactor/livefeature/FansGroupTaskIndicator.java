package com.bralefen.detail.refactor.livefeature;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralefen.pk.competition.BattleFansGroupTask;

/**
 * The fans group task of the anchor's battle under the room's header: its title and progress
 * (done of total), hidden while there is no task.
 */
public class FansGroupTaskIndicator extends AppCompatTextView {
    private BattleFansGroupTask task;

    public FansGroupTaskIndicator(Context context) {
        this(context, null);
    }

    public FansGroupTaskIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BattleFansGroupTask task) {
        this.task = task;
    }

    /** Shows the task set (or hides the indicator without one). */
    public void update() {
        if (task == null) {
            hide();
            return;
        }
        setText(task.getTitle() + " " + task.getCnum() + "/" + task.getTotal());
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
