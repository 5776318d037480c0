/*
 * Shows an outgoing text message with its send state. bind sends messageType 1 entries to
 * bindText, which sets the text, header, sending and failure indicators and any rejection notice.
 * It then tags the text view with the adapter position. When the author bean has a noble id, it
 * asks NobilityManager for a chat bean, whose background is applied only if the tag still matches
 * when the callback runs. The author bean comes in through updateAuchor, because setAuchorBean
 * ignores its argument.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.lashou.bean.LashouChatBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatRightTextHolder extends ChatRightHolder {
	
	private TextView textContent;
	private ImageView failIcon;
	private ProgressBar sendingProgress;
	private LinearLayout rejectedLayout;
	private TextView rejectedText;
	
	public ChatRightTextHolder(Context context, int notify, int type) {
		super(context, notify, type);
		LivingLog.v("ChatRightTextHolder", "this.viewTag===" + getSide());
		rootView = LinearLayout.inflate(context, R.layout.oo, null);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.vw);
		nameText = (TextView) rootView.findViewById(R.id.vv);
		avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.vq);
		textContent = (TextView) rootView.findViewById(R.id.vt);
		sendingProgress = (ProgressBar) rootView.findViewById(R.id.vs);
		failIcon = (ImageView) rootView.findViewById(R.id.vp);
		rejectedLayout = (LinearLayout) rootView.findViewById(R.id.vr);
		rejectedText = (TextView) rootView.findViewById(R.id.vu);
		bubbleId = R.id.vv;
		contentId = R.id.vw;
	}
	
	private void bindText(MessageChatEntry messageChat) {
		if(TextUtils.isEmpty(messageChat.messageDesc)) {
			textContent.setText("");
		}else {
			// The skip test compares messageDesc with the shown text, but the view is given
			// displayText, so the set is skipped only while the view already shows exactly
			// messageDesc.
			if(!messageChat.messageDesc.equals(textContent.getText().toString())) 
				textContent.setText(messageChat.displayText);
		}
		
		
		if (messageChat.showHeader) {
			headerLayout.setVisibility(View.VISIBLE);
			nameText.setText(messageChat.headerText);
		} else {
			headerLayout.setVisibility(View.GONE);
		}

		// sendState 0 shows the spinner, 1 clears all indicators, and 2 shows the fail icon plus
		// any rejection notice; other values leave a recycled row's visibilities unchanged.
		if (messageChat.sendState == 0) {
			sendingProgress.setVisibility(View.VISIBLE);
			failIcon.setVisibility(View.GONE);
			rejectedLayout.setVisibility(View.GONE);
		}else if (messageChat.sendState == 1) {
			sendingProgress.setVisibility(View.GONE);
			failIcon.setVisibility(View.GONE);
			rejectedLayout.setVisibility(View.GONE);
		} else if (messageChat.sendState == 2) {
			sendingProgress.setVisibility(View.GONE);
			failIcon.setVisibility(View.VISIBLE);

			// Codes 1615 and 1628 share one fixed notice; 1639 prefers the entry's blockTip and
			// falls back to a fixed text; any other code hides the notice.
			if (messageChat.rejectedStatus == 1615) {
				rejectedLayout.setVisibility(View.VISIBLE);
				rejectedText.setText("消息已发出，但被对方拒收了");
			} else if (messageChat.rejectedStatus == 1628) {
				rejectedLayout.setVisibility(View.VISIBLE);
				rejectedText.setText("消息已发出，但被对方拒收了");
			} else if (messageChat.rejectedStatus == 1639) {
				rejectedLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(messageChat.blockTip)) {
					rejectedText.setText(messageChat.blockTip);
				} else {
					rejectedText.setText("该消息已屏蔽，请注意社交礼仪");
				}
			} else {
				rejectedLayout.setVisibility(View.GONE);
			}
		}

		if (auchorBean != null) {
			avatarView.setAuthor(auchorBean, null,0,0);
			setupViews(textContent);
		}
	}
	
	/**
	 * Stores the bean that bindText and bind read for the avatar and the noble id.
	 */
	@Override
	public void updateAuchor(AuchorBean auchorBean) {
		this.auchorBean = auchorBean;
	}
	@Override
	public void setAuchorBean(AuchorBean auchorBean) {
		
	}

	@Override
	public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener onclickListenerl, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
		super.setClickListeners(onclickListenerl, onLongclickListener);
		if(onclickListenerl == null || onLongclickListener == null)
			return;
		failIcon.setOnClickListener(onclickListenerl);
		textContent.setOnLongClickListener(onLongclickListener);
		textContent.setOnClickListener(onclickListenerl);
	}

	@Override
	public View getView(int type) {
		switch (type) {
		case 1:
			return rootView;
		}
		return rootView;
	}

	/**
	 * Gives each caller its own Drawable built from the shared constant state, so one bean's
	 * background can be set on several views; src must be non-null and must return a non-null
	 * constant state.
	 */
	public static Drawable copyDrawable(Drawable src){
		return src.getConstantState().newDrawable();
	}

	@Override
	public void bind(MessageChatEntry messageChatEntry, final int position) {
		if (messageChatEntry != null) {
			switch (messageChatEntry.messageType) {
			case 1:
				bindText(messageChatEntry);
				// Set before the request so the callback can check whether this view still shows
				// the same position.
				textContent.setTag(position);
				if(auchorBean != null){
					String nobleId = auchorBean.getNobleId();
					if(!TextUtils.isEmpty(nobleId)){
						// When auchorBean is null or has no noble id, no request is made and the
						// text view's background is left as is; a null chatBean or background also
						// changes nothing.
						NobilityManager.getInstance().getNobleChatBean(nobleId, new NobilityManager.NobleChatCallBack() {
							@Override
							public void onNobleChat(LashouChatBean chatBean) {
								if(textContent != null){
									// the view may have been recycled for another position meanwhile
									if((int)textContent.getTag() == position){
										if (chatBean != null && chatBean.chatBackground != null) {
											textContent.setBackgroundDrawable(copyDrawable(chatBean.chatBackground));
										}
									}
								}
							}
						});
					}
				}
				break;
			}
		}
	}

}
