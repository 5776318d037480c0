package com.prinono.zego.widgets;

import android.content.Context;

import com.ixvavan.kuaiya.R;

/** The link confirm dialog for inviting another room's anchor (friends and suggested anchors). */
public class LianMaiInviteAnchorDialog extends LianMaiInviteDialog {

    public LianMaiInviteAnchorDialog(Context context, boolean landscape) {
        super(context, landscape);
    }

    @Override
    protected int messageRes() {
        return R.string.lianmai_invite_anchor_media;
    }
}
