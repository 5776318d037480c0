/*
 * Shows a PK topic and punishment held in static fields, so every instance reads the same values.
 * The view most recently attached to a window is tracked through a weak reference, and
 * updateTopicAndPunish saves new values and then posts bind onto that view. All reads and writes
 * of the static state take the class lock.
 */
package com.bralefen.pk.competition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Shows a PK competition's topic and the loser's punishment. The last values the server sent are
 * kept, so a view created later shows them; an update also refreshes the view on screen.
 */
public class PKCompetitionConfirmView extends LinearLayout {

    private static String savedTopic;
    private static String savedPunish;
    /**
     * Weak, so a view that is no longer used can still be collected even if it never detaches.
     */
    private static WeakReference<PKCompetitionConfirmView> showing;

    private final TextView topicView;
    private final TextView punishView;

    public PKCompetitionConfirmView(Context context) {
        this(context, null);
    }

    public PKCompetitionConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topicView = new TextView(context);
        punishView = new TextView(context);
        addView(topicView);
        addView(punishView);
        // Bound at once, so a view shows the saved values before it is attached.
        bind();
    }

    public static synchronized void saveTopicAndPunish(String topic, String punish) {
        savedTopic = topic;
        savedPunish = punish;
    }

    public static synchronized void updateTopicAndPunish(String topic, String punish) {
        saveTopicAndPunish(topic, punish);
        PKCompetitionConfirmView view = showing != null ? showing.get() : null;
        if (view != null) {
            // bind touches TextViews, so it is posted to run on the view's UI thread whichever
            // thread calls the update.
            view.post(view::bind);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (PKCompetitionConfirmView.class) {
            showing = new WeakReference<>(this);
        }
        bind();
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (PKCompetitionConfirmView.class) {
            // Cleared only when it still points at this view, so an older view detaching leaves a
            // newer one registered.
            if (showing != null && showing.get() == this) {
                showing = null;
            }
        }
        super.onDetachedFromWindow();
    }

    private void bind() {
        String topic;
        String punish;
        // Both values are copied under one lock, so a topic and a punishment from different saves
        // are never mixed.
        synchronized (PKCompetitionConfirmView.class) {
            topic = savedTopic;
            punish = savedPunish;
        }
        // A null value shows empty text instead of the label prefix alone.
        topicView.setText(topic == null ? "" : "竞猜：" + topic);
        punishView.setText(punish == null ? "" : "惩罚：" + punish);
    }
}
