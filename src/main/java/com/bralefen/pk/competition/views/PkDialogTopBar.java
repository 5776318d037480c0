/*
 * A RelativeLayout that inflates its bar layout into itself and wires five of its six text views
 * to one click handler. The title only takes text, while back, rule, setting, right and close each
 * toggle between visible and gone. onClick tells the views apart by identity and forwards each to
 * one method of the callback.
 */
package com.bralefen.pk.competition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * The title bar of the PK dialogs: a back button on the left, the title, a rule button, a
 * setting button, a text button on the right and a close button. Each button can be hidden and
 * reports its click to the callback.
 */
public class PkDialogTopBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Every callback method has an empty default, so a dialog implements only the buttons it
     * shows.
     */
    public interface DialogTopbarCallback {
        default void onLeftClick() {
        }

        default void onRightClick() {
        }

        default void onTopBarCloseClick() {
        }

        default void showRuleDialog() {
        }

        default void onSettingClick() {
        }
    }

    private TextView backView;
    private TextView titleView;
    private TextView ruleView;
    private TextView settingView;
    private TextView rightView;
    private TextView closeView;
    private DialogTopbarCallback callback;

    public PkDialogTopBar(Context context) {
        this(context, null);
    }

    public PkDialogTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children become children of this bar and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.pk_dialog_top_bar_watch, this, true);
        backView = findViewById(R.id.pk_top_bar_back);
        titleView = findViewById(R.id.pk_top_bar_title);
        ruleView = findViewById(R.id.pk_top_bar_rule);
        settingView = findViewById(R.id.pk_top_bar_setting);
        rightView = findViewById(R.id.pk_top_bar_right);
        closeView = findViewById(R.id.pk_top_bar_close);
        // The title gets no listener, so tapping it reports nothing.
        backView.setOnClickListener(this);
        ruleView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * May be null or replaced at any time; onClick reads the current one on each click.
     */
    public void setCallback(DialogTopbarCallback callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleRes(int resId) {
        titleView.setText(resId);
    }

    /**
     * Hidden views use GONE, so the remaining buttons take up the freed space in the
     * RelativeLayout.
     */
    public void setBackVisible(boolean visible) {
        backView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRuleVisible(boolean visible) {
        ruleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSettingVisible(boolean visible) {
        settingView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightVisible(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Changes only the text; setRightVisible still decides whether the button shows.
     */
    public void setRightText(String text) {
        rightView.setText(text);
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // With no callback set, every click is dropped.
        if (callback == null) {
            return;
        }
        // Compared by reference against the views found in the constructor; a click from any other
        // view matches no branch.
        if (v == backView) {
            callback.onLeftClick();
        } else if (v == rightView) {
            callback.onRightClick();
        } else if (v == ruleView) {
            callback.showRuleDialog();
        } else if (v == settingView) {
            callback.onSettingClick();
        } else if (v == closeView) {
            callback.onTopBarCloseClick();
        }
    }
}
