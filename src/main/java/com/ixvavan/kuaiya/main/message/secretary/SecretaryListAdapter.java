/*
 * Turns a list of push messages into list rows, choosing one of seven row layouts from each
 * message's numeric mType and filling it through a holder class made for that layout. getView
 * inflates a layout and keeps its holder in the view's tag the first time. On recycled views it
 * takes the holder back from the tag, then casts the message to that holder's bean class and binds
 * it. Each holder tags its clickable views with the bound message, so its click and long-click
 * handlers read the message back from the clicked view instead of from a list position. A
 * confirmed delete in any holder removes the stored message, then calls removeMessage,
 * notifyDataSetChanged and deleteMessage, in that order, so the row leaves the list and event-bus
 * subscribers are told. The list given to the constructor is kept by reference and changed in
 * place by removeMessage.
 */
package com.ixvavan.kuaiya.main.message.secretary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.main.message.MessageDialogManager;
import com.bralefen.main.message.chatlist.SecretaryUpdateEventBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.priorityqueue.task.MsgWeakReCallBackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.CommenOriginBean;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.dispatch.ActivityJumpCenter;
import com.bralefen.dynamic.DynamicCommentDetailActivity;
import com.bralefen.dynamic.DynamicDetailActivity;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.replay.ReplayActivity;
import com.ixvavan.kuaiya.video.XiaoshipingActivity;

import java.util.List;

/**
 * Adapter behind the secretary message list; all row state lives in the holders stored as view
 * tags, and the adapter itself holds only the message list and the paused flag.
 */
public class SecretaryListAdapter extends BaseAdapter {

    /**
     * Row kinds returned by getItemViewType; ListView uses them as indexes into its recycle pools,
     * so they must stay within 0 to getViewTypeCount() minus one, here 0 to 6.
     */
    private static final int VIEW_TYPE_NOTIFICATION = 0;
    private static final int VIEW_TYPE_COMMENT = 1;
    private static final int VIEW_TYPE_FANS = 2;
    private static final int VIEW_TYPE_OFFIC = 3;
    private static final int VIEW_TYPE_FOLLOWED = 4;
    private static final int VIEW_TYPE_AREA = 5;
    private static final int VIEW_TYPE_PRIVILEGE = 6;

    /**
     * Used to build the inflater, handed to every holder, and used directly for the dialogs and
     * some activity starts.
     */
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * The caller's own list object: removeMessage removes entries from it, so the caller sees the
     * same removals.
     */
    private List<BasePushMessage> messages = null;

    /**
     * Only read in deleteComment's success callback, where true skips the list update and the
     * event-bus posts.
     */
    private boolean paused = false;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public SecretaryListAdapter(Context context, List<BasePushMessage> messages) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so after a removal the rows that follow get new ids.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of VIEW_TYPE constants; a smaller count would let getItemViewType
        // return an index with no recycle pool behind it.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // Several mType values share a layout: 22, 23 and 233 share the notification row; 10001,
        // 25, 28, 118 and any value not listed fall to the official row. For example mType 60
        // gives VIEW_TYPE_PRIVILEGE (6), while mType 99 ends in the last else and gives
        // VIEW_TYPE_OFFIC (3).
        int type = this.messages.get(position).mType;

        // push message types mapped to row layouts
        if (type == 22
                || type == 23
                || type == 233) {
            return VIEW_TYPE_NOTIFICATION;
        } else if (type == 24) {
            return VIEW_TYPE_COMMENT;
        } else if (type == 1) {
            return VIEW_TYPE_FANS;
        } else if (type == 27) {
            return VIEW_TYPE_FOLLOWED;
        } else if (type == 10001 || type == 25 || type == 28 || type == 118) {
            return VIEW_TYPE_OFFIC;
        } else if (type == 52) {
            return VIEW_TYPE_AREA;
        } else if (type == 60) {
            return VIEW_TYPE_PRIVILEGE;
        } else {
            return VIEW_TYPE_OFFIC;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The one view type drives all three steps below: create or recover the holder, cast the
        // message, and bind it, so a type change in one step must be matched in the other two.
        int viewType = this.getItemViewType(position);

        MessageNotificationViewHolder viewHolder = null;
        MessageCommentViewHolder commentView = null;
        MessageOfficialViewHolder offView = null;
        FollowedMessageViewHolder followedView = null;
        MessageFansViewHolder fansView = null;
        AreaControllerViewHolder areaControllerViewHolder = null;

        PrivilegeHolder privilegeHolder = null;

        View msgView = null;
        // First use of a row: inflate without attaching to parent, since the list attaches the
        // returned view itself, and store the new holder as the view's tag for later reuse.
        if (convertView == null) {
            if (viewType == VIEW_TYPE_NOTIFICATION) {
                msgView = this.inflater.inflate(R.layout.zo, parent,
                        false);
                viewHolder = new MessageNotificationViewHolder(this.context, msgView);
                msgView.setTag(viewHolder);

            } else if (viewType == VIEW_TYPE_COMMENT) {
                msgView = this.inflater.inflate(R.layout.zl, parent, false);
                commentView = new MessageCommentViewHolder(this.context, msgView);
                msgView.setTag(commentView);
            } else if (viewType == VIEW_TYPE_OFFIC) {
                msgView = this.inflater.inflate(R.layout.zp,
                        parent, false);
                offView = new MessageOfficialViewHolder(this.context, msgView);
                msgView.setTag(offView);
            } else if (viewType == VIEW_TYPE_FOLLOWED) {
                msgView = this.inflater.inflate(R.layout.zn,
                        parent, false);
                followedView = new FollowedMessageViewHolder(this.context, msgView);
                msgView.setTag(followedView);

            } else if (viewType == VIEW_TYPE_FANS) {

                msgView = this.inflater.inflate(R.layout.zm, parent, false);
                fansView = new MessageFansViewHolder(this.context, msgView);
                msgView.setTag(fansView);
            } else if (viewType == VIEW_TYPE_AREA) {
                msgView = this.inflater.inflate(R.layout.zk, parent, false);
                areaControllerViewHolder = new AreaControllerViewHolder(this.context, msgView);
                msgView.setTag(areaControllerViewHolder);
            } else if (viewType == VIEW_TYPE_PRIVILEGE) {
                // Privilege rows inflate the same layout resource as area rows, and
                // PrivilegeHolder looks up the same view ids as AreaControllerViewHolder.
                msgView = this.inflater.inflate(R.layout.zk, parent, false);
                privilegeHolder = new PrivilegeHolder(this.context, msgView);
                msgView.setTag(privilegeHolder);
            }
        } else {
            // Recycled row: ListView only hands back a convertView of the same view type, so the
            // tag is the holder class created for this type and the cast holds.
            if (viewType == VIEW_TYPE_NOTIFICATION) {
                viewHolder = (MessageNotificationViewHolder) convertView.getTag();
                msgView = convertView;
            } else if (viewType == VIEW_TYPE_COMMENT) {
                commentView = (MessageCommentViewHolder) convertView.getTag();
                msgView = convertView;
            } else if (viewType == VIEW_TYPE_OFFIC) {
                offView = (MessageOfficialViewHolder) convertView.getTag();
                msgView = convertView;
            } else if (viewType == VIEW_TYPE_FOLLOWED) {
                followedView = (FollowedMessageViewHolder) convertView.getTag();
                msgView = convertView;
            } else if (viewType == VIEW_TYPE_AREA) {
                areaControllerViewHolder = (AreaControllerViewHolder) convertView.getTag();
                msgView = convertView;
            } else if (viewType == VIEW_TYPE_PRIVILEGE) {
                privilegeHolder = (PrivilegeHolder) convertView.getTag();
                msgView = convertView;
            } else if (viewType == VIEW_TYPE_FANS) {
                fansView = (MessageFansViewHolder) convertView.getTag();
                msgView = convertView;
            }
        }
        // Each cast below must match the holder's bean class, so a message whose mType selects a
        // view type must be an instance of that type's bean; for example an unlisted mType lands
        // in the official row and is cast to PushOfficialBean.
        Object messageItem = this.messages.get(position);
        if (viewType == VIEW_TYPE_NOTIFICATION) {
            viewHolder.bindNotification((PushNotificationBean) messageItem);
        } else if (viewType == VIEW_TYPE_COMMENT) {
            commentView.bindComment((PushCommentBean) messageItem);
        } else if (viewType == VIEW_TYPE_FANS) {
            fansView.bindFans((PushFollowerBean) messageItem);
        } else if (viewType == VIEW_TYPE_OFFIC) {
            offView.bindOfficial((PushOfficialBean) messageItem);
        } else if (viewType == VIEW_TYPE_FOLLOWED) {
            followedView.bindFollowing((PushFollowingBean) messageItem);
        } else if (viewType == VIEW_TYPE_AREA) {
            areaControllerViewHolder.bindAreaController((PushAreaControllerBean) messageItem);
        } else if (viewType == VIEW_TYPE_PRIVILEGE) {
            privilegeHolder.bindPrivilege((PushPrivilegeBean) messageItem);
        }
        // msgView is set on every path, because getItemViewType only returns the seven constants
        // handled above.
        return msgView;
    }

    /**
     * Row for messages with mType 22, 23 and 233: shows the author, a text line, the time and
     * either a title or an image. A row tap opens a target picked by the message's type, an avatar
     * tap opens the author profile, and a long press offers delete.
     */
    private final class MessageNotificationViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        Context context;
        View itemView;
        GoldBorderRoundedView avatar;
        TextView nameText;
        RoundedImageView imageView;
        TextView contentText;
        TextView titleText;
        TextView timeText;

        MessageNotificationViewHolder(Context context, View itemView) {
            this.context = context;
            // The field is the inner view with id cjs, not the inflated root passed in; that inner
            // view gets the tag and both listeners, which is why onClick and onLongClick match on
            // R.id.cjs.
            this.itemView = itemView
                    .findViewById(R.id.cjs);
            this.avatar = ((GoldBorderRoundedView) itemView.findViewById(R.id.g4));
            this.nameText = ((TextView) itemView.findViewById(R.id.d40));
            this.timeText = ((TextView) itemView.findViewById(R.id.d2v));
            this.contentText = ((TextView) itemView.findViewById(R.id.d8y));
            this.titleText = ((TextView) itemView.findViewById(R.id.bwe));
            this.imageView = ((RoundedImageView) itemView
                    .findViewById(R.id.bwd));
        }

        void bindNotification(PushNotificationBean message) {
            // Returns before touching any view when author is missing, so a recycled row then
            // keeps the text, tags and listeners of the message it showed before.
            if (message == null || message.author == null) {
                return;
            }
            // The row and the avatar carry the message as their tag; onClick and onLongClick read
            // it back from whichever view was pressed.
            this.itemView.setTag(message);
            this.avatar.setTag(message);
            this.avatar.setAuthor(message.author, null, 0, 0);
            this.nameText.setText(message.author.getVerifiedName());
            // The text line depends on mType: 22 shows content, or string b87 formatted with
            // getTypeDescription(type) when content is empty; 23 always shows b7y formatted the
            // same way; 233 shows content as is. For example mType 22 with empty content and type
            // 2 formats b87 with the label from string bks.
            if (message.mType == 22) {
                if (TextUtils.isEmpty(message.content)) {
                    this.contentText.setText(StringUtils.getString(
                            R.string.b87,
                            getTypeDescription(message.type)));
                } else {
                    this.contentText.setText(message.content);
                }
            } else if (message.mType == 23) {
                this.contentText.setText(StringUtils.getString(
                        R.string.b7y, getTypeDescription(message.type)));
            } else if (message.mType == 233) {
                this.contentText.setText(message.content);
            }
            this.timeText.setText(TimeUtils.formatTime(message.creatime));
            // The image falls back to the origin's image when the message has none; for example an
            // empty image with an orign image of X loads X.
            String imageurl = message.image;
            if (TextUtils.isEmpty(imageurl) && message.orign != null) {
                imageurl = message.orign.image;
            }

            // A title replaces the image when the message itself is type 17, or is type 5 with an
            // origin of type 17. In those cases the image is set INVISIBLE, not GONE, so it still
            // keeps its space. Every other case hides the title with GONE and loads the image.
            boolean fallback = false;
            //title  type 17
            if (message.type == 17) {
                this.titleText.setVisibility(View.VISIBLE);
                this.imageView.setVisibility(View.INVISIBLE);
                this.titleText.setText(message.title);
            } else if (message.type == 5 && message.orign != null
                    && message.orign.type == 17) {
                this.titleText.setVisibility(View.VISIBLE);
                this.imageView.setVisibility(View.INVISIBLE);
                this.titleText.setText(message.orign.title);
            } else {
                fallback = true;
            }

            if (fallback) {
                this.titleText.setVisibility(View.GONE);
                this.imageView.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(
                        this.imageView,
                        StringUtils.formatImageUrl(imageurl),
                        "chat");
            }

            // Listeners are set again on every bind; the holder itself serves as listener for both
            // views, and the tags set above tell it which message was pressed.
            this.avatar.setOnClickListener(this);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        private void openProfile(PushNotificationBean message) {
            // author is not null here: the tag that supplies this message is only set after
            // bindNotification has checked author.
            PersonalActivity.launch(this.context, message.author.uid,"",0);
        }

        private void openDynamic(PushNotificationBean message) {
            // For mType 23 and 233 with a repostid the repost's detail is opened, otherwise the
            // relateid's. The event is logged in both cases.
            if ((message.mType == 23 || message.mType == 233) && !TextUtils.isEmpty(message.repostid)) {//拿转发贴

                DynamicDetailActivity.startDetail(this.context,
                        message.repostid, "");
            } else {
                DynamicDetailActivity.startDetail(this.context,
                        message.relateid, "");
            }
            EventAgentWrapper.onEvent(AppEnvLite.getContext(),
                    "im_click_dynamic_detail");
        }


        private void openTarget(PushNotificationBean message) {
            // Dispatches on the message's type field: 1 starts ActivityJumpCenter with the
            // relateid as "playtid"; 2 builds a ReplayFeed from the message and opens the replay
            // screen; 3, 16, 17 and 20 go to openDynamic; 4 opens the repost or the short video
            // screen; 5 dispatches again on the origin's type. Any other type does nothing.
            if (message.type == 1) {
                Intent intent = new Intent(this.context,
                        ActivityJumpCenter.class);
                intent.putExtra("playtid", message.relateid);
                SecretaryListAdapter.this.context.startActivity(intent);
            } else if (message.type == 2) {
                ReplayFeed feed = new ReplayFeed();
                feed.author = message.author;
                feed.relateid = message.relateid;
                feed.title = message.title;
                feed.image = message.image;
                ReplayActivity.startReplay(this.context, feed, "");
            } else if (message.type == 3) {
                openDynamic(message);
            } else if (message.type == 4) {
                // Same repost rule as openDynamic, but without a repost the relateid goes to
                // XiaoshipingActivity as extra "relateid" instead of to the dynamic detail.
                if ((message.mType == 23 || message.mType == 233) && !TextUtils.isEmpty(message.repostid)) {//拿转发贴

                    DynamicDetailActivity.startDetail(this.context,
                            message.repostid, "");
                } else {
                    Intent intent = new Intent(this.context,
                            XiaoshipingActivity.class);
                    intent.putExtra("relateid", message.relateid);
                    this.context.startActivity(intent);
                }
            } else if (message.type == 17) {
                openDynamic(message);
            } else if (message.type == 16) {
                openDynamic(message);
            } else if (message.type == 5) {
                // Type 5 takes its ids from the origin bean, and a missing origin ends the tap
                // with no action. Origin types 3, 4, 16, 17 and 20 still call openDynamic, which
                // uses the outer message's repostid or relateid, not the origin's.
                CommenOriginBean bean = message.orign;
                if (bean == null) {
                    return;
                }
                if (bean.type == 1) {
                    Intent intent = new Intent(this.context,
                            ActivityJumpCenter.class);
                    intent.putExtra("playtid", bean.relateid);
                    SecretaryListAdapter.this.context.startActivity(intent);
                } else if (bean.type == 2) {
                    // The replay feed mixes the outer message's author with the origin's id, title
                    // and image.
                    ReplayFeed feed = new ReplayFeed();
                    feed.author = message.author;
                    feed.relateid = bean.relateid;
                    feed.title = bean.title;
                    feed.image = bean.image;
                    ReplayActivity.startReplay(this.context, feed, "");
                } else if (bean.type == 3) {
                    openDynamic(message);
                } else if (bean.type == 4) {
                    openDynamic(message);
                } else if (bean.type == 16
                        || bean.type == 17
                        || bean.type == 20) {
                    openDynamic(message);
                }

            } else if (message.type == 20) {
                openDynamic(message);
            }
        }

        /**
         * The stored notification is deleted directly inside the dialog's confirm callback, before
         * the row is removed from the list, the adapter redraws, and the deletion is posted.
         */
        private void dismiss(PushNotificationBean message) {
            if (message == null) {
                return;
            } else {
                ImApi.getInstance()
                        .deleteNotification(message, true);
            }
            SecretaryListAdapter.this.removeMessage(message);
            SecretaryListAdapter.this.notifyDataSetChanged();
            SecretaryListAdapter.this.deleteMessage(message);
        }

        @Override
        public void onClick(View view) {
            PushNotificationBean message = null;
            // One listener serves both the row (cjs) and the avatar (g4), so the view id selects
            // the action; both views carry the same message as tag.
            switch (view.getId()) {
                case R.id.cjs:
                    message = (PushNotificationBean) view.getTag();
                    openTarget(message);
                    break;
                case R.id.g4:
                    message = (PushNotificationBean) view.getTag();
                    openProfile(message);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int id = v.getId();
            if (id == R.id.cjs) {
                final PushNotificationBean message = (PushNotificationBean) v.getTag();
                if (message == null) {
                    return false;
                }

                // Deletion happens only when the dialog is confirmed; cancelling leaves the
                // message and the row untouched.
                new MessageDialogManager(SecretaryListAdapter.this.context)
                        .showDeleteDialog(new MessageDialogManager.ButtonClickListener() {

                            @Override
                            public void onConfirm() {
                                dismiss(message);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }

            // Returning true consumes the long press, so the View does not also perform a normal
            // click after the delete dialog has been shown.
            return true;
        }

    }

    /**
     * Row for mType 24 comment messages: shows the operator, a description line, the comment text
     * and a title or image. A row tap opens the comment detail, an avatar tap opens the operator
     * profile, and a confirmed long press deletes through a queued task.
     */
    private final class MessageCommentViewHolder implements View.OnClickListener, View.OnLongClickListener {

        Context context;
        View itemView;
        GoldBorderRoundedView avatar;
        TextView nameText;
        TextView timeText;
        TextView commentText;
        TextView descText;
        TextView titleText;
        RoundedImageView imageView;

        MessageCommentViewHolder(Context context, View itemView) {
            this.context = context;
            this.itemView = itemView
                    .findViewById(R.id.cjs);
            this.avatar = ((GoldBorderRoundedView) itemView.findViewById(R.id.g4));
            this.nameText = ((TextView) itemView.findViewById(R.id.d40));
            this.descText = ((TextView) itemView.findViewById(R.id.d8y));
            this.timeText = ((TextView) itemView.findViewById(R.id.dgx));
            this.commentText = ((TextView) itemView.findViewById(R.id.a2s));
            this.imageView = ((RoundedImageView) itemView.findViewById(R.id.bwd));
            this.titleText = ((TextView) itemView.findViewById(R.id.bwe));
            // Listeners are attached once per inflated view here, not on every bind; reuse still
            // works because each handler reads the current message from the view's tag.
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
            this.avatar.setOnClickListener(this);
        }

        private void bindComment(PushCommentBean message) {
            // The check is on operator, which supplies the avatar and name; author is only read
            // later, and tolerated when null, when the comment detail is opened.
            if (message == null || message.operator == null) {
                return;
            }
            this.itemView.setTag(message);
            this.avatar.setTag(message);
            this.avatar.setAuthor(message.operator, null, 0, 0);
            this.nameText.setText(message.operator.getVerifiedName());

            // A content of exactly "1" hides the description line. Otherwise a quote that has a
            // user selects string b8i, and anything else formats b7o with
            // getTypeDescription(type); for example type 17 formats b7o with string a2v.
            if ("1".equals(message.content)) {
                this.descText.setVisibility(View.GONE);
            } else {
                this.descText.setVisibility(View.VISIBLE);
                if (null != message.quote && null != message.quote.user) {
                    this.descText.setText(StringUtils.getString(R.string.b8i));
                } else {
                    this.descText.setText(StringUtils.getString(
                            R.string.b7o,
                            SecretaryListAdapter.getTypeDescription(message.type)));
                }
            }
            this.commentText.setText(message.comments);

            this.commentText.getLayoutParams();
            this.timeText.setText(TimeUtils.formatTime(message.creatime));

            // Same image fallback and title rules as bindNotification, reading the bean's origin
            // field where the notification bean has orign.
            String imageurl = message.image;
            if (TextUtils.isEmpty(imageurl) && message.origin != null) {
                imageurl = message.origin.image;
            }

            boolean fallback = false;
            //title
            if (message.type == 17) {
                this.titleText.setVisibility(View.VISIBLE);
                this.imageView.setVisibility(View.INVISIBLE);
                this.titleText.setText(message.title);
            } else if (message.type == 5 && message.origin != null
                    && message.origin.type == 17) {
                this.titleText.setVisibility(View.VISIBLE);
                this.imageView.setVisibility(View.INVISIBLE);
                this.titleText.setText(message.origin.title);
            } else {
                fallback = true;
            }

            if (fallback) {
                this.titleText.setVisibility(View.GONE);
                this.imageView.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(
                        this.imageView,
                        StringUtils.formatImageUrl(imageurl),
                        "chat");
            }
        }


        private void openAuthor(PushCommentBean message) {
            // The avatar's tag may be null or lack an operator, so this checks both before opening
            // the profile.
            if (message == null || message.operator == null) {
                return;
            } else {
                PersonalActivity.launch(this.context,
                        message.operator.uid,"",0);
            }
        }

        /**
         * Unlike the other delete paths, the stored delete does not run in the dialog callback: it
         * is submitted to PriorityQueueSource, where asyncInvoke deletes the stored message, and
         * onSuccess then updates the list and posts the events.
         */
        private void deleteComment(final PushCommentBean message) {
            if (message == null) {
                return;
            }

            PriorityQueueSource.submit(
                    new MsgWeakReCallBackTask<Integer>(SecretaryListAdapter.this.context) {

                        @Override
                        public Integer asyncInvoke() {
                            ImApi.getInstance().deletePushMessage(message);
                            return 0;
                        }

                        @Override
                        public void onSuccess(Integer result) {
                            // When paused the list update and the event-bus posts are skipped,
                            // although asyncInvoke has already deleted the stored message.
                            if (SecretaryListAdapter.this.paused) {
                                return;
                            }
                            SecretaryListAdapter.this.removeMessage(message);
                            SecretaryListAdapter.this.notifyDataSetChanged();
                            SecretaryListAdapter.this.deleteMessage(message);
                        }

                        @Override
                        public void onFailure(Integer result) {
                        }

                    });
        }

        @Override
        public void onClick(View view) {
            PushCommentBean message = null;
            switch (view.getId()) {
                case R.id.g4:
                    openAuthor((PushCommentBean) view.getTag());
                    break;
                // A row tap opens the comment detail with relateid, type as a string, first_id,
                // the author's uid (empty when author is null), the source tag "from_secretary"
                // and rid.
                case R.id.cjs:
                    message = (PushCommentBean) view.getTag();
                    if (message == null) {
                        return;
                    }
                    DynamicCommentDetailActivity.startComments(this.context, 0, message.relateid,
                            String.valueOf(message.type), message.first_id,
                            message.author == null ? "" : message.author.uid,
                            "from_secretary", message.rid);
                    break;
                default:
                    break;
            }

        }

        @Override
        public boolean onLongClick(View view) {
            int id = view.getId();
            if (id == R.id.cjs) {
                final PushCommentBean message = (PushCommentBean) view.getTag();
                if (message == null) {
                    return false;
                }

                new MessageDialogManager(SecretaryListAdapter.this.context)
                        .showDeleteDialog(new MessageDialogManager.ButtonClickListener() {

                            @Override
                            public void onConfirm() {
                                deleteComment(message);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }

            return true;
        }

    }

    /**
     * Row for mType 1 follower messages: shows who followed and where from; a row tap opens that
     * user's profile and a long press offers delete. No tag or listener is set on the avatar.
     */
    private final class MessageFansViewHolder {
        Context context;
        View itemView;
        GoldBorderRoundedView avatar;
        TextView nameText;
        TextView sourceText;
        TextView timeText;

        MessageFansViewHolder(Context context, View itemView) {
            this.context = context;
            this.itemView = itemView
                    .findViewById(R.id.cjs);
            this.avatar = ((GoldBorderRoundedView) itemView.findViewById(R.id.g4));
            this.nameText = ((TextView) itemView.findViewById(R.id.a35));
            this.sourceText = ((TextView) itemView.findViewById(R.id.d8y));
            this.timeText = ((TextView) itemView.findViewById(R.id.dgx));
        }

        void bindFans(PushFollowerBean message) {
            if (message == null || message.user == null) {
                return;
            }
            this.itemView.setTag(message);

            this.avatar.setAuthor(message.user,null,0,0);
            this.nameText.setText(message.user.getVerifiedName());
            // fromin selects the source text: empty, "live" and any unknown value give b7u,
            // "video" gives b7x, "liaoliao" gives b7w, and "kaipa" gives b7v.
            if (TextUtils.isEmpty(message.fromin)) {
                this.sourceText.setText(StringUtils.getString(R.string.b7u));
            } else {
                if (TextUtils.equals(message.fromin, "live")) {
                    this.sourceText.setText(StringUtils
                            .getString(R.string.b7u));
                } else if (TextUtils.equals(message.fromin, "video")) {
                    this.sourceText.setText(StringUtils
                            .getString(R.string.b7x));
                } else if (TextUtils.equals(message.fromin, "liaoliao")) {
                    this.sourceText.setText(StringUtils.getString(
                            R.string.b7w));
                } else if (TextUtils.equals(message.fromin, "kaipa")) {
                    this.sourceText.setText(StringUtils
                            .getString(R.string.b7v));
                } else {
                    this.sourceText.setText(StringUtils
                            .getString(R.string.b7u));
                }
            }
            this.timeText.setText(TimeUtils.formatTime(message.creatime));
            // New listener objects are made on each bind; they read the message from the tag, so a
            // recycled row always acts on the message it last bound. user is not null in the click
            // handler because the tag is only set after the check above.
            this.itemView
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            PushFollowerBean message = (PushFollowerBean) view.getTag();
                            PersonalActivity.launch(context,
                                    message.user.uid,"",0);
                        }
                    });
            this.itemView
                    .setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View view) {
                            final PushFollowerBean message = (PushFollowerBean) view.getTag();
                            if (message == null) {
                                return false;
                            }

                            new MessageDialogManager(SecretaryListAdapter.this.context)
                                    .showDeleteDialog(new MessageDialogManager.ButtonClickListener() {

                                        @Override
                                        public void onConfirm() {
                                            dismiss(message);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });

                            return true;
                        }
                    });
        }

        /**
         * Deletes through ImApi directly in the dialog callback, then removes the row and posts
         * the deletion like the other holders.
         */
        private void dismiss(PushFollowerBean message) {
            if (message == null) {
                return;
            } else {
                ImApi.getInstance()
                        .deletePushMessage(message);
            }
            SecretaryListAdapter.this.removeMessage(message);
            SecretaryListAdapter.this.notifyDataSetChanged();
            SecretaryListAdapter.this.deleteMessage(message);
        }
    }

    /**
     * Row for official messages and for any mType not mapped elsewhere: shows the sender avatar as
     * a circle, the contents and the time; a tap opens the message's scheme and a long press
     * offers delete.
     */
    private final class MessageOfficialViewHolder implements View.OnClickListener, View.OnLongClickListener {
        Context context;
        View itemView;
        RoundedImageView avatarView;
        TextView contentText;
        TextView timeText;

        MessageOfficialViewHolder(Context context, View itemView) {
            this.context = context;
            this.itemView = itemView
                    .findViewById(R.id.cjs);
            this.avatarView = ((RoundedImageView) itemView
                    .findViewById(R.id.g4));
            this.contentText = ((TextView) itemView.findViewById(R.id.a35));
            this.timeText = ((TextView) itemView.findViewById(R.id.d2v));
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
            // Circle rounding is applied once per inflated view, so recycled rows keep it without
            // setting it again on bind.
            GenericDraweeHierarchy hier = this.avatarView.getHierarchy();
            if (hier != null) {
                hier.setRoundingParams(RoundingParams.asCircle());
                this.avatarView.setHierarchy(hier);
            }
        }

        void bindOfficial(PushOfficialBean message) {
            if (message == null || message.sender == null) {
                return;
            }

            this.itemView.setTag(message);
            this.contentText.setTag(message);

            // Unlike the notification, comment, follower and follow rows, this avatar is loaded
            // from the sender's avatar URL through Fresco.
            FrescoImageLoader.getInstance().loadImage(
                    this.avatarView, message.sender.avatar, "user_avatar");
            this.contentText.setText(message.contents);
            this.timeText.setText(TimeUtils.formatTime(message.creatime));
        }

        @Override
        public void onClick(View view) {
            PushOfficialBean message = (PushOfficialBean) view.getTag();
            // Nothing happens without a scheme; otherwise the scheme is parsed as a URI and given
            // to the system in an ACTION_VIEW intent.
            if (message == null || TextUtils.isEmpty(message.scheme)) {
                return;
            }
            if (message.scheme.startsWith("bralefen://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(message.scheme));
                this.context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(message.scheme));
                this.context.startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // No id check is needed here, because only the row view has this holder as long-click
            // listener.
            final PushOfficialBean message = (PushOfficialBean) view.getTag();
            if (message == null) {
                return false;
            }

            new MessageDialogManager(SecretaryListAdapter.this.context)
                    .showDeleteDialog(new MessageDialogManager.ButtonClickListener() {

                        @Override
                        public void onConfirm() {
                            dismiss(message);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

            return true;
        }

        /**
         * Official messages are deleted by their local _id through PushDataManager, not through
         * ImApi like the other rows.
         */
        private void dismiss(PushOfficialBean message) {
            if (message == null) {
                return;
            } else {
                PushDataManager.getInstance().deleteById(PushOfficialBean.class, message._id);
            }
            SecretaryListAdapter.this.removeMessage(message);
            SecretaryListAdapter.this.notifyDataSetChanged();
            SecretaryListAdapter.this.deleteMessage(message);
        }

    }

    /**
     * Row for mType 27 messages, where one user followed another: an avatar tap opens the user who
     * followed, a row tap opens the user who was followed, and a long press offers delete.
     */
    private final class FollowedMessageViewHolder {
        Context context;
        View itemView;
        GoldBorderRoundedView avatar;
        TextView nameText;
        TextView detailText;
        TextView timeText;

        FollowedMessageViewHolder(Context context, View view) {
            this.context = context;
            this.itemView = view.findViewById(R.id.cjs);
            this.avatar = (GoldBorderRoundedView) view.findViewById(R.id.g4);
            this.nameText = (TextView) view.findViewById(R.id.a35);
            this.detailText = (TextView) view.findViewById(R.id.d8y);
            this.timeText = (TextView) view.findViewById(R.id.dgx);
        }

        void bindFollowing(PushFollowingBean message) {
            if (message == null || message.user == null) {
                return;
            }

            this.itemView.setTag(message);
            this.avatar.setTag(message);

            this.avatar.setAuthor(message.user,null,0,0);
            // Only user is checked at the top of the method, so a missing following field is
            // shown as an empty name.
            String atName = "@" + (message.following == null ? "" : message.following.getVerifiedName());
            this.nameText.setText(message.user.getVerifiedName());

            // For example a following user whose verified name is N gives atName "@N", which is
            // formatted into string b7t.
            this.detailText.setText(StringUtils
                    .getString(R.string.b7t, atName));
            this.timeText.setText(TimeUtils.formatTime(message.creatime));

            this.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PushFollowingBean message = (PushFollowingBean) view.getTag();
                    // user is not null here, because the avatar's tag is only set after
                    // bindFollowing has checked user.
                    PersonalActivity.launch(context,
                            message.user.uid,"",0);
                }
            });

            this.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PushFollowingBean message = (PushFollowingBean) view.getTag();
                    // The row tap needs the followed user; without following the tap does nothing.
                    if (message.following == null) {
                        return;
                    }
                    PersonalActivity.launch(context,
                            message.following.uid,"",0);
                }
            });

            this.itemView
                    .setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View view) {
                            final PushFollowingBean message = (PushFollowingBean) view
                                    .getTag();
                            if (message == null) {
                                return false;
                            }

                            new MessageDialogManager(SecretaryListAdapter.this.context)
                                    .showDeleteDialog(new MessageDialogManager.ButtonClickListener() {

                                        @Override
                                        public void onConfirm() {
                                            dismiss(message);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });

                            return true;
                        }
                    });
        }

        /**
         * Deletes through ImApi in the dialog callback, then removes the row and posts the
         * deletion.
         */
        private void dismiss(PushFollowingBean message) {
            if (message == null) {
                return;
            } else {
                ImApi.getInstance()
                        .deletePushMessage(message);
            }
            SecretaryListAdapter.this.removeMessage(message);
            SecretaryListAdapter.this.notifyDataSetChanged();
            SecretaryListAdapter.this.deleteMessage(message);
        }
    }

    /**
     * Row for mType 52 messages: a bundled drawable as avatar, the message text and the time; an
     * avatar tap opens the sender profile and a long press on the row offers delete.
     */
    private final class AreaControllerViewHolder implements View.OnClickListener, View.OnLongClickListener {
        Context context;
        View itemView;
        RoundedImageView avatar;
        TextView nameText;
        TextView timeText;

        AreaControllerViewHolder(Context context, View view) {
            this.context = context;
            this.itemView = view.findViewById(R.id.cjs);
            this.avatar = (RoundedImageView) view.findViewById(R.id.g4);
            this.nameText = (TextView) view.findViewById(R.id.d40);
            this.timeText = (TextView) view.findViewById(R.id.d2v);
            GenericDraweeHierarchy draweeHierarchy = this.avatar.getHierarchy();
            if (null != draweeHierarchy) {
                draweeHierarchy.setRoundingParams(RoundingParams.asCircle());
                this.avatar.setHierarchy(draweeHierarchy);
            }
        }

        void bindAreaController(PushAreaControllerBean message) {
            if (message == null || message.sender == null) {
                return;
            }
            this.itemView.setTag(message);
            this.avatar.setTag(message);

            // The avatar always shows bundled drawable b0r, whatever the sender.
            FrescoImageLoader.getInstance().loadImage(
                    this.avatar, FrescoImageLoader.getResourceUri(R.drawable.b0r), "chat");

            // An empty mText clears the text line, so a recycled row does not keep the previous
            // row's text.
            if (!TextUtils.isEmpty(message.mText)) {
                this.nameText.setText(message.mText);
            } else {
                this.nameText.setText("");
            }
            this.timeText.setText(TimeUtils.formatTime(message.creatime));
            // Only the avatar gets the click listener; the row gets just the long-press listener.
            this.avatar.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        private void openProfile(PushAreaControllerBean message) {
            // sender is not null here, because the avatar's tag is only set after
            // bindAreaController has checked sender.
            PersonalActivity.launch(this.context,
                    message.sender.uid,"",0);
        }

        private void dismiss(PushAreaControllerBean message) {
            if (message == null) {
                return;
            } else {
                ImApi.getInstance()
                        .deletePushMessage(message);
            }
            SecretaryListAdapter.this.removeMessage(message);
            SecretaryListAdapter.this.notifyDataSetChanged();
            SecretaryListAdapter.this.deleteMessage(message);
        }

        @Override
        public void onClick(View view) {
            PushAreaControllerBean message = null;
            switch (view.getId()) {
                case R.id.g4:
                    message = (PushAreaControllerBean) view.getTag();
                    openProfile(message);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int id = view.getId();
            if (id == R.id.cjs) {
                final PushAreaControllerBean message = (PushAreaControllerBean) view.getTag();
                if (message == null) {
                    return false;
                }

                new MessageDialogManager(SecretaryListAdapter.this.context)
                        .showDeleteDialog(new MessageDialogManager.ButtonClickListener() {

                            @Override
                            public void onConfirm() {
                                dismiss(message);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }

            // Returns false whether or not the dialog was shown, so the long press is reported to
            // the View as not consumed.
            return false;
        }
    }

    /**
     * Row for mType 60 messages; it uses the same layout, view ids and handlers as the area row,
     * differing only in its bean class and in drawable b0q.
     */
    private final class PrivilegeHolder implements View.OnClickListener, View.OnLongClickListener {
        Context context;
        View itemView;
        RoundedImageView avatar;
        TextView nameText;
        TextView timeText;

        PrivilegeHolder(Context context, View view) {
            this.context = context;
            this.itemView = view.findViewById(R.id.cjs);
            this.avatar = (RoundedImageView) view.findViewById(R.id.g4);
            this.nameText = (TextView) view.findViewById(R.id.d40);
            this.timeText = (TextView) view.findViewById(R.id.d2v);
            GenericDraweeHierarchy draweeHierarchy = this.avatar.getHierarchy();
            if (null != draweeHierarchy) {
                draweeHierarchy.setRoundingParams(RoundingParams.asCircle());
                this.avatar.setHierarchy(draweeHierarchy);
            }
        }

        void bindPrivilege(PushPrivilegeBean message) {
            if (message == null || message.sender == null) {
                return;
            }
            this.itemView.setTag(message);
            this.avatar.setTag(message);

            // The avatar always shows bundled drawable b0q, whatever the sender.
            FrescoImageLoader.getInstance().loadImage(
                    this.avatar, FrescoImageLoader.getResourceUri(R.drawable.b0q), "chat");

            if (!TextUtils.isEmpty(message.mText)) {
                this.nameText.setText(message.mText);
            } else {
                this.nameText.setText("");
            }
            this.timeText.setText(TimeUtils.formatTime(message.creatime));
            this.avatar.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        private void openProfile(PushPrivilegeBean message) {
            // sender is not null here, because the avatar's tag is only set after bindPrivilege
            // has checked sender.
            PersonalActivity.launch(this.context,
                    message.sender.uid,"",0);
        }

        private void dismiss(PushPrivilegeBean message) {
            if (message == null) {
                return;
            } else {
                ImApi.getInstance()
                        .deletePushMessage(message);
            }
            SecretaryListAdapter.this.removeMessage(message);
            SecretaryListAdapter.this.notifyDataSetChanged();
            SecretaryListAdapter.this.deleteMessage(message);
        }

        @Override
        public void onClick(View view) {
            PushPrivilegeBean message = null;
            switch (view.getId()) {
                case R.id.g4:
                    message = (PushPrivilegeBean) view.getTag();
                    openProfile(message);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int id = view.getId();
            if (id == R.id.cjs) {
                final PushPrivilegeBean message = (PushPrivilegeBean) view.getTag();
                if (message == null) {
                    return false;
                }

                new MessageDialogManager(SecretaryListAdapter.this.context)
                        .showDeleteDialog(new MessageDialogManager.ButtonClickListener() {

                            @Override
                            public void onConfirm() {
                                dismiss(message);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }

            // As in the area row, false is returned even after the dialog is shown, so the long
            // press is not reported as consumed.
            return false;
        }
    }

    /**
     * Removes the first element equal to the message. When that empties the list, the secretary
     * unread state is cleared with updateSecretaryUnread(false, 0L). A null list or a message not
     * in it leaves everything unchanged.
     */
    private void removeMessage(BasePushMessage message) {
        if (null != messages
                && messages.contains(message)) {
            messages.remove(message);
            if (this.messages.size() == 0) {
                ImApi.getInstance().updateSecretaryUnread(false, 0L);
            }
        }
    }


    /**
     * Runs after removeMessage in every delete path, so the deletion is posted even when the
     * message was not found in the list; the posted object carries del = 1.
     */
    private void deleteMessage(BasePushMessage message) {
        message.del = 1;
        presentMessage(message);
    }

    /**
     * Posts the message itself first and then a new SecretaryUpdateEventBean, both on the same
     * event bus.
     */
    private void presentMessage(BasePushMessage message) {
        EventBusManager.getInstance().getBus().post(message);
        EventBusManager.getInstance().getBus().post(new SecretaryUpdateEventBean());
    }

    /**
     * Maps a message's type field to a label: 2 gives string bks; 3, 4, 5, 16, 17 and 20 give a2v;
     * any other value, 1 included, gives aph.
     */
    public static String getTypeDescription(int type) {
        if (type == 2) {
            return StringUtils.getString(R.string.bks);
        } else if (type == 3
                || type == 4
                || type == 5
                || type == 16
                || type == 17
                || type == 20) {
            return StringUtils.getString(R.string.a2v);
        } else {
            return StringUtils.getString(R.string.aph);
        }
    }


}
