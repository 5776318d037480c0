/*
 * Holds one thread's replies plus paging state (total and whether more exist) and merges each
 * loaded page into it. addAll either rebuilds the list for a first page or appends a later page.
 * Before merging, it passes the page through processBlock, which checks each author against
 * BlackManager. add, addAll and processBlock lock on the same instance. The Parcel form is the
 * base fields, then replies, more and total, and the Parcel constructor reads them back in that
 * same order.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.blacklist.BlackManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ReplyInfo extends BaseBean {
    public List<ReplyBean> replies;
    public boolean more;
    public int total;

    /**
     * Inserts at index 0, so a newly posted reply shows ahead of loaded ones, and creates the list
     * on demand.
     */
    public synchronized void add(ReplyBean bean) {
        if (replies == null) {
            replies = new ArrayList<>();
        }
        replies.add(0, bean);
    }

    /**
     * A later page is appended only if a list already exists; otherwise its replies are dropped,
     * though total and more are still copied. info is dereferenced for total, so it cannot be
     * null.
     */
    public synchronized void addAll(boolean isFirst, ReplyInfo info) {
        if (isFirst) {
            clear();
            if (replies == null) {
                replies = new ArrayList<>();
            }
            replies.addAll(processBlock(info));
        } else {
            if (replies != null) {
                replies.addAll(processBlock(info));
            }
        }
        total = info.total;
        more = info.more;
    }

    /**
     * Keeps the same list object and leaves more as it was.
     */
    public void clear() {
        if (replies != null) {
            replies.clear();
        }
        total = 0;
    }

    /**
     * A null bean, an empty rid or an empty list leaves the list unchanged; otherwise removal
     * matches through ReplyBean's equals.
     */
    public void remove(ReplyBean bean) {
        if (bean != null) {
            if (TextUtils.isEmpty(bean.rid)) {
                return;
            }
            if (Utils.isEmpty(replies)) {
                return;
            }
            replies.remove(bean);
        }
    }

    // Replaces the content of replies from blacklisted users with a placeholder text
    private synchronized List<ReplyBean> processBlock(ReplyInfo info) {
        // Changes info's beans in place and returns info's own list. A null info or null list
        // gives a new empty list, so callers can always addAll the result.
        if (info != null && info.replies != null) {
            int size = info.replies.size();
            int i;
            for (i = size - 1; i >= 0; i--) {
                ReplyBean bean = info.replies.get(i);
                // Replies without a user are never checked or masked.
                if (bean.user != null) {
                    if (BlackManager.getInstance().isBlocked(bean.user.uid)) {
                        bean.blocked = true;
                        bean.content = StringUtils.getString(R.string.reply_blocked_tip);
                        // The quote is dropped too, so the masked reply shows only the placeholder
                        // text.
                        bean.quote = null;
                    }
                }
            }
            return info.replies;
        }
        return new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.replies);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.total);
    }

    public ReplyInfo() {
    }

    protected ReplyInfo(Parcel in) {
        super(in);
        this.replies = in.createTypedArrayList(ReplyBean.CREATOR);
        this.more = in.readByte() != 0;
        this.total = in.readInt();
    }

    public static final Parcelable.Creator<ReplyInfo> CREATOR = new Parcelable.Creator<ReplyInfo>() {
        @Override
        public ReplyInfo createFromParcel(Parcel source) {
            return new ReplyInfo(source);
        }

        @Override
        public ReplyInfo[] newArray(int size) {
            return new ReplyInfo[size];
        }
    };
}
