/*
 * A titleless dialog that fills its views from a ChipGiftOpenBean's DialogInfo and then shows
 * itself; nothing happens when the result or its dialog part is null. The anchor and room ids are
 * read only when the button is tapped, so they may be set any time before that.
 */
package com.bralefen.chip;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.utils.JumpUtils;
import com.ixvavan.kuaiya.R;

/**
 * Shows what an opened chip gift held (type 1 results). Its button opens the result's page, if
 * it names one, for the room and anchor it was opened in, then closes.
 */
public class ChipGiftDialog extends Dialog {
    private String anchorId;
    private String roomId;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView buttonView;
    private final SimpleDraweeView imageView;

    public ChipGiftDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chip_gift_dialog_golive);
        setCanceledOnTouchOutside(true);
        titleView = findViewById(R.id.chip_gift_title_golive);
        contentView = findViewById(R.id.chip_gift_content_golive);
        buttonView = findViewById(R.id.chip_gift_button_golive);
        imageView = findViewById(R.id.chip_gift_image_golive);
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void showOpenResult(ChipGiftOpenBean result) {
        if (result == null || result.dialog == null) {
            return;
        }
        final ChipGiftOpenBean.DialogInfo info = result.dialog;
        titleView.setText(info.title);
        // An empty title hides the title view, while the content is set as it comes, even when
        // empty.
        titleView.setVisibility(TextUtils.isEmpty(info.title) ? View.GONE : View.VISIBLE);
        contentView.setText(info.content);
        if (TextUtils.isEmpty(info.image)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(imageView, info.image, "chip_gift");
        }
        // Without a button label, the layout's own text stays.
        if (!TextUtils.isEmpty(info.button)) {
            buttonView.setText(info.button);
        }
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty jump_to is treated like null, so the button then only dismisses.
                String jumpTo = !TextUtils.isEmpty(info.jump_to) ? info.jump_to : null;
                if (jumpTo != null) {
                    JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(jumpTo);
                    inner.setAnchorId(anchorId);
                    inner.setRoomId(roomId);
                    // The inner H5 page gets the room and anchor ids and is not opened full
                    // screen.
                    inner.setFullScreen(false);
                    inner.start(getContext());
                }
                dismiss();
            }
        });
        // Each call rebinds the views and the listener before showing, so the same dialog can show
        // a new result.
        show();
    }
}
