/*
 * Feeds a list of ReplyBean replies into a pinned-header list as one section. That section's
 * header is a hidden empty view, so the rows read as a flat list. Each row is inflated once, and
 * its ViewHolder is kept in the view's tag and rebound when the row is reused. The holder shows
 * avatar, name, time and content, and prefixes a reply that quotes another with the quoted user's
 * name. Tapping an avatar opens that user's profile; tapping elsewhere on the row posts message
 * 10001, carrying the reply, to the handler given at construction.
 */
package com.bralefen.detail.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.emoji.EmojiconTextView;
import com.bralefen.views.listview.pinned.PinnedHeaderFrameAdapter;
import com.ixvavan.kuaiya.R;

import java.util.List;

/**
 *
 * 评论列表
 *
 */
public class DetailCommentAdapter extends PinnedHeaderFrameAdapter {

	private List<ReplyBean> replies;
	private Handler handler;

	public DetailCommentAdapter(Handler handler, List<ReplyBean> replies) {
		this.handler = handler;
		this.replies = replies;
	}

	@Override
	public int getCountForSection(int i) {
		// The single section's row count is the reply list's size, taken through Utils.getSize.
		return Utils.getSize(replies);
	}

	@Override
	public int getSectionCount() {
		return 1;
	}

	@Override
	public Object getItem(int view_pos,int pos) {
		// Returns the position itself, not the ReplyBean; the reply is read from the list where it
		// is needed.
		return pos;
	}

	@Override
	public View getItemView(int view_pos,int pos, View conventView, ViewGroup parent) {
		ViewHolder holder = null;
		if (conventView == null) {
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it, since the list attaches rows itself.
			conventView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ama, parent, false);
			holder = new ViewHolder();
			holder.initViews(conventView);
			conventView.setTag(holder);
		} else {
			holder = (ViewHolder) conventView.getTag();
		}
		// pos indexes replies directly because there is only one section.
		holder.bindReply(replies.get(pos));
		return conventView;
	}

	@Override
	public Object getSectionItem(int pos) {
		return pos;
	}

	public void setReplies(List<ReplyBean> replies) {
		this.replies = replies;
		// Replaces the whole list reference and then notifies, so later getItemView calls read the
		// new list.
		notifyDataSetChanged();
	}

    @Override
    public View getSectionHeaderView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new View(parent.getContext());
        }
        // The header is hidden every time, including when a recycled view is passed back in.
        convertView.setVisibility(View.GONE);
        return convertView;
    }

	private class ViewHolder implements View.OnClickListener {

		private RoundedImageView avatarView;
		private TextViewWithFont nameView;
		private TextViewWithFont timeView;
		private EmojiconTextView contentView;

		private void initViews(View rootView){
			rootView.setOnClickListener(this);
			avatarView = (RoundedImageView) rootView.findViewById(R.id.d58);
			avatarView.setOnClickListener(this);
			nameView = (TextViewWithFont) rootView.findViewById(R.id.d4y);
			timeView = (TextViewWithFont) rootView.findViewById(R.id.d4z);
			contentView = (EmojiconTextView) rootView.findViewById(R.id.d4v);
		}

		private ReplyBean reply;

		private void bindReply(ReplyBean reply) {
			this.reply = reply;
			// When the reply or its user is null nothing is rebound, so a recycled row keeps the
			// texts it showed before.
			if (reply != null && reply.user != null) {
				 FrescoImageLoader.getInstance().loadImage(avatarView, reply.user.avatar,
							"user_avatar");
				avatarView.setVerifiedAndMedal(reply.user.getVerifiedType(),reply.user.getTuHaoMedal());
				nameView.setText(reply.user.getVerifiedName());
				timeView.setText(TimeUtils.formatTime(reply.addtime));
				if (reply.quote != null
						&& reply.quote.user != null) {
					//引用文字
					String contentStr = reply.content.replace("%", "%%");
					String replyStr = (reply.quote.content.replace("%", "%%"));
					String nameStr = (reply.quote.user.getVerifiedName().replace("%","%%"));
					// The content has each % doubled, and the pattern keeps a %s after the prefix
					// string, so if it is used as a format pattern only %s stays a placeholder,
					// for the quoted name highlighted in color aa2.
					String formatStr = StringUtils.getString(R.string.py)+"%s:"+contentStr;
					contentView.setText(Utils.getHighlightText(contentView.getContext(), formatStr, R.color.aa2, -1, nameStr));
				} else {
					contentView.setText(reply.content);
				}
			}
		}

		@Override
		public void onClick(View view) {
			// Only the avatar and the row root have this listener, so any click not on the avatar
			// is a row click.
			if (view.getId() == R.id.d58) {
				if (reply == null || reply.user == null) {
					return;
				}
				PersonalActivity.start(view.getContext(),reply.user.uid, "", 0);
				return;
			}
			if (reply == null) {
				return;
			}
			// obtainMessage takes a Message from the pool already targeted at this handler.
			Message msg = handler.obtainMessage();
			msg.what = 10001;
			msg.obj = reply;
			handler.sendMessage(msg);
		}

	}
}
