package com.bralefen.detail.refactor.livefeature.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.bralefen.network.HttpConstant;
import com.ixvavan.kuaiya.R;

/**
 * The share card laid over snapshots: who shares which live (or screen) and where to open it. The
 * card is inflated from the screen's ViewStub and drawn into a bitmap once per info and channel.
 */
public class QRCodeUtil {

    private static QRCodeUtil instance;

    private ViewStub viewStub;
    private View cardView;
    private QRCodeInfo info;
    private String from;
    private Bitmap qrBitmap;

    public static synchronized QRCodeUtil getInstance() {
        if (instance == null) {
            instance = new QRCodeUtil();
        }
        return instance;
    }

    public void setViewStub(ViewStub stub) {
        viewStub = stub;
        cardView = null;
    }

    public void initView(ViewStub stub) {
        setViewStub(stub);
    }

    public QRCodeUtil setQRCodeInfo(QRCodeInfo info) {
        this.info = info;
        recycleBitmap();
        return this;
    }

    /** The share channel ("wx", "qq", ...) that the link names; a new channel redraws the card. */
    public void setFrom(String from) {
        if (!TextUtils.equals(this.from, from)) {
            this.from = from;
            recycleBitmap();
        }
    }

    /** The card for the current info, or null when no info was set or the screen has no stub. */
    public Bitmap getQrBitmap() {
        if (qrBitmap == null && info != null) {
            View card = ensureCard();
            if (card == null) {
                return null;
            }
            ((TextView) card.findViewById(R.id.qr_name_watch)).setText(info.name);
            ((TextView) card.findViewById(R.id.qr_slogan_watch)).setText(info.slogan);
            ((TextView) card.findViewById(R.id.qr_link_watch)).setText(info.getLink(from));
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            card.measure(spec, spec);
            int width = Math.max(1, card.getMeasuredWidth());
            int height = Math.max(1, card.getMeasuredHeight());
            card.layout(0, 0, width, height);
            qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            card.draw(new Canvas(qrBitmap));
        }
        return qrBitmap;
    }

    private View ensureCard() {
        if (cardView == null && viewStub != null) {
            if (viewStub.getParent() == null) {
                return null;
            }
            viewStub.setLayoutResource(R.layout.qr_code_card_watch);
            cardView = viewStub.inflate();
        }
        return cardView;
    }

    private void recycleBitmap() {
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }
        qrBitmap = null;
    }

    /** Drops the card drawn for the last share. */
    public void clear() {
        recycleBitmap();
        info = null;
        from = null;
    }

    /** Leaves the screen: also forgets its views. */
    public void release() {
        clear();
        viewStub = null;
        cardView = null;
    }

    public static class QRCodeInfo {
        public final String liveId;
        public final String authorId;
        public final String name;
        public final String shareUid;
        public final String image;
        public final String slogan;
        /** 1 = a live (default), 2 = an arena fight. */
        public int type = 1;

        public QRCodeInfo(String liveId, String authorId, String name, String shareUid, String image, String slogan) {
            this.liveId = liveId;
            this.authorId = authorId;
            this.name = name;
            this.shareUid = shareUid;
            this.image = image;
            this.slogan = slogan;
        }

        public void setType(int type) {
            this.type = type;
        }

        String getLink(String from) {
            Uri.Builder builder = Uri.parse(HttpConstant.SHARE.LIVE_URL).buildUpon()
                    .appendQueryParameter("type", String.valueOf(type))
                    .appendQueryParameter("authorid", authorId == null ? "" : authorId)
                    .appendQueryParameter("share_uid", shareUid == null ? "" : shareUid);
            if (!TextUtils.isEmpty(liveId)) {
                builder.appendQueryParameter("liveid", liveId);
            }
            if (!TextUtils.isEmpty(from)) {
                builder.appendQueryParameter("from", from);
            }
            return builder.build().toString();
        }
    }
}
