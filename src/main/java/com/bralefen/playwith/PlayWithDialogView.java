package com.bralefen.playwith;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bean.event.PlayWithEventBean;
import com.ixvavan.kuaiya.R;

/**
 * The play-with (companion) prompt that slides in above a screen's content. Tapping the prompt
 * or its button hands the click to the screen; a closeable prompt can be dismissed by the user.
 */
public class PlayWithDialogView extends FrameLayout implements View.OnClickListener {

	public interface OnPlayWithDialogOnClick {
		void onClick();
	}

	private TextView subtitleView;
	private TextView extraView;
	private View closeView;
	private OnPlayWithDialogOnClick onPlayWithDialogOnClick;

	public PlayWithDialogView(Context context) {
		this(context, null);
	}

	public PlayWithDialogView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayWithDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.view_play_with_dialog, this, true);
		subtitleView = findViewById(R.id.play_with_dialog_subtitle);
		extraView = findViewById(R.id.play_with_dialog_extra);
		closeView = findViewById(R.id.play_with_dialog_close);
		closeView.setOnClickListener(this);
		findViewById(R.id.play_with_dialog_go).setOnClickListener(this);
		setOnClickListener(this);
	}

	public void setOnPlayWithDialogOnClick(OnPlayWithDialogOnClick listener) {
		this.onPlayWithDialogOnClick = listener;
	}

	/**
	 * Fills the prompt for a show event: the screen's subtitle and extra line (hidden when empty)
	 * and the close button when the screen allows closing.
	 */
	public void bindData(PlayWithEventBean event, boolean closeable, String subtitle, String extra) {
		if (event == null) {
			return;
		}
		setText(subtitleView, subtitle);
		setText(extraView, extra);
		closeView.setVisibility(closeable ? VISIBLE : GONE);
	}

	private static void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == closeView) {
			setVisibility(GONE);
			return;
		}
		if (onPlayWithDialogOnClick != null) {
			onPlayWithDialogOnClick.onClick();
		}
	}
}
