/*
 * Feeds a pinned-header list with one section whose header view is hidden, so the list reads as a
 * flat run of replies. Each row shows one ReplyBean through a ViewHolder that is kept as the row's
 * tag and reused when the row is recycled. The holder is also the click listener for both the row
 * and its avatar. A row tap posts a message carrying the reply to the supplied Handler. An avatar
 * tap opens the personal page of the reply's author. setReplies swaps the whole list and refreshes
 * the rows.
 */
package com.bralefen.comments;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.emoji.EmojiconTextView;
import com.bralefen.views.listview.pinned.PinnedHeaderFrameAdapter;
import com.ixvavan.kuaiya.R;

import java.util.List;

public class CommentAdapter extends PinnedHeaderFrameAdapter {

    private Handler handler;
    private List<ReplyBean> replies;

    public CommentAdapter(Handler handler, List<ReplyBean> replies) {
        this.handler = handler;
        this.replies = replies;
    }

    public void setReplies(List<ReplyBean> replies) {
        this.replies = replies;
        notifyDataSetChanged();
    }

    @Override
    public int getCountForSection(int sectionIndex) {
        // With a single section, this count is the size of the whole reply list, and itemIndex
        // indexes replies directly.
        return Utils.getListSize(replies);
    }

    @Override
    public Object getItem(int sectionIndex, int itemIndex) {
        // Returns the index itself, not the ReplyBean.
        return itemIndex;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public View getSectionHeaderView(int sectionIndex, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new View(parent.getContext());
        }
        // An empty, GONE view is returned so the single section shows no header.
        convertView.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getItemView(int sectionIndex, int itemIndex,
                  View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent without attaching lets the row take its layout params while
            // the list attaches it.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kl, parent, false);
            holder = new ViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindData(replies.get(itemIndex));
        return convertView;
    }

    @Override
    public Object getSectionItem(int sectionIndex) {
        return sectionIndex;
    }

    private class ViewHolder implements View.OnClickListener {

        private GoldBorderRoundedView avatarView;
        private TextViewWithFont nameView, timeView;
        private EmojiconTextView contentView;

        private ReplyBean reply;

        private void bindViews(View convertView) {
            // The row and the avatar share this holder as their listener; onClick tells them apart
            // by view id.
            convertView.setOnClickListener(this);
            avatarView = (GoldBorderRoundedView) convertView.findViewById(R.id.d58);
            avatarView.setOnClickListener(this);
            nameView = (TextViewWithFont) convertView.findViewById(R.id.d4y);
            timeView = (TextViewWithFont) convertView.findViewById(R.id.d4z);
            contentView = (EmojiconTextView) convertView.findViewById(R.id.d4v);
        }

        private void bindData(ReplyBean reply) {
            // The reply is kept because the listeners are set once per recycled row, while the
            // shown reply changes on every bind.
            this.reply = reply;
            // A reply without a user clears the recycled row so no previous item's data remains.
            if (reply != null && reply.user != null) {
                avatarView.setVisibility(View.VISIBLE);
                avatarView.setAuthor(reply.user, null, 0, 0);
                nameView.setText(reply.user.getVerifiedName());
                timeView.setText(TimeUtils.formatTime(reply.addtime));
                if (reply.quote != null && reply.quote.user != null) {
                    // Percent signs are doubled in the way String.format escapes them, because the
                    // text built below carries a %s placeholder.
                    String content = reply.content.replace("%", "%%");
                    String originalContent = reply.quote.content.replace("%", "%%");
                    String nick = reply.quote.user.getVerifiedName().replace("%", "%%");
                    // For example, quoted nick "Ann" and content "ok" give text "<py string>%s:ok"
                    // and format " Ann", which formatColoredText gets together with colour aa2.
                    String text = StringUtils.getString(R.string.py) + "%s:" + content;
                    String format = " " + nick;
                    contentView.setText(Utils.formatColoredText(contentView.getContext(), text, R.color.aa2, -1, format));
                } else {
                    contentView.setText(reply.content);
                }
            } else {
                avatarView.setVisibility(View.INVISIBLE);
                nameView.setText("");
                timeView.setText("");
                contentView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // Any clicked view other than the avatar, meaning the row itself, posts the reply to
            // the handler.
            if(v.getId()!=R.id.d58){
                if (reply == null) {
                    return;
                }
                // obtainMessage takes a pooled Message already targeted at this handler; what
                // 10001 lets the receiver recognise a reply tap.
                Message message = handler.obtainMessage();
                message.what = 10001;
                message.obj = reply;
                handler.sendMessage(message);
            } else {
                // The avatar needs a user to open a profile; without one the tap is ignored.
                if (reply == null || reply.user == null) {
                    return;
                }
                PersonalActivity.launch(v.getContext(), reply.user.uid, "", 0);
            }

        }

    }


}
