/*
 * Dialog that asks the streamer to replace the live cover, offering a continue button, an upload
 * button and a tappable description that can open an in-app web page. The host may override the
 * hint, the link text and the URL with setContent before calling show. show renders the link text
 * bold and white at the end of the hint. Each tap runs the matching ChangeListener callback when
 * one is set, dismisses the dialog and logs a statistics event.
 */
package com.bralefen.live;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JumpUtils;
import com.ixvavan.kuaiya.R;

/**
 *
 * 直播更换封面对话框
 */

public class ChangeLiveFaceDialog extends Dialog implements View.OnClickListener {

    private String hintText = "好的封面更容易吸引观众哦，把你最美的照片换上来吧～";
    private String linkText = "优质封面标准>>";
    /**
     * Stays null until setContent is called; while it is empty, tapping the description only logs
     * the event and dismisses the dialog.
     */
    private String linkUrl;

    private Button continueButton;
    private Button uploadButton;
    private TextView descriptionView;

    public ChangeListener changeListener = null;

    public ChangeLiveFaceDialog(@NonNull Context context) {
        super(context, R.style.wz);
        setContentView(R.layout.j5);
        // The window is stretched to full width, wraps its height and is centered on screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);
        initViews();
    }

    private void initViews() {
        descriptionView = (TextView) findViewById(R.id.c47);
        continueButton = (Button) findViewById(R.id.x1);
        uploadButton = (Button) findViewById(R.id.x2);

        descriptionView.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        // The back key closes the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Only stores the values; they are rendered on the next show call, so call this before show.
     */
    public void setContent(String hintText, String linkText, String url) {
        this.hintText = hintText;
        this.linkText = linkText;
        this.linkUrl = url;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.c47:
                // The link opens in an in-app web page without its title bar, and only when a URL
                // was given.
                if(!TextUtils.isEmpty(linkUrl)){
                    JumpUtils.H5Inner jumpH5 = JumpUtils.H5Inner.create(linkUrl);
                    jumpH5.setShowTitleBar(false);
                    jumpH5.start(getContext());
                }
                EventAgentWrapper.onEvent(getContext(),"live_preparation_popupwindow_highgrade_cover");
                dismiss();
                break;
            case R.id.x1:
                // The listener runs before dismiss, so the dialog is still showing during the
                // callback.
                if (changeListener != null) {
                    changeListener.onContinueClick();
                }
                dismiss();
                EventAgentWrapper.onEvent(getContext(),"live_preparation_popupwindow_continue_live");
                break;
            case R.id.x2:
                if (changeListener != null) {
                    changeListener.onUploadClick();
                }
                dismiss();
                EventAgentWrapper.onEvent(getContext(),"live_preparation_popupwindow__upload_cover");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the text on each call; linkText is appended to a copy of hintText, so showing the
     * dialog again shows the link text only once.
     */
    @Override
    public void show() {
        // The dialog is shown first, and its text is filled in right after within the same call.
        super.show();
        String text = hintText;
        if (!TextUtils.isEmpty(linkText)) {
            text = hintText + linkText;
        }
        // The spans cover the last underlineLength characters, which hold the link text. With a
        // 25-character hint and an 8-character link, the text has 33 characters and both spans run
        // from 25 to 33; with no link text the range is empty.
        int hintLength = TextUtils.isEmpty(text) ? 0 : text.length();
        int underlineLength = TextUtils.isEmpty(linkText) ? 0 : linkText.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        //粗体
        builder.setSpan(new StyleSpan(Typeface.BOLD), hintLength - underlineLength, hintLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //颜色
        builder.setSpan(new ForegroundColorSpan(Color.WHITE), hintLength - underlineLength, hintLength,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (descriptionView != null) {
            descriptionView.setText(builder);
        }
    }

    //监听返回
    public interface ChangeListener {
        //直播
        void onContinueClick();
        //上传封面
        void onUploadClick();
    }

}
