/*
 * Binds a type-16 card on the left side showing another user's avatar, nickname and content, with
 * an optional extra line and header. bindMessage fills the views through bindPengpeng and then
 * records the message's userId. The row-wide click handler set in the constructor uses that userId
 * to open the user's personal page. The inner clickArea separately receives the adapter's click
 * and long-click listeners.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class PengpengHolder extends ChatLeftHolder {

	private final View clickArea;
	private final SimpleDraweeView avatar;
	private final TextView nickname;
	private final TextView contentText;
	private final LinearLayout extraLayout;
	private final TextView extraText;

	private String userId;
	
	public PengpengHolder(Context context, int type,int holderTag) {
		super(context, type,holderTag);

        itemView = LayoutInflater.from(context).inflate(R.layout.ab9, null);
        clickArea = itemView.findViewById(R.id.cn4);
        bubbleLayout = (LinearLayout) itemView.findViewById(R.id.zl);
        messageText = (TextView) itemView.findViewById(R.id.zj);
        avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.y_);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.cn6);
        nickname = (TextView) itemView.findViewById(R.id.cn7);
        contentText = (TextView) itemView.findViewById(R.id.cn5);
        extraLayout = (LinearLayout) itemView.findViewById(R.id.zh);
        extraText = (TextView) itemView.findViewById(R.id.zk);
		textId = R.id.zj;
		bubbleId = R.id.zl;

        // Reads userId at click time, so the handler uses the value from the latest type-16 bind;
        // an empty id makes the click do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(userId)){
                    ActivityJumpUtils.jumpPersonal(itemView.getContext(), userId);
                }
            }
        });
	}

	private void bindPengpeng(MessageChatEntry data) {
        // Loads the avatar URL into the SimpleDraweeView through the shared Fresco loader on every
        // bind.
        FrescoImageLoader.getInstance().loadImage(avatar, data.avatarUrl, "pengpeng");
        nickname.setText(data.nickname);
        contentText.setText(data.pengpengContent);
		
		if (data.showExtra) {
            extraLayout.setVisibility(View.VISIBLE);
            extraText.setText(data.extra);
		}else{
            // Clears the extra text as well as hiding it, so old text cannot reappear when the row
            // is shown again.
            extraLayout.setVisibility(View.GONE);
            extraText.setText("");
		}
		
		if (data.showHeader) {
			bubbleLayout.setVisibility(View.VISIBLE);
			messageText.setText(data.headerText);
		} else {
			bubbleLayout.setVisibility(View.GONE);
		}

        bindAvatar(data);
	}

	@Override
	public View getItemView(int tag) {
		return itemView;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener mItemOnclickListener,
			ChatAdapter.ChatAdapterOnLongclickListener mItemOnLongclickListener) {
	    super.setListeners(mItemOnclickListener, mItemOnLongclickListener);
		// Attaches without a null check, so null listeners clear any handlers already on
		// clickArea.
		clickArea.setOnClickListener(mItemOnclickListener);
		clickArea.setOnLongClickListener(mItemOnLongclickListener);
	}

	@Override
	public void bindMessage(MessageChatEntry data, int position) {
	    if (data != null && data.type == 16) {
	        bindPengpeng(data);
            // Assigned after bindPengpeng; for other types, userId keeps the value from the last
            // type-16 bind.
            userId = data.userId;
        }
	}

}
