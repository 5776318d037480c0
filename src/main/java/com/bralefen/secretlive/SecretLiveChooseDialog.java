/*
 * Builds its form in code as a bottom-anchored, full-width panel and sends each of its four
 * buttons through choose with a kind index: 0 public, 1 level, 2 password, 3 ticket. Each input is
 * read only when its button is tapped. The callback must be set before any tap, or every button
 * just closes the dialog without reporting. A failed check leaves the dialog open and shows that
 * field's hint in red below the buttons.
 */
package com.bralefen.secretlive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

/**
 * Privacy picker of the prepare-live screen: public, from a user level, behind a password, or
 * behind a ticket with a free preview. A choice is reported only when its value is valid (level and
 * ticket above 0, a non-empty password); the dialog then closes.
 */
public class SecretLiveChooseDialog extends Dialog {

    public interface SelectLiveCallBack {
        void onPublicSelected();

        void onTicketSelected(int ticket, String preview);

        void onLevelSelected(int level);

        void onPasswordSelected(String password);
    }

    private SelectLiveCallBack callback;
    private EditText levelInput;
    private EditText passwordInput;
    private EditText ticketInput;
    private EditText previewInput;
    private TextView errorView;

    public SecretLiveChooseDialog(Context context) {
        super(context);
    }

    public void setCallback(SelectLiveCallBack callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because a window refuses feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = DisplayUtils.dip2px(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);

        // Inputs and buttons are added in this order so each input sits directly above the button
        // that reads it; the ticket button reads both the ticket and the preview fields.
        addButton(root, R.string.golive_secret_public, () -> choose(0));
        levelInput = addInput(root, R.string.golive_secret_level_hint, InputType.TYPE_CLASS_NUMBER);
        addButton(root, R.string.golive_secret_level, () -> choose(1));
        // The password field takes number input, so a typed password is digits.
        passwordInput = addInput(root, R.string.golive_secret_password_hint, InputType.TYPE_CLASS_NUMBER);
        addButton(root, R.string.golive_secret_password, () -> choose(2));
        ticketInput = addInput(root, R.string.golive_secret_ticket_hint, InputType.TYPE_CLASS_NUMBER);
        previewInput = addInput(root, R.string.golive_secret_preview_hint, InputType.TYPE_CLASS_NUMBER);
        addButton(root, R.string.golive_secret_ticket, () -> choose(3));
        errorView = new TextView(context);
        errorView.setTextColor(0xFFFF5A5F);
        root.addView(errorView);
        setContentView(root);
        Window window = getWindow();
        // getWindow can return null, so gravity and width are set only when a window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addButton(LinearLayout root, int text, Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        // The action is captured when the button is built, but the values are read inside choose
        // at tap time.
        button.setOnClickListener(v -> action.run());
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private EditText addInput(LinearLayout root, int hint, int inputType) {
        EditText input = new EditText(getContext());
        input.setHint(hint);
        input.setInputType(inputType);
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return input;
    }

    /**
     * Any kind other than 0, 1 or 2 falls to the default branch and is handled as a ticket.
     */
    private void choose(int kind) {
        // With no callback the dialog closes at once and skips every check.
        if (callback == null) {
            dismiss();
            return;
        }
        switch (kind) {
            case 0:
                callback.onPublicSelected();
                break;
            case 1: {
                // For example, empty text or "abc" gives 0 and "-5" gives -5; both fail the check
                // below, and the dialog stays open.
                int level = parsePositive(levelInput);
                if (level <= 0) {
                    errorView.setText(R.string.golive_secret_level_hint);
                    return;
                }
                callback.onLevelSelected(level);
                break;
            }
            case 2: {
                // The text is trimmed, so input of only spaces counts as empty and is rejected.
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    errorView.setText(R.string.golive_secret_password_hint);
                    return;
                }
                callback.onPasswordSelected(password);
                break;
            }
            default: {
                int ticket = parsePositive(ticketInput);
                if (ticket <= 0) {
                    errorView.setText(R.string.golive_secret_ticket_hint);
                    return;
                }
                // The preview is passed trimmed and is not checked, so it may be empty.
                callback.onTicketSelected(ticket, previewInput.getText().toString().trim());
                break;
            }
        }
        // Reached only after a callback has fired, because each failed check returns early and
        // keeps the dialog open.
        dismiss();
    }

    /**
     * Returns the parsed int, which may be negative, or 0 when parsing throws. For example, "12"
     * gives 12, and "99999999999" overflows int and gives 0; callers treat 0 or less as invalid.
     */
    private static int parsePositive(EditText input) {
        try {
            return Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Closes the picker; with quiet the cancel listener is not told (the screen closes it itself). */
    public void dismissDialog(boolean quiet) {
        // Does nothing when the dialog is not showing.
        if (!isShowing()) {
            return;
        }
        if (quiet) {
            // The cancel listener is cleared for this instance and is not put back, so later
            // cancels are not reported either.
            setOnCancelListener(null);
        }
        dismiss();
    }
}
