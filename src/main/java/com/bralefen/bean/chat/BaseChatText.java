/*
 * Adds what text messages need to the chat base: a relate id, an author, and the styled text and
 * span helpers used to show them. parseExtends is final here, so every text message first resolves
 * its relate id and then passes the JSON to its own parse.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.bean.AuchorBean;
import com.bralefen.livespan.lib.wrapper.BaseSpannableImp;

import org.json.JSONObject;

public abstract class BaseChatText extends BaseChat {
    public AuchorBean mAuthorBean;
    public String mRelateId ;
    public int clickPosition = 0;

    public SpannableStringBuilder mChatText;
    public SpannableStringBuilder mLargeChatText;
    public BaseSpannableImp mBaseSpannableImp;
    public BaseSpannableImp mBaseSpannableImpGift;
    public BaseSpannableImp mBaseSpannableImpTail;

    public BaseChatText() {
    }

    protected abstract boolean parse(JSONObject jsonObject);

    /**
     * Takes liveid from the JSON and falls back to roomId when it is missing or empty. For
     * example, {"liveid":""} in room "42" gives mRelateId "42".
     */
    @Override
    public final boolean parseExtends(int action,JSONObject jsonObject) {
        mRelateId = jsonObject.optString("liveid");
        if (TextUtils.isEmpty(mRelateId)) {
            mRelateId = roomId;
        }
        return parse(jsonObject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only the relate id and author follow the base fields. The spannable text and span
        // helpers are not parcelled, so a rebuilt copy has them null. A failure is logged, not
        // thrown.
        try {
            dest.writeString(this.mRelateId);
            dest.writeParcelable(this.mAuthorBean, flags);
        } catch (Exception e) {
            Log.e("BaseChatText", "writeToParcel ", e);
        }

    }

    protected BaseChatText(Parcel in) {
        super(in);
        // If reading fails, the error is only logged and the remaining fields stay unset.
        try {
            this.mRelateId = in.readString();
            this.mAuthorBean = in.readParcelable(AuchorBean.class.getClassLoader());
        } catch (Exception e) {
            Log.e("BaseChatText", "BaseChatText ", e);
        }

    }

    private static final String TAG = "BaseChatText";
}
