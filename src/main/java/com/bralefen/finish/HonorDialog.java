/*
 * A dialog with a title, a content line and an optional gift icon, filled by setRank or setGift
 * before it is shown. Both setters overwrite the title and content, so whichever was called last
 * wins. The OK button and a touch outside both dismiss it. showDialog skips show() while the
 * dialog is already on screen.
 */
package com.bralefen.finish;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.gift.GiftInfo;
import com.ixvavan.kuaiya.R;

/**
 * The honour shown when a live ends: the anchor's place in the hour list (1 to 10) or, without
 * one, the top gift received in the live.
 */
public class HonorDialog extends Dialog {
    private final TextView titleView;
    private final TextView contentView;
    private final SimpleDraweeView giftIcon;

    public HonorDialog(Context context) {
        super(context);
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.honor_dialog_golive);
        setCanceledOnTouchOutside(true);
        titleView = findViewById(R.id.honor_title_golive);
        contentView = findViewById(R.id.honor_content_golive);
        giftIcon = findViewById(R.id.honor_gift_icon_golive);
        findViewById(R.id.honor_ok_golive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setRank(int rank) {
        titleView.setText(R.string.golive_honor_rank_title);
        // The rank is the format argument of golive_honor_rank; no range check is made here.
        contentView.setText(getContext().getString(R.string.golive_honor_rank, rank));
        // A rank has no icon, so any icon shown by an earlier setGift is hidden.
        giftIcon.setVisibility(View.GONE);
    }

    public void setGift(GiftInfo gift) {
        // A null gift leaves the dialog exactly as it was.
        if (gift == null) {
            return;
        }
        titleView.setText(R.string.golive_honor_gift_title);
        // The gift's name and count are the two format arguments, in that order.
        contentView.setText(getContext().getString(R.string.golive_honor_gift, gift.name, gift.count));
        // A null or empty icon hides the view instead of leaving an empty image.
        if (TextUtils.isEmpty(gift.icon)) {
            giftIcon.setVisibility(View.GONE);
        } else {
            giftIcon.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(giftIcon, gift.icon, "honor");
        }
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }
}
