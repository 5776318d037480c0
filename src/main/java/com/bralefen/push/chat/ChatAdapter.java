package com.bralefen.push.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.push.chat.spannablehelper.TypeChatHelper;
import com.bralefen.push.chat.spannablehelper.TypeGiftHelper;
import com.bralefen.push.chat.spannablehelper.TypeShareNoticeHelper;

import java.util.List;

/**
 * The room's chat list: one text row per chat item of the list ChatManager keeps (the same list
 * object, so ChatManager tells the adapter of every change). A row shows the item's prepared
 * text (the large one in landscape); an item without one gets it built once: chat messages with
 * the sender's colours, gifts as the gift line, everything else as a notice line. Join rows are hidden while join tips
 * are off. A tap on a row of the room's host opens the host, any other row is handed to the
 * comment listener (long press too).
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {
    private final Context context;
    private final List<BaseChatText> messages;
    private final TypeChatHelper chatHelper = new TypeChatHelper();
    private final TypeShareNoticeHelper noticeHelper = new TypeShareNoticeHelper();
    private final GiftText giftHelper = new GiftText();
    private ChatManager.OnItemCommentClickListener listener;
    private AuchorBean anchor;
    private boolean showJoinTips = true;
    private boolean isLandscape;

    public ChatAdapter(Context context, List<BaseChatText> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * @param inserted true when a row was added at position, false when the row there was
     *                 replaced (a newer join in place of the last one)
     */
    public void notifyItemAppended(boolean inserted, int position) {
        if (position < 0 || position >= messages.size()) {
            notifyDataSetChanged();
        } else if (inserted) {
            notifyItemInserted(position);
        } else {
            notifyItemChanged(position);
        }
    }

    public void setDisplayFlags(boolean showJoinTips, boolean isLandscape) {
        this.showJoinTips = showJoinTips;
        this.isLandscape = isLandscape;
        notifyDataSetChanged();
    }

    public void setOnItemCommentClickListener(ChatManager.OnItemCommentClickListener listener) {
        this.listener = listener;
    }

    /** The room's host; liveId is the room's live, whose rows this list holds. */
    public void setAnchor(AuchorBean anchor, String liveId) {
        this.anchor = anchor;
    }

    public void release() {
        listener = null;
        anchor = null;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(Color.WHITE);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // spans of names and links are clickable
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BaseChatText chat = messages.get(position);
        TextView view = holder.text;
        if (chat == null || (!showJoinTips && chat instanceof ChatJoinQuit)) {
            view.setVisibility(View.GONE);
            view.setText("");
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(textOf(chat));
        view.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (isHost(chat.mAuthorBean)) {
                listener.onAvatarClick();
            } else {
                listener.onCommentClick(chat);
            }
        });
        view.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onCommentLongClick(chat);
            }
            return listener != null;
        });
    }

    private CharSequence textOf(BaseChatText chat) {
        if (isLandscape && chat.mLargeChatText != null) {
            return chat.mLargeChatText;
        }
        if (chat.mChatText == null) {
            SpannableStringBuilder built = chat instanceof ChatMsg ? chatHelper.buildChatText((ChatMsg) chat)
                    : chat instanceof ChatGift ? giftHelper.textOf((ChatGift) chat) : null;
            if (built == null && !TextUtils.isEmpty(chat.text)) {
                built = noticeHelper.buildShareNoticeText(chat);
            }
            chat.mChatText = built == null ? new SpannableStringBuilder() : built;
        }
        return chat.mChatText;
    }

    private boolean isHost(AuchorBean author) {
        if (author == null || TextUtils.isEmpty(author.uid)) {
            return false;
        }
        return anchor != null && TextUtils.equals(anchor.uid, author.uid);
    }

    /** The gift line: sender, whom to and the gift, as the gift helper builds it. */
    private static final class GiftText extends TypeGiftHelper {
        SpannableStringBuilder textOf(ChatGift chat) {
            return buildGiftText(chat);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
