/*
 * Phone-number field that regroups its text after every edit: the TextWatcher strips the spaces,
 * puts them back in 3-4-4 groups and writes the result over the text, and getPhoneNumber strips
 * them again for callers. The formatting flag is the only shared state; it is set around the
 * write-back so the edit that the write-back causes returns at once.
 */
package com.bralefen.user.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The phone number field: it shows the digits grouped 3-4-4 ("138 0000 0000") as they are typed,
 * while getPhoneNumber gives the bare digits.
 */
public class ZpPhoneEditText extends EditText {

    private boolean formatting;

    public ZpPhoneEditText(Context context) {
        this(context, null);
    }

    public ZpPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String grouped = group(digits(s.toString()));
                if (!grouped.equals(s.toString())) {
                    formatting = true;
                    // Replacing the text fires afterTextChanged again; with formatting set, that
                    // nested call returns at once, and the equals check above skips text that is
                    // already grouped.
                    s.replace(0, s.length(), grouped);
                    formatting = false;
                }
            }
        });
    }

    /** The number without the grouping spaces. */
    public String getPhoneNumber() {
        return digits(getText() == null ? "" : getText().toString());
    }

    private static String digits(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only spaces are dropped; any other character, such as '+' or '-', is kept and
            // grouped as if it were a digit.
            if (c != ' ') {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String group(String digits) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before the 4th and 8th characters, so "13800000000" becomes "138 0000
            // 0000"; characters past the 11th get no more spaces.
            if (i == 3 || i == 7) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }
}
