/*
 * Displays an outgoing image message in the chat list and tracks its upload. The constructor
 * inflates the row, caches its child views and sets the bubble and text ids on the parent holder.
 * bindMessage sends entries with viewType 4 to bindImage, which picks a loader for the picture,
 * sizes the image view from the entry's stored dimensions, toggles the header bubble and maps the
 * send status onto the progress, failure and rejection views. onBindExtra repeats only the status
 * mapping, so a caller can refresh upload state without reloading the picture. setListeners adds
 * click and long-click handling for the fail icon and content area after the parent's wiring.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.imchat.dealing.ImageDealing;
import com.bralefen.imchat.imchatview.CutImageView;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.ixvavan.kuaiya.R;

public class ChatRightImageHolder extends ChatRightHolder {
    private CutImageView imageView;
    private SimpleDraweeView photoView;
    private ImageView failIcon;
    private ProgressBar uploadProgress;
    private TextView progressText;
    private LinearLayout contentLayout;
    private LinearLayout progressLayout;
    private LinearLayout rejectedHint;

    public ChatRightImageHolder(Context context, int notify, int type) {
        super(context, notify, type);
        // Inflated with no parent, so the layout root's own layout_ attributes are not applied
        // here; each findViewById below searches this new tree.
        itemView = LinearLayout.inflate(context, R.layout.om, null);
        bubbleLayout = (LinearLayout) itemView.findViewById(R.id.wj);
        messageText = (TextView) itemView.findViewById(R.id.wi);
        avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.wc);
        uploadProgress = (ProgressBar) itemView.findViewById(R.id.wf);
        failIcon = (ImageView) itemView.findViewById(R.id.wb);
        contentLayout = (LinearLayout)itemView.findViewById(R.id.wa);
        imageView = (CutImageView) itemView.findViewById(R.id.w9);
        photoView=(SimpleDraweeView) itemView.findViewById(R.id.w8);
        rejectedHint = (LinearLayout) itemView.findViewById(R.id.wd);
        TextView rejectedHintTxt = (TextView) itemView.findViewById(R.id.wg);
        progressLayout = (LinearLayout)itemView.findViewById(R.id.we);
        progressText = (TextView)itemView.findViewById(R.id.wh);
        // bubbleId and textId are fields of ChatRightHolder; this class never reads them itself.
        bubbleId = R.id.vv;
        textId = R.id.vw;
    }

    /**
     * Called only for viewType 4. Reads imageParam, imageWidth/Height, showHeader, status,
     * picProgress and errorCode from the entry.
     */
    private void bindImage(MessageChatEntry messageChat) {

        // Start time for the cost that is logged once the loader has been called.
        long start = System.currentTimeMillis();

        if(messageChat.imageParam!=null) {
            // When desc matches the R.string.ah8 text, only the local path is used. An
            // empty path leaves the previous picture in a recycled view.
            if (TextUtils.equals(messageChat.desc, StringUtilsLite.getString(R.string.ah8, new Object[0]))) {
                if (!TextUtils.isEmpty(messageChat.imageParam.url)) {
                    ImageDealing.getInstance().loadImage(photoView, messageChat.imageParam.url);
                }
            } else {
                // url2 wins when it is non-empty; with url2 empty and url set to a local path,
                // urlpic becomes that path and Fresco shows it.
                String urlpic = TextUtils.isEmpty(messageChat.imageParam.url2) ? messageChat.imageParam.url : messageChat.imageParam.url2;
                // remote images that already have a path go through ImageDealing, the rest through Fresco
                if (!TextUtils.isEmpty(urlpic) && urlpic.startsWith("http:") &&  !TextUtils.isEmpty(messageChat.imageParam.url)) {
                    ImageDealing.getInstance().loadImage(photoView, messageChat.imageParam.url);
                }
                else
                    FrescoImageLoader.getInstance().displayImage(photoView, FrescoImageLoader.getUri(urlpic),"chat");
            }
        }
        LivingLog.d("dbg", "display right image cost:" + (System.currentTimeMillis() - start) + "ms");

        // Runs even when imageParam is null. The cast needs imageView's parent to be a
        // RelativeLayout, and the (int) casts drop any fraction, so a stored width of 240.7
        // becomes 240 pixels.
        RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        vp.height = (int) messageChat.imageHeight;
        vp.width = (int) messageChat.imageWidth;
        imageView.setLayoutParams(vp);

        if (messageChat.showHeader) {
            bubbleLayout.setVisibility(View.VISIBLE);
            messageText.setText(messageChat.headerText);
        } else {
            bubbleLayout.setVisibility(View.GONE);
        }

        LivingLog.v("Progrss", "messageChat.MESSAGE_SEND_STATE" + messageChat.status);

        // Each view is set only when its visibility differs, to avoid redundant layout work while
        // progress updates repeat. Any status other than 0, 1 or 2 leaves the views as a
        // recycled holder left them.
        if(messageChat.status == 0){
            if(uploadProgress.getVisibility() != View.VISIBLE){
                uploadProgress.setVisibility(View.VISIBLE);
            }
            if(failIcon.getVisibility() != View.GONE){
                failIcon.setVisibility(View.GONE);
            }
            if(progressLayout.getVisibility() != View.VISIBLE){
                progressLayout.setVisibility(View.VISIBLE);
            }
            if(rejectedHint.getVisibility() != View.GONE){
                rejectedHint.setVisibility(View.GONE);
            }
            LivingLog.v("Progrss", "-imageholder---更新进度----messageChat.picPrograss="+messageChat.picProgress);
            // 100% is only shown once the send state changes
            if(messageChat.picProgress == 100){
                // Writes back into the entry, so the stored value stays 99 after this bind; a
                // progress of 100 is displayed as "99%".
                messageChat.picProgress = 99;
            }
            progressText.setText(messageChat.picProgress+"%");
        }else if(messageChat.status == 1){
            // Status 1 hides every indicator, and these four calls run unconditionally, unlike the
            // checked calls in the status-0 branch.
            uploadProgress.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            failIcon.setVisibility(View.GONE);
            rejectedHint.setVisibility(View.GONE);
        }else if (messageChat.status == 2) {
            uploadProgress.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            failIcon.setVisibility(View.VISIBLE);
            // Error codes 1615 and 1628 add the rejected hint beside the fail icon; any other code
            // shows the icon alone and hides a hint left by a recycled row.
            if(messageChat.errorCode == 1615){
                rejectedHint.setVisibility(View.VISIBLE);
            } else if (messageChat.errorCode == 1628) {
                rejectedHint.setVisibility(View.VISIBLE);
            } else {
                rejectedHint.setVisibility(View.GONE);
            }
        }
        // With no author set, the avatar keeps whatever a recycled row last showed.
        if (author != null) {
            avatarView.setAuthor(author, null,0,0);
        }

    }

    /**
     * The parent's wiring always runs first; if either listener is null, the fail icon and content
     * area get no handlers at all, so both must be supplied together.
     */
    @Override
    public void setListeners(ChatAdapter.ChatAdapterOnclickListener onclickListenerl, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
        super.setListeners(onclickListenerl, onLongclickListener);
        if(onclickListenerl == null || onLongclickListener == null)
            return;
        failIcon.setOnClickListener(onclickListenerl);
        contentLayout.setOnLongClickListener(onLongclickListener);
        contentLayout.setOnClickListener(onclickListenerl);
    }

    /**
     * Refreshes only the status views, using the same rules as the tail of bindImage, including
     * the 100-to-99 rewrite; a change to one block must be made in both to keep full binds and
     * status refreshes consistent.
     */
    @Override
    public void onBindExtra(MessageChatEntry messageChatEntry) {
        if(messageChatEntry.status == 0){
            if(uploadProgress.getVisibility() != View.VISIBLE){
                uploadProgress.setVisibility(View.VISIBLE);
            }
            if(failIcon.getVisibility() != View.GONE){
                failIcon.setVisibility(View.GONE);
            }
            if(progressLayout.getVisibility() != View.VISIBLE){
                progressLayout.setVisibility(View.VISIBLE);
            }
            if(rejectedHint.getVisibility() != View.GONE){
                rejectedHint.setVisibility(View.GONE);
            }
            LivingLog.v("Progrss", "-imageholder---更新进度----messageChat.picPrograss="+messageChatEntry.picProgress);
            if(messageChatEntry.picProgress == 100){
                messageChatEntry.picProgress = 99;
            }
            progressText.setText(messageChatEntry.picProgress+"%");
        }else if(messageChatEntry.status == 1){
            uploadProgress.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            failIcon.setVisibility(View.GONE);
            rejectedHint.setVisibility(View.GONE);
        }else if (messageChatEntry.status == 2) {
            uploadProgress.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            failIcon.setVisibility(View.VISIBLE);
            if(messageChatEntry.errorCode == 1615){
                rejectedHint.setVisibility(View.VISIBLE);
            } else if (messageChatEntry.errorCode == 1628) {
                rejectedHint.setVisibility(View.VISIBLE);
            } else {
                rejectedHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the single inflated row for every type; the case 4 branch yields the same view as
     * the fallback.
     */
    @Override
    public View getItemView(int type) {
        switch (type) {
            case 4:
                return itemView;
        }
        return itemView;
    }

    /**
     * A null entry or any viewType other than 4 binds nothing and leaves the views as the previous
     * bind left them; position is not used.
     */
    @Override
    public void bindMessage(MessageChatEntry messageChatEntry, int position) {
        if (messageChatEntry != null) {
            switch (messageChatEntry.viewType) {
                case 4:
                    bindImage(messageChatEntry);
                    break;
            }
        }
    }

}
