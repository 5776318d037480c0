/*
 * Builds its whole view in code. onCreate stacks a title, scrolling policy text, an optional link
 * to the full policy and a disagree/agree row inside a white vertical layout that fills the width
 * and 60% of the screen height. Both buttons go through finish, which closes the dialog and then
 * tells the listener which way the user chose. The constructor turns off back-key and
 * outside-touch cancelling, so those buttons are the only way out.
 */
package com.bralefen.base.permission.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * The privacy policy dialog of the first start: title, policy text, a link to the full policy,
 * and agree / disagree. It cannot be dismissed any other way.
 */
public class PrivatePolicyDialogNewWelcome extends Dialog {
    /**
     * Every method has an empty default, so a listener overrides only the callbacks it needs;
     * onDismiss receives the choice as a boxed Boolean.
     */
    public interface DismissListener {
        default void onAgree() {
        }

        default void onDisagree() {
        }

        default void onDismiss(Object obj) {
        }
    }

    /**
     * A null or empty title falls back to a string resource.
     */
    private final String title;
    private final String content;
    /**
     * A null or empty URL leaves out the link row entirely.
     */
    private final String policyUrl;
    /**
     * May stay null, in which case the buttons only dismiss.
     */
    private DismissListener listener;

    public PrivatePolicyDialogNewWelcome(Context context, String title, String content, String policyUrl) {
        super(context);
        this.title = title;
        this.content = content;
        this.policyUrl = policyUrl;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 20 dp in pixels; at density 3 that is 60 px, and half of it spaces the text blocks.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText(TextUtils.isEmpty(title) ? context.getString(R.string.base_privacy_title) : title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(0, pad / 2, 0, pad / 2);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(contentView);
        // Zero height with weight 1 gives the scroll view whatever space the other rows leave, so
        // long text scrolls instead of pushing the buttons off the dialog.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (!TextUtils.isEmpty(policyUrl)) {
            TextView link = new TextView(context);
            link.setText(R.string.base_privacy_read_full);
            link.setTextColor(Color.parseColor("#FF4A6C"));
            link.setPadding(0, 0, 0, pad / 2);
            link.setOnClickListener(v -> {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl)));
                } catch (RuntimeException ignored) {
                    // no browser
                }
            });
            root.addView(link);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button disagree = new Button(context);
        disagree.setText(R.string.base_privacy_disagree);
        disagree.setOnClickListener(v -> finish(false));
        Button agree = new Button(context);
        agree.setText(R.string.base_privacy_agree);
        agree.setOnClickListener(v -> finish(true));
        // Zero width with equal weights splits the row evenly between the two buttons.
        buttons.addView(disagree, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(agree, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        // The height is 60% of the screen in pixels, e.g. 1440 on a 2400-pixel-high display.
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f)));
    }

    private void finish(boolean agreed) {
        // Dismisses first, so the listener sees the dialog already closed; it then gets onDismiss
        // followed by onAgree or onDisagree.
        dismiss();
        if (listener == null) {
            return;
        }
        listener.onDismiss(agreed);
        if (agreed) {
            listener.onAgree();
        } else {
            listener.onDisagree();
        }
    }
}
