/*
 * Keeps the typed code in an invisible, focusable 1x1 EditText and mirrors it into six equal-width
 * TextView boxes after every edit. The hidden field's TextWatcher is the single path: it redraws
 * the boxes, then notifies the listener. Tapping anywhere on the row focuses the field, and
 * clear() empties it through the same watcher.
 */
package com.bralefen.user.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SMS code field: six boxes that fill as the digits are typed into a hidden field. Each change
 * is reported, and the whole code once the sixth digit is in.
 */
public class VerificationCodeInputView extends LinearLayout {

    public static final int CODE_LENGTH = 6;

    public interface OnInputListener {
        void onInputComplete(String code);

        void onInputChanged();
    }

    private final EditText input;
    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private OnInputListener onInputListener;

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(22);
            box.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.beans_button_frame);
            // Width 0 with weight 1 splits the row equally among the boxes; the height is 48 dp in
            // pixels, e.g. 144 px at density 3.
            LayoutParams params = new LayoutParams(0, (int) (48 * density), 1);
            params.leftMargin = params.rightMargin = (int) (4 * density);
            addView(box, params);
            boxes[i] = box;
        }
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter keeps the text at six digits at most, so a longer paste is cut and the
        // length check below can only match at exactly six.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        // Alpha 0 and a 1x1 size hide the field while it can still take focus and keyboard input.
        input.setAlpha(0f);
        addView(input, new LayoutParams(1, 1));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                show(s.toString());
                // Without a listener the boxes still update, but no callbacks run.
                if (onInputListener != null) {
                    onInputListener.onInputChanged();
                    // This fires each time the text reaches six digits, so deleting the last digit
                    // and retyping it reports the code again.
                    if (s.length() == CODE_LENGTH) {
                        onInputListener.onInputComplete(s.toString());
                    }
                }
            }
        });
        setOnClickListener(v -> input.requestFocus());
    }

    private void show(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Each box beyond the code's length is blanked, e.g. "123" fills boxes 0 to 2 and
            // empties 3 to 5, so deleted digits disappear.
            boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
    }

    public void setOnInputListener(OnInputListener listener) {
        this.onInputListener = listener;
    }

    /** Empties the boxes (a wrong code) so the user can type again. */
    public void clear() {
        // Setting the text runs the watcher, which blanks every box and calls onInputChanged.
        input.setText("");
    }
}
