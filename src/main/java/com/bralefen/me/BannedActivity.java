/*
 * Opens a notice screen for a banned user and builds its text from intent extras. start launches
 * it with only the server's errmsg. describe turns errmsg, reason, remain and the auto-unban flag
 * into ordered lines, and onCreate joins them with newlines into the message view of the shared
 * notice layout. The single button sets RESULT_OK and finishes.
 */
package com.bralefen.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells a banned user why and for how long. The server's errmsg is "reason#duration" (a message
 * without '#' is all reason); "reason" and "remain" extras, when given, are shown as well, and
 * "is_auto_unforbidden" adds that the ban ends by itself. Closing it returns RESULT_OK.
 */
public class BannedActivity extends BaseActivity {

    public static void start(Context context, BaseBean bean) {
        Intent intent = new Intent(context, BannedActivity.class);
        if (bean != null) {
            intent.putExtra("errmsg", bean.errmsg);
        }
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The lines shown for the given extras, in order. */
    static List<String> describe(Context context, String errmsg, String reason, String remain,
                                 boolean autoUnforbidden) {
        List<String> lines = new ArrayList<>();
        String msgReason = errmsg;
        String duration = null;
        // Only the first '#' splits the message: "spam#3 days" gives reason "spam" and duration "3
        // days", while "a#b#c" gives reason "a" and duration "b#c".
        if (errmsg != null && errmsg.contains("#")) {
            int at = errmsg.indexOf('#');
            msgReason = errmsg.substring(0, at);
            duration = errmsg.substring(at + 1);
        }
        // A non-empty reason extra replaces the reason taken from errmsg. A null errmsg with no
        // other extras yields an empty list and a blank message.
        String shownReason = !TextUtils.isEmpty(reason) ? reason : msgReason;
        if (!TextUtils.isEmpty(shownReason)) {
            lines.add(context.getString(R.string.banned_reason_me, shownReason));
        }
        if (!TextUtils.isEmpty(duration)) {
            lines.add(context.getString(R.string.banned_duration_me, duration));
        }
        if (!TextUtils.isEmpty(remain)) {
            lines.add(context.getString(R.string.banned_remain_me, remain));
        }
        if (autoUnforbidden) {
            lines.add(context.getString(R.string.banned_auto_me));
        }
        return lines;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_notice_me);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.realname_title_me)).setText(R.string.banned_title_me);
        List<String> lines = describe(this, intent.getStringExtra("errmsg"), intent.getStringExtra("reason"),
                intent.getStringExtra("remain"), intent.getBooleanExtra("is_auto_unforbidden", false));
        ((TextView) findViewById(R.id.realname_message_me)).setText(TextUtils.join("\n", lines));
        Button ok = (Button) findViewById(R.id.realname_action_me);
        ok.setText(R.string.realname_ok_me);
        ok.setOnClickListener(v -> {
            // Leaving by back navigation skips this, so the caller gets the default
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        });
    }
}
