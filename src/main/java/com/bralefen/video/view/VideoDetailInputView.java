/*
 * A single-line comment input: a text field that takes the spare width and a button labelled with
 * the platform's OK string. Tapping the button calls submit, which trims the text and passes it to
 * the InputCallback only if something is left. submit does not clear the field; the owner calls
 * clear once it is done with the text.
 */
package com.bralefen.video.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The comment input of the video detail page: a field and a send button; a sent comment goes to
 * the page through InputCallback.
 */
public class VideoDetailInputView extends LinearLayout {

    public interface InputCallback {
        void onCommentSubmit(String text);
    }

    private final EditText editText;
    private InputCallback inputCallback;

    public VideoDetailInputView(Context context) {
        this(context, null);
    }

    public VideoDetailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        // A width of 0 with weight 1 lets the field fill whatever the send button leaves of the
        // row.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText(android.R.string.ok);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputCallback(InputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void clear() {
        editText.setText("");
    }

    /** Sends what was written; an empty comment is not sent. */
    public void submit() {
        // Trimming means "  hi " is sent as "hi", and input made only of spaces sends nothing.
        String text = editText.getText().toString().trim();
        // With no callback set, the text is dropped and stays in the field.
        if (TextUtils.isEmpty(text) || inputCallback == null) {
            return;
        }
        inputCallback.onCommentSubmit(text);
    }
}
