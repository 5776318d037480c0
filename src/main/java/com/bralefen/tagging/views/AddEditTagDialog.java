/*
 * A small untitled dialog with one text field and an OK button collects the text of a new tag. OK
 * trims the input and runs it through accept against the length limits and the tags given to
 * setTags. Only an accepted text reaches the callback; the field is then cleared and the dialog
 * dismissed. A rejected text leaves the dialog open with the text in place. setLimits and
 * setOffset only store values, which are read at the next OK tap and the next show call.
 */
package com.bralefen.tagging.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bralefen.tagging.bean.Tag;

import java.util.List;

/**
 * Asks for the text of a new tag. The text is trimmed; an empty text, one longer than the limit or
 * one equal to a tag already shown is not taken (the dialog stays open).
 */
public class AddEditTagDialog extends Dialog {

    /** Hears the accepted text. */
    public interface TagInputCallBack {
        void input(String text);
    }

    /**
     * Default cap on a tag's length in characters, and the starting limit of the input filter.
     */
    public static final int DEFAULT_MAX_LENGTH = 10;

    private final EditText editText;
    private TagInputCallBack callBack;
    private List<Tag> tags;
    private int maxLength = DEFAULT_MAX_LENGTH;
    private int minLength = 1;
    private int offsetX;
    private int offsetY;

    public AddEditTagDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        // 12 dp of padding turned into pixels; at density 2.0 this is 24 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setTextColor(Color.parseColor("#333333"));
        // The filter stops typing past maxLength; accept checks the length again after trimming.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        root.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                if (accept(text)) {
                    if (callBack != null) {
                        callBack.input(text);
                    }
                    // Cleared only on success, so the next show starts empty, while a rejected
                    // text stays for editing.
                    editText.setText("");
                    dismiss();
                }
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setInputCallBack(TagInputCallBack callBack) {
        this.callBack = callBack;
    }

    /** The tags shown beside the dialog: a new tag may not repeat one of them. */
    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setLimits(int maxLength, int minLength) {
        this.maxLength = maxLength;
        this.minLength = minLength;
        // The filter is rebuilt because the one set in the constructor holds the old maximum.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** Where the dialog stands from the screen's centre, in dp. */
    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    boolean accept(String text) {
        // Length is counted on the trimmed text; with minLength 2 and maxLength 10, "a" and an
        // 11-character text both fail.
        if (TextUtils.isEmpty(text) || text.length() < minLength || text.length() > maxLength) {
            return false;
        }
        if (tags != null) {
            for (Tag tag : tags) {
                // Tags flagged add (the "+" entry) are skipped; the match is exact, so "Cat" and
                // "cat" count as different.
                if (tag != null && !tag.add && TextUtils.equals(tag.text, text)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            float density = getContext().getResources().getDisplayMetrics().density;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // With centre gravity, x and y shift the window from the screen's centre; 20 dp at
            // density 3.0 gives 60 px.
            lp.x = (int) (offsetX * density);
            lp.y = (int) (offsetY * density);
            window.setAttributes(lp);
        }
        super.show();
    }
}
