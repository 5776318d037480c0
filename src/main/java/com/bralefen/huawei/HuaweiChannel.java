package com.bralefen.huawei;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import org.json.JSONObject;

/**
 * The install attribution that Huawei's app market keeps for this package (for ad activation):
 * read once from the market's content provider. Without that market (or when it has nothing for
 * this app) the callback is empty. The newer task fields of the same record go to
 * HuaweiChannelNew.
 */
public class HuaweiChannel {
    static final Uri REFERRER_URI = Uri.parse("content://com.huawei.appmarket.commondata/item/5");

    private static String callback;

    /** The market's callback value for this install; "" when there is none. */
    public static synchronized String getCallback() {
        if (callback == null) {
            callback = "";
            String record = queryReferrer(AppEnvLite.getContext());
            if (!TextUtils.isEmpty(record)) {
                parse(record);
            }
        }
        return callback;
    }

    /** A JSON record {"callback", "taskid", "subTaskId", "RTAID"}, or the bare callback text. */
    static void parse(String record) {
        try {
            JSONObject json = new JSONObject(record);
            callback = json.optString("callback");
            HuaweiChannelNew.taskId = json.optString("taskid");
            HuaweiChannelNew.subTaskId = json.optString("subTaskId");
            HuaweiChannelNew.rtaId = json.optString("RTAID");
        } catch (Exception notJson) {
            callback = record;
        }
    }

    private static String queryReferrer(Context context) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(REFERRER_URI, null, null,
                    new String[]{context.getPackageName()}, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // no market on this device, or it refuses the query
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
