/*
 * Shows a dialog with a signing message, then sends the sign-in request; the request's callback
 * replaces the message with the result. The constructor is private, so the static show is the only
 * way to build one: it shows the dialog first, then signs in. A null context does nothing.
 */
package com.bralefen.knightgroup.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bralefen.knightgroup.R;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import org.json.JSONObject;

/**
 * The knight group's daily sign: signs the user in and shows the server's answer.
 */
public class KnightGroupSignDialog extends Dialog {

    private final TextView messageView;

    private KnightGroupSignDialog(Context context) {
        super(context);
        messageView = new TextView(context);
        // 20 dp in pixels, used on all four sides of the message.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(pad, pad, pad, pad);
        messageView.setText(R.string.knight_sign_signing);
        setContentView(messageView);
    }

    public static void show(Context context) {
        if (context == null) {
            return;
        }
        KnightGroupSignDialog dialog = new KnightGroupSignDialog(context);
        dialog.show();
        dialog.signIn();
    }

    private void signIn() {
        HttpClient.addRequest(new JsonRequest(1, "https://" + HttpConstant.HOST + "/Knight/Club/signIn?f=wuye_android", new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                // The server's error message is shown when there is one; otherwise a fixed failure
                // string is shown.
                if (errmsg != null && !errmsg.isEmpty()) {
                    messageView.setText(errmsg);
                } else {
                    messageView.setText(R.string.knight_sign_failed);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObj) {
                // Any missing level (no body, no data object or no text) falls back to the generic
                // done message, because optString gives an empty string when the key is absent.
                JSONObject data = jsonObj == null ? null : jsonObj.optJSONObject("data");
                String text = data == null ? "" : data.optString("text");
                if (text.isEmpty()) {
                    messageView.setText(R.string.knight_sign_done);
                } else {
                    messageView.setText(text);
                }
            }
        }));
    }
}
