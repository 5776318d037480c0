/*
 * A menu anchored to the bottom, inflated from dialog_login_more. The dialog itself is the click
 * listener for all four rows, and onClick routes each tap to the DismissListener by view id.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvavan.kuaiya.R;

/**
 * The "more" menu of the sign-in screen, at the bottom: register, customer service, safety
 * centre, cancel. A choice closes the menu and tells the listener.
 */
public class LoginMoreDialog extends Dialog implements View.OnClickListener {

    public interface DismissListener {
        void onRegister();

        void onKefu();

        void onSafetyCenter();
    }

    private final DismissListener listener;

    public LoginMoreDialog(Context context, DismissListener listener) {
        super(context, R.style.beans_dialog);
        this.listener = listener;
        // The title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login_more);
        Window window = getWindow();
        if (window != null) {
            // Pins the menu to the bottom edge at full screen width, as tall as its content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.login_more_register).setOnClickListener(this);
        findViewById(R.id.login_more_kefu).setOnClickListener(this);
        findViewById(R.id.login_more_safety).setOnClickListener(this);
        findViewById(R.id.login_more_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The menu closes before any callback runs, so the listener always starts with the menu
        // gone. With no listener, or on the cancel row (its id matches no branch), the tap only
        // closes the menu.
        dismiss();
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.login_more_register) {
            listener.onRegister();
        } else if (id == R.id.login_more_kefu) {
            listener.onKefu();
        } else if (id == R.id.login_more_safety) {
            listener.onSafetyCenter();
        }
    }
}
