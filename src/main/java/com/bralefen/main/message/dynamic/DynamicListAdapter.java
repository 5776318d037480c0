package com.bralefen.main.message.dynamic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.dynamic.DynamicCommentDetailActivity;
import com.bralefen.dynamic.DynamicDetailActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.main.message.MessageDialogManager;
import com.bralefen.main.message.chatlist.SecretaryUpdateEventBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.priorityqueue.task.MsgCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.CommenOriginBean;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;

import java.util.List;

public class DynamicListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private boolean paused = false;
    private List<BasePushMessage> items = null;

    public DynamicListAdapter(Context context, List<BasePushMessage> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Falls back to the avz string for any type not listed, including 1. Type 2 gets its own
     * label, and the listed set shares the a63 label.
     */
    public static String getTypeText(int type) {
        String text = StringUtils.getString(R.string.avz);
        switch (type) {
            case 2:
            {
                text = StringUtils.getString(R.string.btd);
                break;
            }
            case 3:
            case 4:
            case 5:
            case 16:
            case 17:
            case 20:
            case 26:
            {
                text = StringUtils.getString(R.string.a63);
                break;
            }
            default:
            {
                break;
            }
        }
        return text;
    }

    /**
     * Types 22, 23 and 233 share the notification row, and 24 uses the comment row. Any unlisted
     * type falls back to 3, so the result always stays within the 7 types reported by
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        BasePushMessage message = items.get(position);
        switch (message.mType) {
            case 22:
            case 23:
            case 233:
                return 0;
            case 24:
                return 1;
            case 1:
                return 2;
            case 10001:
            case 25:
            case 28:
            case 118:
                return 3;
            case 27:
                return 4;
            case 52:
                return 5;
            case 60:
                return 6;
        }

        return 3;
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        MessageNotificationViewHolder notificationViewHolder = null;
        MessageCommentViewHolder commentViewHolder = null;
        MessageFansViewHolder fansViewHolder = null;
        MessageOfficialViewHolder officialViewHolder = null;
        FollowedMessageViewHolder messageViewHolder = null;
        AreaControllerViewHolder controllerViewHolder = null;
        PrivilegeHolder privilegeHolder = null;

        // Only types 0 and 1 create or reuse a holder. For types 2 to 6 the holder stays null and
        // view may also be null.
        if (view == null) {
            switch (type) {
                case 0:
                    view = inflater.inflate(R.layout.a59, parent, false);
                    notificationViewHolder = new MessageNotificationViewHolder(context, view);
                    view.setTag(notificationViewHolder);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.a56, parent, false);
                    commentViewHolder = new MessageCommentViewHolder(context, view);
                    view.setTag(commentViewHolder);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    notificationViewHolder = (MessageNotificationViewHolder) view.getTag();
                    break;
                case 1:
                    commentViewHolder = (MessageCommentViewHolder) view.getTag();
                    break;
            }
        }

        BasePushMessage message = items.get(position);
        // The cast assumes the message type and bean class match: 22, 23 and 233 must be
        // PushNotificationBean, and 24 must be PushCommentBean.
        if (type == 0) {
            notificationViewHolder.bind(((PushNotificationBean) message));
        } else if (type == 1) {
            commentViewHolder.bind(((PushCommentBean) message));
        } else if (type == 2) {
            fansViewHolder.bind(((PushFollowerBean) message));
        } else if (type == 3) {
            officialViewHolder.bind((PushOfficialBean) message);
        } else if (type == 4) {
            messageViewHolder.bind(((PushFollowingBean) message));
        } else if (type == 5) {
            controllerViewHolder.bind(((PushAreaControllerBean) message));
        } else if (type == 6) {
            privilegeHolder.bind(((PushPrivilegeBean) message));
        }

        return view;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    private final class MessageNotificationViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        View rootView;
        GoldBorderRoundedView avatarView;
        TextView timeView;
        TextView contentView;
        TextView titleView;
        RoundedImageView imageView;
        TextView nameView;
        Context context;

        MessageNotificationViewHolder(Context context, View view) {
            this.context = context;
            rootView = view.findViewById(com.qihoo.qchatkit.R.id.root_layout);
            avatarView = view.findViewById(R.id.is);
            nameView = view.findViewById(R.id.dx0);
            timeView = view.findViewById(R.id.dvv);
            contentView = view.findViewById(R.id.e40);
            titleView = view.findViewById(R.id.ci1);
            imageView = view.findViewById(R.id.ci0);
        }

        /**
         * The delete goes to ImApi first, then the row is removed from the shared list and the
         * list redrawn. The deleted message is broadcast last.
         */
        private void deleteNotification(final PushNotificationBean notification) {
            if (notification == null) {
                return;
            }

            ImApi.getInstance().deletePushNotification(notification, false);
            removeMessage(notification);
            DynamicListAdapter.this.notifyDataSetChanged();

            markDeleted(notification);
        }

        private void openDetail(PushNotificationBean notification) {
            // For reposts (23 or 233), the detail page opens the repost id when one is present,
            // and otherwise the related id.
            if ((notification.mType == 23 || notification.mType == 233) && !TextUtils.isEmpty(notification.repostid)) {
                DynamicDetailActivity.start(context, notification.repostid, "");
            }else {
                DynamicDetailActivity.start(context, notification.relateid, "");
            }
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "im_click_dynamic_detail");
        }

        private void openAuthorProfile(PushNotificationBean notification) {
            PersonalActivity.start(context, notification.author.uid, "", 0);
        }

        /**
         * Routes the row by content type: 1 goes to the player via the jump center, 2 to a replay,
         * 4 to a video unless it is a repost, and 3, 16, 17, 20 and 26 to the dynamic detail. Type
         * 5 is routed the same way by its origin's type, and a type 5 with no origin does nothing.
         * Unlisted types do nothing.
         */
        private void openTarget(PushNotificationBean notification) {
            if (notification.type == 1) {
                Intent intent = new Intent(context, ActivityJumpCenter.class);
                intent.putExtra("playtid", notification.relateid);
                DynamicListAdapter.this.context.startActivity(intent);
            } else if (notification.type == 2) {
                ReplayFeed feed = new ReplayFeed();
                feed.author = notification.author;
                feed.relateid = notification.relateid;
                feed.title = notification.title;
                feed.image = notification.image;
                ReplayActivity.start(context, feed, "");
            } else if (notification.type == 3) {
                openDetail(notification);
            } else if (notification.type == 4) {
                if ((notification.mType == 23 || notification.mType == 233) && !TextUtils.isEmpty(notification.repostid)) {
                    DynamicDetailActivity.start(context, notification.repostid, "");
                } else {
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    intent.putExtra("relateid", notification.relateid);
                    context.startActivity(intent);
                }
            } else if (notification.type == 16) {
                openDetail(notification);
            } else if (notification.type == 17) {
                openDetail(notification);
            } else if (notification.type == 5) {
                // For type 5, the origin's relateid is used for live and replay, but the detail
                // page still opens from the notification's own ids.
                CommenOriginBean originBean = notification.orign;
                if (originBean != null) {
                    if (originBean.type == 1) {
                        Intent intent = new Intent(context, ActivityJumpCenter.class);
                        intent.putExtra("playtid", originBean.relateid);
                        DynamicListAdapter.this.context.startActivity(intent);
                    } else if (originBean.type == 2) {
                        ReplayFeed feed = new ReplayFeed();
                        feed.author = notification.author;
                        feed.relateid = originBean.relateid;
                        feed.title = originBean.title;
                        feed.image = originBean.image;
                        ReplayActivity.start(context, feed, "");
                    } else if (originBean.type == 3) {
                        openDetail(notification);
                    } else if (originBean.type == 4) {
                        openDetail(notification);
                    }else if (originBean.type == 16) {
                        openDetail(notification);
                    }else if (originBean.type == 17) {
                        openDetail(notification);
                    } else if (originBean.type == 20) {
                        openDetail(notification);
                    } else if (originBean.type == 26) {
                        openDetail(notification);
                    }
                }
            } else if (notification.type == 20) {
                openDetail(notification);
            } else if (notification.type == 26) {
                openDetail(notification);
            }
        }

        void bind(PushNotificationBean notification) {
            // A notification with no author is not shown. A recycled row then drops the previous
            // item's text, tag and listeners.
            if (notification == null || notification.author == null) {
                rootView.setTag(null);
                avatarView.setTag(null);
                nameView.setText("");
                contentView.setText("");
                timeView.setText("");
                avatarView.setOnClickListener(null);
                rootView.setOnClickListener(null);
                rootView.setOnLongClickListener(null);
                return;
            }

            rootView.setTag(notification);
            avatarView.setTag(notification);
            avatarView.setAuthor(notification.author, null, 0, 0, false, false);
            nameView.setText(notification.author.getVerifiedName());
            // Type 22 uses its own content when present, and otherwise a like message built from
            // the content type. Type 23 always uses the built forward message. Type 233 shows the
            // raw content.
            if (notification.mType == 22) {
                if (TextUtils.isEmpty(notification.content)) {
                    String like = StringUtils.getString(R.string.bep, DynamicListAdapter.getTypeText(notification.type));
                    contentView.setText(like);
                } else {
                    contentView.setText(notification.content);
                }
            } else if (notification.mType == 23) {
                String like = StringUtils.getString(R.string.bef, DynamicListAdapter.getTypeText(notification.type));
                contentView.setText(like);
            } else if (notification.mType == 233) {
                contentView.setText(notification.content);
            }

            timeView.setText(TimeUtils.formatTime(notification.creatime));

            // 转发类型，取原文信息，包括图片及标题(如果有的话)
            String url = notification.image;
            // When the item has no image of its own, the origin's image is used.
            if (TextUtils.isEmpty(url)) {
                CommenOriginBean originBean = notification.orign;
                if (originBean != null) {
                    url = originBean.image;
                }
            }

            boolean needShowTitle = false;
            // Type 17 items, and type 5 items whose origin is type 17, show a title instead of the
            // image. The image is set INVISIBLE rather than GONE so the row keeps its layout.
            if (notification.type == 17) {
                needShowTitle = true;
                titleView.setText(notification.title);
            } else if (notification.type == 5
                    && notification.orign != null
                    && notification.orign.type == 17) {
                needShowTitle = true;
                titleView.setText(notification.orign.title);
            }

            if (needShowTitle) {
                titleView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(imageView, StringUtils.normalizeUrl(url), "chat");
            }

            avatarView.setOnClickListener(this);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case com.qihoo.qchatkit.R.id.root_layout:
                    openTarget((PushNotificationBean) view.getTag());
                    break;
                case R.id.is:
                    openAuthorProfile((PushNotificationBean) view.getTag());
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns true once the dialog is shown, so the click listener does not also receive
            // the gesture.
            switch (view.getId()) {
                case com.qihoo.qchatkit.R.id.root_layout:
                    final PushNotificationBean notification = (PushNotificationBean) view.getTag();
                    if (notification == null) {
                        return false;
                    }

                    MessageDialogManager manager = new MessageDialogManager(DynamicListAdapter.this.context);
                    manager.showDeleteDialog(new MessageDialogManager.ButtonClickListener() {
                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onPositiveClick() {
                            deleteNotification(notification);
                        }
                    });
                    return true;
            }
            return false;
        }
    }

    private final class MessageCommentViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        View rootView;
        GoldBorderRoundedView avatarView;
        TextView nameView;
        TextView quoteView;
        TextView commentsView;
        TextView timeView;
        RoundedImageView imageView;
        TextView titleView;

        Context context;

        MessageCommentViewHolder(Context context, View view) {
            this.context = context;
            rootView = view.findViewById(com.qihoo.qchatkit.R.id.root_layout);
            avatarView = view.findViewById(R.id.is);
            nameView = view.findViewById(R.id.dx0);
            quoteView = view.findViewById(R.id.e40);
            timeView = view.findViewById(R.id.egw);
            commentsView = view.findViewById(R.id.a9c);
            imageView = view.findViewById(R.id.ci0);
            titleView = view.findViewById(R.id.ci1);
            // This holder wires its listeners once here, unlike the notification holder, which
            // rebinds them on every bind.
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
            avatarView.setOnClickListener(this);
        }

        private void deleteComment(final PushCommentBean comment) {
            if (comment == null) {
                return;
            }

            // The delete runs as a queued task. On completion the list is updated only while the
            // adapter is not paused, so a completion that arrives while paused leaves the row in
            // the list and sends no event.
            PriorityQueueSource.submit(new MsgCallbackTask<Integer>() {
                @Override
                public Integer asyncInvoke() {
                    ImApi.getInstance().deletePushComment(comment);
                    return 0;
                }

                @Override
                public void onUIThreadResponse(Integer result) {
                    if (paused) {
                        return;
                    }

                    removeMessage(comment);
                    DynamicListAdapter.this.notifyDataSetChanged();

                    markDeleted(comment);
                }

                @Override
                public void onError(Integer object) {
                }
            });
        }

        private void openAuthorProfile(PushCommentBean comment) {
            if (comment == null || comment.operator == null) {
                return;
            }

            PersonalActivity.start(context, comment.operator.uid, "", 0);
        }

        private void bind(PushCommentBean comment) {
            if (comment == null || comment.operator == null || comment.author == null) {
                rootView.setTag(null);
                avatarView.setTag(null);
                nameView.setText("");
                commentsView.setText("");
                timeView.setText("");
                return;
            }

            rootView.setTag(comment);
            avatarView.setTag(comment);

            avatarView.setAuthor(comment.operator, null, 0, 0, false, false);

            nameView.setText(comment.operator.getVerifiedName());
            // A content value of "1" hides the quote line. Otherwise the quote line reads as a
            // reply when a quoted user exists, and as a comment on the content type when not.
            if ("1".equals(comment.content)) {
                quoteView.setVisibility(View.GONE);
            } else {
                quoteView.setVisibility(View.VISIBLE);
                if (comment.quote != null && comment.quote.user != null) {
                    quoteView.setText(StringUtils.getString(R.string.bf1));
                } else {
                    quoteView.setText(StringUtils.getString(R.string.be6, DynamicListAdapter.getTypeText(comment.type)));
                }
            }
            commentsView.setText(comment.comments);
            commentsView.getLayoutParams();

            timeView.setText(TimeUtils.formatTime(comment.creatime));

            // set icon
            String url = comment.image;
            if (TextUtils.isEmpty(url) && comment.origin != null) {
                url = comment.origin.image;
            }

            boolean needShowTitle = false;
            if (comment.type == 17) {
                needShowTitle = true;
                titleView.setText(comment.title);
            } else if (comment.type == 5
                    && comment.origin != null && comment.origin.type == 17) {
                needShowTitle = true;
                titleView.setText(comment.origin.title);
            }

            if (needShowTitle) {
                titleView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(imageView, StringUtils.normalizeUrl(url), "chat");
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case com.qihoo.qchatkit.R.id.root_layout: {
                    PushCommentBean comment = (PushCommentBean) view.getTag();
                    if (comment == null) {
                        break;
                    }

                    // An author with no uid data passes an empty uid. The source tag marks the
                    // entry point for the detail screen.
                    DynamicCommentDetailActivity.start(
                            context, 0, comment.relateid, String.valueOf(comment.type),
                            comment.first_id, comment.author == null ? "" : comment.author.uid, "from_secretary", comment.rid);
                    break;
                }
                case R.id.is:
                    PushCommentBean comment = (PushCommentBean)view.getTag();
                    openAuthorProfile(comment);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case com.qihoo.qchatkit.R.id.root_layout:
                    final PushCommentBean comment = (PushCommentBean) view.getTag();
                    if (comment == null) {
                        return false;
                    }

                    MessageDialogManager manager = new MessageDialogManager(DynamicListAdapter.this.context);
                    manager.showDeleteDialog(new MessageDialogManager.ButtonClickListener() {
                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onPositiveClick() {
                            deleteComment(comment);
                        }
                    });
                    return true;
            }
            return false;
        }
    }

    private final class MessageFansViewHolder {

        void bind(PushFollowerBean follower) {

        }
    }

    private final class AreaControllerViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        void bind(PushAreaControllerBean areaController) {

        }
    }

    private final class PrivilegeHolder
            implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        void bind(PushPrivilegeBean privilegeBean) {

        }
    }

    private final class MessageOfficialViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        void bind(PushOfficialBean officialBean) {

        }
    }

    private final class FollowedMessageViewHolder {
        void bind(PushFollowingBean follower) {
        }
    }

    /**
     * Removing the last remaining message calls ImApi updateSecretaryStatus(false, 0L). Removing a message that is
     * not in the list does nothing.
     */
    private void removeMessage(BasePushMessage message) {
        if (items != null && items.contains(message)) {
            items.remove(message);
            if (items.size() == 0) {
                ImApi.getInstance().updateSecretaryStatus(false, 0L);
            }
        }
    }

    /**
     * The message is flagged deleted before it is posted, so subscribers see del == 1. The update
     * bean is posted after it.
     */
    private void markDeleted(BasePushMessage message) {
        message.del = 1;
        EventBusManager.getInstance().getEventBus().post(message);
        EventBusManager.getInstance().getEventBus().post(new SecretaryUpdateEventBean());
    }
}
